/*
 * Tests the Facebook error codes reported to the game, on a session against a stub server. Profile
 * and friend calls made before any connect report the not-connected code; the list calls also send
 * a count of 0. A cancelled login is reported as a user cancel. A second, accepted login connects
 * the channel, so the later cases run on a connected account. Finally a cancelled share is
 * reported as a user cancel, and a friends request with no current access token is reported as a
 * service error. Facebook screens are answered through FacebookJobsTest.Answer.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookScreen;
import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook error cases: not connected, login cancelled, share cancelled, graph error. */
@RunWith(RobolectricTestRunner.class)
public class FacebookErrorsTest {
    @Test
    public void facebookErrors() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(kServer);

            // Not connected: FACEBOOK_NOT_CONNECTED (1006).
            NFreeUnityPlayerActivity.nfree_facebook_request_my_profile(1);
            assertEquals("1$1006$", UnityHost.Await("nfree_facebook_request_my_profile_callback"));
            NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(2);
            // List calls add a count field of 0 after the result code, even on failure.
            assertEquals("2$1006$0$", UnityHost.Await("nfree_facebook_request_game_friends_callback"));
            NFreeUnityPlayerActivity.nfree_facebook_request_invite_friends(3, "https://img.example/a.png", "https://app.example/a");
            assertEquals("3$1006$", UnityHost.Await("nfree_facebook_request_invite_friends_callback"));
            NFreeUnityPlayerActivity.nfree_facebook_request_inviters(4);
            assertEquals("4$1006$0$", UnityHost.Await("nfree_facebook_request_inviters_callback"));

            // Login cancelled: USER_CANCELED (14).
            NFreeUnityPlayerActivity.nfree_channel_connectChannel(5, 1);
            FacebookJobsTest.Answer(FacebookScreen.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
            // The cancelled login still returns a count field of 0 after the result code.
            assertEquals("5$14$0$", UnityHost.Await("nfree_connect_channel_callback"));

            NFreeUnityPlayerActivity.nfree_channel_connectChannel(6, 1);
            // This login is accepted so that the share and graph cases below run after a
            // successful connect rather than hitting the not-connected path.
            FacebookJobsTest.Answer(FacebookScreen.ACTION_LOGIN, Activity.RESULT_OK, FacebookJobsTest.Login(FacebookJobsTest.ME));
            assertTrue(UnityHost.Await("nfree_connect_channel_callback").startsWith("6$13$"));

            // Share cancelled: USER_CANCELED.
            NFreeUnityPlayerActivity.nfree_facebook_post_status_update(7, "t", "d", "https://img.example/a.png", "https://app.example/a");
            FacebookJobsTest.Answer(FacebookScreen.ACTION_SHARE, Activity.RESULT_CANCELED, null);
            assertEquals("7$14$", UnityHost.Await("nfree_facebook_post_status_update_callback"));

            // Graph error (the person revoked the app's token elsewhere): FACEBOOK_SERVICE_ERROR (1000).
            AccessToken.setCurrentAccessToken(null);
            NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(8);
            // As with the other list failures, the count is 0 after the error code.
            assertEquals("8$1000$0$", UnityHost.Await("nfree_facebook_request_game_friends_callback"));
        } finally {
            kServer.stop();
        }
    }
}
