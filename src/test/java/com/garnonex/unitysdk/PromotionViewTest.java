/*
 * Checks the promotion dialog against an NFreeServer over three nfree_show_promotion calls that
 * share the server's hidden-for-today state. The first call shows promotions 1 to 3 in turn: go-to
 * opens goto/1 as a VIEW Intent, the checkbox hides 1 and moves on, a back press moves to 3, and
 * closing the last answers 1$1$. The second call starts at 2 and hides both 2 and 3. The third
 * then finds none left and answers at once, with no new dialog.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.WebViewsTest.loaded;
import static com.garnonex.unitysdk.WebViewsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Promotions: one after another, "don't show for today" per TableSeq, the go-to page. */
@RunWith(RobolectricTestRunner.class)
public class PromotionViewTest {
    static final String PROMOTION = "nfree_show_promotion_callback";
    /**
     * Resource names of the dialog's WebView and its checkbox.
     */
    static final String WEB = "nfree_noticeview_webview", CHECK = "nfree_noticeview_checkbox";

    @Test
    public void promotionsOneAfterAnotherHiddenForTheDay() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            NFreeUnityPlayerActivity kActivity = UnityHost.LaunchWithSession(kServer);
            // view/N shows promotion N, and goto/N is its go-to page.
            String szPage = kServer.getBaseUrl() + "v01/webView/promotion/";
            NFreeUnityPlayerActivity.nfree_show_promotion(1, false);
            assertEquals("1$0$", UnityHost.Await(PROMOTION));
            Dialog kDialog = ShadowDialog.getLatestDialog();
            assertEquals(szPage + "view/1", loaded(kDialog, WEB));

            View kGoTo = view(kDialog, "nfree_protmotionView_gotoURL");
            kGoTo.performClick();
            // getNextStartedActivity also removes the Intent from the shadow's queue.
            Intent kIntent = shadowOf(kActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, kIntent.getAction());
            assertEquals(szPage + "goto/1", kIntent.getDataString());

            view(kDialog, CHECK).performClick();                      // 1: not today
            assertEquals(szPage + "view/2", loaded(kDialog, WEB));
            // Down and up are both sent so the dialog sees one full back press.
            kDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            kDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(szPage + "view/3", loaded(kDialog, WEB));   // one back press: the next one
            // The button stays in the layout but is hidden, so the kGoTo found on page 1 is still
            // the view checked here.
            assertEquals(View.INVISIBLE, kGoTo.getVisibility());       // 3 has no go-to page
            view(kDialog, "nfree_noticeview_close").performClick();   // 3: just closed, the last
            // Each request first answers 0 when shown, then 1 when the last promotion ends.
            assertEquals("1$1$", UnityHost.Await(PROMOTION));
            assertFalse(kDialog.isShowing());

            NFreeUnityPlayerActivity.nfree_show_promotion(2, false);
            assertEquals("2$0$", UnityHost.Await(PROMOTION));
            kDialog = ShadowDialog.getLatestDialog();
            // Promotion 1 was hidden for today, so the list starts at 2.
            assertEquals(szPage + "view/2", loaded(kDialog, WEB));
            view(kDialog, CHECK).performClick();
            assertEquals(szPage + "view/3", loaded(kDialog, WEB));
            view(kDialog, CHECK).performClick();
            assertEquals("2$1$", UnityHost.Await(PROMOTION));

            // Nothing left for today: closed without a view.
            NFreeUnityPlayerActivity.nfree_show_promotion(3, false);
            assertEquals("3$1$", UnityHost.Await(PROMOTION));
            // No new dialog was made: the latest is still the one from request 2.
            assertSame(kDialog, ShadowDialog.getLatestDialog());
        } finally {
            kServer.stop();
        }
    }
}
