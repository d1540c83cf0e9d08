/*
 * Checks login as one ordered scenario on a session launched against an NFreeServer. The sender_id
 * meta-data is first blanked in the Robolectric package info, so login answers 99999999 and sets
 * neither player ID nor game token. Restoring it lets login succeed with a 32-digit hex player ID.
 * A Google account is then added, connected on channel 3, linked with selectChannel mode 1 and
 * ended with mode 0, and a third login is expected to bring channel 3 back with the same ID.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.ChannelTest.CONNECT;
import static com.garnonex.unitysdk.ChannelTest.SELECT;
import static com.garnonex.unitysdk.ChannelTest.s;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_connectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_selectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getChannelID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getGameToken;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getPlayerID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_loginSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Log in: without a sender_id it fails before any request; with it, GCM registers, the player
 * signs in, and on the next login the channel auto-login reconnects the linked Google account.
 * One @Test: the GCM token, once had, is kept for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String LOGIN = "nfree_login_session_callback";
    /**
     * Blanking this meta-data value is what makes the first login fail.
     */
    private static final String SENDER_ID_KEY = "com.garnonex.sdk.sender_id";

    @Test
    public void loginRegistersSignsInAndAutoLogsChannels() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(kServer);
            Application kApplication = RuntimeEnvironment.getApplication();
            // getInternalMutablePackageInfo gives the live package info, so edits to this Bundle
            // are seen by later meta-data reads without relaunching.
            Bundle kMetaData = shadowOf(kApplication.getPackageManager())
                    .getInternalMutablePackageInfo(kApplication.getPackageName()).applicationInfo.metaData;
            // Kept so the second login can run with the real value.
            String szSenderID = kMetaData.getString(SENDER_ID_KEY);

            kMetaData.putString(SENDER_ID_KEY, "");
            nfree_session_loginSession(1);
            assertEquals("1$99999999$0$", UnityHost.Await(LOGIN));
            assertEquals("", nfree_session_getPlayerID());
            assertNull(nfree_session_getGameToken());

            kMetaData.putString(SENDER_ID_KEY, szSenderID);
            nfree_session_loginSession(2);
            assertEquals("2$0$0$", UnityHost.Await(LOGIN));
            String szMe = nfree_session_getPlayerID();
            // Exactly 32 uppercase hex digits.
            assertTrue(szMe, szMe.matches("[0-9A-F]{32}"));
            assertTrue(nfree_session_getGameToken().length() > 0);

            // Link the Google account, end its login, and log in again: auto-login reconnects it.
            shadowOf(AccountManager.get(kApplication)).addAccount(new Account("stone.player@gmail.com", "com.google"));
            nfree_channel_connectChannel(3, 3);
            // Field 6 of the connect answer, split on $, is the Google ID that selectChannel then
            // takes.
            String szGoogle = UnityHost.Await(CONNECT).split("\\$")[6];
            nfree_channel_selectChannel(4, 3, 1, szGoogle, szMe);
            assertEquals("4$0$3$1$" + s(szGoogle) + s(szMe), UnityHost.Await(SELECT));
            nfree_channel_selectChannel(5, 3, 0, szGoogle, szMe);
            assertEquals("5$0$3$0$" + s(szGoogle) + s(szMe), UnityHost.Await(SELECT));
            // After mode 0 the session reports no ID for channel 3, so the ID seen after the next
            // login comes from auto-login.
            assertEquals("", nfree_session_getChannelID(3));

            nfree_session_loginSession(6);
            // The third login answers with channel 3 and its Google ID, and the player ID is
            // unchanged from the second login.
            assertEquals("6$0$1$3$" + s(szGoogle), UnityHost.Await(LOGIN));
            assertEquals(szMe, nfree_session_getPlayerID());
            assertEquals(szGoogle, nfree_session_getChannelID(3));
        } finally {
            kServer.stop();
        }
    }
}
