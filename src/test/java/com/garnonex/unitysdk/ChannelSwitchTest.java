/*
 * Drives the Unity bridge against an NFreeServer stub. Each static nfree_ call carries a request
 * ID that returns as the first $-separated field of the payload read with UnityHost.Await. The
 * test keeps the order login, connect, then select, and checks the stub's channel owner and the
 * session's channel IDs.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.ChannelTest.CONNECT;
import static com.garnonex.unitysdk.ChannelTest.SELECT;
import static com.garnonex.unitysdk.ChannelTest.answerFacebookLogin;
import static com.garnonex.unitysdk.ChannelTest.option;
import static com.garnonex.unitysdk.ChannelTest.s;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_connectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_selectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getChannelID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getPlayerID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_loginSession;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_resetSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new and load options: a new connection links the new player; loading another player's Facebook
 * account switches to that player and logs the other channels (Google, channel 3) out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSwitchTest {
    @Test
    public void newConnectionThenLoad() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            Activity kActivity = UnityHost.LaunchWithSession(kServer);
            nfree_session_loginSession(1);
            assertEquals("1$0$0$", UnityHost.Await("nfree_login_session_callback"));
            String szFirst = nfree_session_getPlayerID();

            // New: a fresh player is made and the Facebook account linked to it.
            nfree_channel_connectChannel(2, 1);
            answerFacebookLogin(kActivity, "200001");
            // Only the first seven characters are compared: request 2, code 13 for an unlinked
            // account, and three options.
            assertEquals("2$13$3$", UnityHost.Await(CONNECT).substring(0, 7));
            // Option type 3 (new) with an empty player ID asks for a fresh player to own the
            // account.
            nfree_channel_selectChannel(3, 1, 3, "200001", "");
            assertEquals("3$0$1$3$" + s("200001") + s(""), UnityHost.Await(SELECT));
            String szNew = nfree_session_getPlayerID();
            assertNotEquals(szFirst, szNew);
            // The server now records the fresh player as owner of Facebook ID 200001.
            assertEquals(szNew, kServer.getChannelOwner(1, "200001"));
            assertEquals("200001", nfree_session_getChannelID(1));

            // Another player on this device, with the Google account linked.
            nfree_session_resetSession();
            nfree_session_loginSession(4);
            assertEquals("4$0$0$", UnityHost.Await("nfree_login_session_callback"));
            String szOther = nfree_session_getPlayerID();
            // Channel 3 finds this device account; no login screen is answered for it.
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account("stone.player@gmail.com", "com.google"));
            nfree_channel_connectChannel(5, 3);
            // Fields 0 to 5 are request ID, code, option count, then the first option's channel,
            // type and ID length, so index 6 is the Google channel ID.
            String szGoogle = UnityHost.Await(CONNECT).split("\\$")[6];
            // Type 1 (update) links that Google ID to szOther.
            nfree_channel_selectChannel(6, 3, 1, szGoogle, szOther);
            assertEquals("6$0$3$1$" + s(szGoogle) + s(szOther), UnityHost.Await(SELECT));
            assertEquals(szGoogle, nfree_session_getChannelID(3));

            // Load: the Facebook account belongs to the new player.
            nfree_channel_connectChannel(7, 1);
            answerFacebookLogin(kActivity, "200001");
            // Code 12 with four options: load (type 2) owned by szNew, update (1) and cancel (0)
            // for the current szOther, and new (3) with no player.
            assertEquals("7$12$4$" + option(1, 2, "200001", szNew) + option(1, 1, "200001", szOther)
                    + option(1, 3, "200001", "") + option(1, 0, "200001", szOther), UnityHost.Await(CONNECT));
            nfree_channel_selectChannel(8, 1, 2, "200001", szNew);
            assertEquals("8$0$1$2$" + s("200001") + s(szNew), UnityHost.Await(SELECT));
            // Selecting load switched the session to szNew, kept Facebook connected and left
            // Google (channel 3) with no channel ID.
            assertEquals(szNew, nfree_session_getPlayerID());
            assertEquals("200001", nfree_session_getChannelID(1));
            assertEquals("", nfree_session_getChannelID(3));
        } finally {
            // Runs in finally so the stub stops even when an assertion fails.
            kServer.stop();
        }
    }
}
