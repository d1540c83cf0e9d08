/*
 * Runs the Play Games bridge through one session against an NFreeServer. With no Google account,
 * sign-in starts the ACTION_SIGN_IN screen on RC_GOOGLE_PLUS, cancelling it answers code 14, and
 * the five report and screen calls all return false. After an account is added, sign-in succeeds
 * and three reports are recorded for that account in Games. The achievement and leaderboard
 * screens then open for a result, and answering RESULT_RECONNECT_REQUIRED sends
 * nfree_gpgs_disconnected. Sign-out makes the calls return false again and records nothing more.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.stubs.NFreeServer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Play Games; before it, no Google account: the sign-in screen, cancelled, and reports refused. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private static final String ACCOUNT = "stone.player@gmail.com";

    @Test
    public void signInReportOpenScreensAndSignOut() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            NFreeUnityPlayerActivity kActivity = UnityHost.LaunchWithSession(kServer);

            // No Google account: the sign-in screen is asked for; cancelled, sign-in ends USER_CANCELED.
            NFreeUnityPlayerActivity.nfree_gpgs_signin(1);
            // Idle runs the posted sign-in work so the screen has been started before it is read.
            UnityHost.Idle();
            IntentForResult kSignIn = shadowOf(kActivity).getNextStartedActivityForResult();
            assertEquals(ConnectionResult.ACTION_SIGN_IN, kSignIn.intent.getAction());
            assertEquals(NFreeGooglePlus.RC_GOOGLE_PLUS, kSignIn.requestCode);
            // A null data Intent, as a cancelled screen returns.
            shadowOf(kActivity).callOnActivityResult(NFreeGooglePlus.RC_GOOGLE_PLUS, Activity.RESULT_CANCELED, null);
            assertEquals("1$14$", UnityHost.Await("nfree_gpgs_sign_in_callback"));
            // The exact list checked after sign-in shows that none of these refused calls was
            // recorded.
            AssertReportsRefused();

            // With a com.google account present, the second sign-in succeeds without any screen
            // being answered.
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
            NFreeUnityPlayerActivity.nfree_gpgs_signin(2);
            assertEquals("2$0$", UnityHost.Await("nfree_gpgs_sign_in_callback"));

            assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_report_score("lb_stones", 1200));
            assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_report_achievement("ach_first_stone", 100));
            assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_set_achievement("ach_collector", 50));
            // Reports are kept in call order: report_achievement appears as an unlock and
            // set_achievement as steps.
            assertEquals(Arrays.asList("score lb_stones 1200", "unlock ach_first_stone", "steps ach_collector 50"),
                    Games.reportsOf(ACCOUNT));

            // The screens open for a result; answered RESULT_RECONNECT_REQUIRED, Unity hears of it.
            assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_show_achievement_ui());
            IntentForResult kScreen = shadowOf(kActivity).getNextStartedActivityForResult();
            assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, kScreen.intent.getAction());
            // The request code is taken from the started screen rather than assumed.
            shadowOf(kActivity).callOnActivityResult(kScreen.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
            // The disconnected message carries an empty payload.
            assertEquals("", UnityHost.Await("nfree_gpgs_disconnected"));

            assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_show_leaderboard_ui("lb_stones"));
            kScreen = shadowOf(kActivity).getNextStartedActivityForResult();
            assertEquals(Games.ACTION_SHOW_LEADERBOARD, kScreen.intent.getAction());
            assertEquals("lb_stones", kScreen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
            shadowOf(kActivity).callOnActivityResult(kScreen.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
            assertEquals("", UnityHost.Await("nfree_gpgs_disconnected"));

            NFreeUnityPlayerActivity.nfree_gpgs_signout();
            AssertReportsRefused();
            // Still three, so nothing was recorded after sign-out.
            assertEquals(3, Games.reportsOf(ACCOUNT).size());
        } finally {
            kServer.stop();
        }
    }

    /**
     * Used both before the first successful sign-in and after sign-out; each of the five calls
     * must return false.
     */
    private static void AssertReportsRefused() {
        assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_show_achievement_ui());
        assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_show_leaderboard_ui("lb_stones"));
        assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_report_score("lb_stones", 10));
        assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_report_achievement("ach_first_stone", 100));
        assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_set_achievement("ach_collector", 10));
    }
}
