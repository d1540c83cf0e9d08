/*
 * Tests channel 3 (Google+) on a logged-in session against a stub server. With no account on the
 * device, connect opens the sign-in screen. The test adds an account to the shadow AccountManager
 * and answers OK, which makes the SDK report a new channel ID with its options. Disconnect must
 * then clear the account's cached OAuth token. A last connect is made to wait behind a blocked
 * thread pool while the account is removed, and its failure must reach the callback.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.sdk.utils.NFreeThreadPool;
import com.garnonex.stubs.NFreeServer;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connect with channel 3 (Google+): sign-in screen, channel/inquiry, the options; disconnect clears the account's
 * token; a token request that fails is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusChannelTest {
    @Test
    public void connectChannelSignsInAndOffersOptions() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            NFreeUnityPlayerActivity kActivity = UnityHost.LaunchWithSession(kServer);
            NFreeUnityPlayerActivity.nfree_session_loginSession(1);
            assertTrue(UnityHost.Await("nfree_login_session_callback").startsWith("1$0$"));
            String szPID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
            assertFalse(szPID.isEmpty());

            // No Google account yet: the sign-in screen is asked for; the player adds one and accepts.
            NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 3);
            UnityHost.Idle();
            // The SDK is expected to start the sign-in intent from the launched activity with
            // RC_GOOGLE_PLUS as its request code, and the result below is delivered with that same
            // code.
            IntentForResult kSignIn = shadowOf(kActivity).getNextStartedActivityForResult();
            assertEquals(ConnectionResult.ACTION_SIGN_IN, kSignIn.intent.getAction());
            assertEquals(NFreeGooglePlus.RC_GOOGLE_PLUS, kSignIn.requestCode);
            AccountManager kAccounts = AccountManager.get(RuntimeEnvironment.getApplication());
            Account kAccount = new Account("stone.player@gmail.com", "com.google");
            shadowOf(kAccounts).addAccount(kAccount);
            shadowOf(kActivity).callOnActivityResult(NFreeGooglePlus.RC_GOOGLE_PLUS, Activity.RESULT_OK, null);

            // A channel ID unknown to the server: CONNECT_CHANNEL_NEW_CHANNELID, options update, new, cancel.
            String szPayload = UnityHost.Await("nfree_connect_channel_callback");
            // The channel ID is generated, so its 21 digits are captured here and the rest of the
            // payload is compared exactly using that value.
            Matcher kMatch = Pattern.compile("2\\$13\\$3\\$3\\$1\\$21\\$(\\d{21})\\$(.*)").matcher(szPayload);
            assertTrue(szPayload, kMatch.matches());
            String szCID = "21$" + kMatch.group(1) + "$";
            String szMine = szPID.length() + "$" + szPID + "$";
            // The player's own ID field appears twice in the expected text, and the captured
            // channel ID field appears twice as well.
            assertEquals(szMine + "3$3$" + szCID + "0$$" + "3$0$" + szCID + szMine, kMatch.group(2));

            String szScope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";
            NFreeUnityPlayerActivity.nfree_channel_disconnectChannel(3, 3);
            UnityHost.Await("nfree_disconnect_channel_callback");
            // Token clearing happens after the callback, so the test polls for up to 100 × 20 ms,
            // about two seconds, before asserting.
            for (int i = 0; i < 100 && kAccounts.peekAuthToken(kAccount, szScope) != null; i++) Thread.sleep(20);
            assertNull(kAccounts.peekAuthToken(kAccount, szScope));

            // Every pool thread held: the token request waits while the account leaves the device.
            CountDownLatch kGate = new CountDownLatch(1);
            // Eight tasks block on the latch, so the SDK's token request is queued behind them and
            // cannot run until the account is gone.
            for (int i = 0; i < 8; i++) {
                NFreeThreadPool.GetInstance().GetThreadPool().execute(() -> {
                    try {
                        kGate.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the task ends instead of swallowing the
                        // interrupt.
                        Thread.currentThread().interrupt();
                    }
                });
            }
            NFreeUnityPlayerActivity.nfree_channel_connectChannel(4, 3);
            UnityHost.Idle();
            // The account is removed while the request is still queued, so it runs against an
            // account that no longer exists.
            kAccounts.removeAccountExplicitly(kAccount);
            kGate.countDown();
            // The failed token request comes back as result 2001 with a count of 0.
            assertEquals("4$2001$0$", UnityHost.Await("nfree_connect_channel_callback"));
        } finally {
            kServer.stop();
        }
    }
}
