/*
 * Tests the Facebook calls after the session is logged in and connected through channel 1. It
 * checks the profile, game friends, inviters, app invite, status update and purchase log. The
 * Facebook login screen is answered with the ME graph data. A second player then signs in and
 * links a Facebook ID from ME's friend list through direct server calls. That makes the friend
 * visible as a game friend and, through ME's app request, as an inviter. The static helpers Login,
 * Answer and S are also used by FacebookErrorsTest.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookScreen;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.stubs.NFreeServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Facebook: profile, game friends, inviters, invite, status update, purchase log, after a channel 1 connect. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * Graph data for the signed-in account: its ID and name, two friends and one app request. The
     * ID 1002 appears both as a friend and as the app request's sender.
     */
    static final String ME = "{\"id\":\"1001\",\"name\":\"Mina Park\",\"email\":\"mina@example.com\","
            + "\"friends\":[{\"id\":\"1002\",\"name\":\"Joon Lee\"},{\"id\":\"1003\",\"name\":\"Ara Kim\"}],"
            + "\"apprequests\":[{\"from\":{\"id\":\"1002\",\"name\":\"Joon Lee\"},\"message\":\"Play with me\"}]}";

    @Test
    public void facebookJobsAfterConnect() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(kServer);
            NFreeUnityPlayerActivity.nfree_session_loginSession(1);
            assertEquals("1$0$0$", UnityHost.Await("nfree_login_session_callback"));
            String szMyPID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();

            NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 1);
            Answer(FacebookScreen.ACTION_LOGIN, Activity.RESULT_OK, Login(ME));
            // Only the prefix is checked: request 2, then the codes 13 and 3 that open this
            // payload.
            assertTrue(UnityHost.Await("nfree_connect_channel_callback").startsWith("2$13$3$"));

            NFreeUnityPlayerActivity.nfree_facebook_request_my_profile(3);
            // The profile is the SDK's player ID, then the Facebook ID and the name, each as an S
            // field.
            assertEquals("3$0$" + S(szMyPID) + S("1001") + S("Mina Park"),
                    UnityHost.Await("nfree_facebook_request_my_profile_callback"));

            // Friends unknown to the server: success with none.
            NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(4);
            // At this point no player on the server is linked to either friend's ID, so the list
            // is empty but the result is still success.
            assertEquals("4$0$0$", UnityHost.Await("nfree_facebook_request_game_friends_callback"));

            // Joon links his Facebook account to his own player on his phone.
            String szBase = kServer.getBaseUrl() + "v01/";
            // Signs in a second, new player straight on the stub server and keeps its PlayerID
            // from the JSON reply.
            String szJoon = new JSONObject(Post(szBase + "session/signIn?IsFirstCreated=1&AppToken=joon-phone&OSType=0")).getString("PlayerID");
            // Links the second player to Facebook ID 1002, the friend and app request sender in
            // ME, so that player appears in both lists below.
            Post(szBase + "channel/connect?ChannelType=1&ChannelID=1002&PlayerID=" + szJoon);
            String szJoonProfile = S(szJoon) + S("1002") + S("Joon Lee");

            NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(5);
            assertEquals("5$0$1$" + szJoonProfile, UnityHost.Await("nfree_facebook_request_game_friends_callback"));

            NFreeUnityPlayerActivity.nfree_facebook_request_inviters(6);
            assertEquals("6$0$1$" + szJoonProfile, UnityHost.Await("nfree_facebook_request_inviters_callback"));

            NFreeUnityPlayerActivity.nfree_facebook_request_invite_friends(7, "https://img.example/stone.png", "https://app.example/invite");
            // The screen is answered with an empty OK intent; the returned intent is the SDK's own
            // request, so its extras can be checked against the arguments.
            Intent kInvite = Answer(FacebookScreen.ACTION_APP_INVITE, Activity.RESULT_OK, new Intent());
            assertEquals("https://app.example/invite", kInvite.getStringExtra(FacebookScreen.EXTRA_APP_LINK_URL));
            assertEquals("https://img.example/stone.png", kInvite.getStringExtra(FacebookScreen.EXTRA_PREVIEW_IMAGE_URL));
            assertEquals("7$0$", UnityHost.Await("nfree_facebook_request_invite_friends_callback"));

            NFreeUnityPlayerActivity.nfree_facebook_post_status_update(8, "Level 3", "I reached level 3", "https://img.example/l3.png", "https://app.example/l3");
            Intent kShare = Answer(FacebookScreen.ACTION_SHARE, Activity.RESULT_OK, new Intent());
            assertEquals("https://app.example/l3", kShare.getStringExtra(FacebookScreen.EXTRA_CONTENT_URL));
            assertEquals("8$0$", UnityHost.Await("nfree_facebook_post_status_update_callback"));

            NFreeUnityPlayerActivity.nfree_facebook_log_purchase(2.5f, "USD");
            // Reads the newest AppEventsLogger log entry, so an earlier log line cannot satisfy
            // the check.
            String szLast = ShadowLog.getLogsForTag("AppEventsLogger").get(ShadowLog.getLogsForTag("AppEventsLogger").size() - 1).msg;
            assertTrue(szLast, szLast.startsWith("logPurchase 2.5 USD"));
        } finally {
            kServer.stop();
        }
    }

    /** The login screen's answer: the signed-in account's token and graph data. */
    static Intent Login(String szGraphData) {
        // The nanoTime suffix gives every login a different token string.
        return new Intent().putExtra(FacebookScreen.EXTRA_ACCESS_TOKEN, "token-" + System.nanoTime())
                .putExtra(FacebookScreen.EXTRA_GRAPH_DATA, szGraphData);
    }

    /** Answers the Facebook screen the SDK just opened (checks it is szAction) as the person would; returns its intent. */
    static Intent Answer(String szAction, int nResult, Intent kData) {
        // Runs pending main-looper work first, so the SDK has started its screen before the
        // started-activity queue is read.
        UnityHost.Idle();
        ShadowActivity kShadow = shadowOf(NFreeSession.GetActivity());
        ShadowActivity.IntentForResult kStarted = kShadow.getNextStartedActivityForResult();
        assertEquals(szAction, kStarted.intent.getAction());
        // Delivers the result to the session activity as if the opened screen had finished with
        // nResult and kData.
        kShadow.receiveResult(kStarted.intent, nResult, kData);
        return kStarted.intent;
    }

    /** A string field as StringUtil.addStringValue writes it. */
    static String S(String szValue) {
        // Writes a string field as its length and text, each followed by "$". For example,
        // S("1001") gives "4$1001$".
        return szValue.length() + "$" + szValue + "$";
    }

    private static String Post(String szUrl) throws Exception {
        HttpURLConnection kConnection = (HttpURLConnection) new URL(szUrl).openConnection();
        kConnection.setRequestMethod("POST");
        // For an error status, HttpURLConnection.getInputStream throws, which fails the test at
        // that server call.
        try (InputStream kIn = kConnection.getInputStream()) {
            return new String(kIn.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
