package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_connectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_disconnectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_selectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getChannelID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getPlayerID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_loginSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookScreen;
import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Connect, update and cancel, disconnect of channel 1 (Facebook), with the unlinked
 * (NEW_CHANNELID) and changed-account (INFORMATION_MODIFIED) branches, and the login's auto-login
 * of the linked account. One @Test: the Facebook login screen is observable only in a class's
 * first test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    static final String CONNECT = "nfree_connect_channel_callback";
    static final String SELECT = "nfree_select_channel_callback";

    /** A payload string field: length$text$. */
    static String s(String szText) {
        return szText.length() + "$" + szText + "$";
    }

    /** One channel option as nfree_connect_channel_callback lists it. */
    static String option(int nChannel, int nType, String szChannelID, String szPlayerID) {
        return nChannel + "$" + nType + "$" + s(szChannelID) + s(szPlayerID);
    }

    /** Plays Facebook's login screen: the person signs in with the Facebook account szID. */
    static void answerFacebookLogin(Activity kActivity, String szID) {
        ShadowActivity.IntentForResult kScreen = UnityHost.AwaitScreen(kActivity);
        assertEquals(FacebookScreen.ACTION_LOGIN, kScreen.intent.getAction());
        Intent kAnswer = new Intent()
                .putExtra(FacebookScreen.EXTRA_ACCESS_TOKEN, "EAAB" + szID)
                .putExtra(FacebookScreen.EXTRA_GRAPH_DATA,
                        "{\"id\":\"" + szID + "\",\"name\":\"Player " + szID + "\",\"email\":\"" + szID + "@example.com\"}");
        shadowOf(kActivity).receiveResult(kScreen.intent, Activity.RESULT_OK, kAnswer);
    }

    @Test
    public void connectSelectAndDisconnectFacebook() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            Activity kActivity = UnityHost.LaunchWithSession(kServer);
            nfree_session_loginSession(1);
            assertEquals("1$0$0$", UnityHost.Await("nfree_login_session_callback"));
            String szMe = nfree_session_getPlayerID();

            // An unlinked Facebook account: update, new or cancel.
            nfree_channel_connectChannel(2, 1);
            answerFacebookLogin(kActivity, "100001");
            assertEquals("2$13$3$" + option(1, 1, "100001", szMe) + option(1, 3, "100001", "") + option(1, 0, "100001", szMe),
                    UnityHost.Await(CONNECT));

            // Update links it to this player.
            nfree_channel_selectChannel(3, 1, 1, "100001", szMe);
            assertEquals("3$0$1$1$" + s("100001") + s(szMe), UnityHost.Await(SELECT));
            assertEquals(szMe, kServer.getChannelOwner(1, "100001"));
            assertEquals("100001", nfree_session_getChannelID(1));

            // Connecting the linked account succeeds, with its four options.
            nfree_channel_connectChannel(4, 1);
            answerFacebookLogin(kActivity, "100001");
            assertEquals("4$0$4$" + option(1, 2, "100001", szMe) + option(1, 1, "100001", szMe)
                    + option(1, 3, "100001", "") + option(1, 0, "100001", szMe), UnityHost.Await(CONNECT));

            // Cancel ends the Facebook login only; the link stays.
            nfree_channel_selectChannel(5, 1, 0, "100001", szMe);
            assertEquals("5$0$1$0$" + s("100001") + s(szMe), UnityHost.Await(SELECT));
            assertEquals("", nfree_session_getChannelID(1));
            assertEquals(szMe, kServer.getChannelOwner(1, "100001"));

            // With no Facebook token left, the login's auto-login asks for the login and reconnects.
            nfree_session_loginSession(9);
            answerFacebookLogin(kActivity, "100001");
            assertEquals("9$0$1$1$" + s("100001"), UnityHost.Await("nfree_login_session_callback"));
            assertEquals("100001", nfree_session_getChannelID(1));

            // Another Facebook account than the saved one.
            nfree_channel_connectChannel(6, 1);
            answerFacebookLogin(kActivity, "100002");
            assertEquals("6$11$3$" + option(1, 1, "100002", szMe) + option(1, 3, "100002", "") + option(1, 0, "100002", szMe),
                    UnityHost.Await(CONNECT));
            nfree_channel_selectChannel(7, 1, 1, "100002", szMe);
            assertEquals("7$0$1$1$" + s("100002") + s(szMe), UnityHost.Await(SELECT));
            assertEquals("100002", nfree_session_getChannelID(1));

            // Disconnect unlinks it.
            nfree_channel_disconnectChannel(8, 1);
            assertEquals("8$0$1$0$0$$" + s(szMe), UnityHost.Await("nfree_disconnect_channel_callback"));
            assertNull(kServer.getChannelOwner(1, "100002"));
            assertEquals("", nfree_session_getChannelID(1));
        } finally {
            kServer.stop();
        }
    }
}
