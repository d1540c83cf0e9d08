/*
 * Checks the notice, agreement, CS inquiry and plain web-page dialogs by opening each through its
 * nfree_show_* call, taking the newest dialog from ShadowDialog and acting on it as a user would,
 * with back presses, clicks and WebViewClient events fired by hand. view finds a child by its
 * resource ID name, and loaded reads the last URL a WebView was told to load. The notice, CS
 * inquiry and web-page calls report 0 when the dialog opens and 1 when it closes, under one
 * callback name that UnityHost.Await reads in order; the agreement is checked only on closing.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;

/** Notice, agreement, CS inquiry, web page: the person on the screen plays the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    static final String NOTICE = "nfree_show_notice_callback";

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog kDialog, String szId) {
        return (T) kDialog.findViewById(kDialog.getContext().getResources()
                .getIdentifier(szId, "id", kDialog.getContext().getPackageName()));
    }

    static String loaded(Dialog kDialog, String szId) {
        // The cast means szId must name a WebView; the URL comes from Robolectric's shadow, not
        // from a real page load.
        return shadowOf((WebView) view(kDialog, szId)).getLastLoadedUrl();
    }

    @Test
    public void noticeOpensAndClosesOrReportsNothingAndFailure() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(kServer);
            // The dialog shows the given title and loads the server's notice page, and the close
            // button then sends result 1.
            NFreeUnityPlayerActivity.nfree_show_notice(1, false, "News");
            assertEquals("1$0$", UnityHost.Await(NOTICE));
            Dialog kDialog = ShadowDialog.getLatestDialog();
            assertTrue(kDialog.isShowing());
            assertEquals("News", ((TextView) view(kDialog, "nfree_noticeview_title")).getText().toString());
            assertEquals(kServer.getBaseUrl() + "v01/webView/notice", loaded(kDialog, "nfree_noticeview_webview"));
            view(kDialog, "nfree_noticeview_close").performClick();
            assertEquals("1$1$", UnityHost.Await(NOTICE));
            assertFalse(kDialog.isShowing());

            // An empty NoticeURL: closed, no view.
            kServer.setNotice("");
            // With an empty notice URL the call answers 1 at once and opens no dialog, so the
            // latest dialog is still the first one.
            NFreeUnityPlayerActivity.nfree_show_notice(2, false, "News");
            assertEquals("2$1$", UnityHost.Await(NOTICE));
            assertSame(kDialog, ShadowDialog.getLatestDialog());

            // No server answering: failed.
            int nPort;
            // Binding port 0 and closing the socket leaves a port with nothing listening, so
            // fetching the notice fails with result 2.
            try (ServerSocket kSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                nPort = kSocket.getLocalPort();
            }
            NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:" + nPort + "/nfree/");
            NFreeUnityPlayerActivity.nfree_show_notice(3, false, "News");
            assertEquals("3$2$", UnityHost.Await(NOTICE));
        } finally {
            kServer.stop();
        }
    }

    @Test
    public void agreementClosesOnBothTogglesAndIsRemembered() {
        UnityHost.Launch();
        NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);
        NFreeUnityPlayerActivity.nfree_show_agreement(1, "Terms", "https://example.com/terms", "https://example.com/privacy");
        // No opening callback is awaited here, so the main looper is run once to get the dialog
        // shown before it is inspected.
        UnityHost.Idle();
        Dialog kDialog = ShadowDialog.getLatestDialog();
        assertTrue(kDialog.isShowing());
        assertEquals("https://example.com/terms", loaded(kDialog, "nfree_agreeview_webview_left"));
        assertEquals("https://example.com/privacy", loaded(kDialog, "nfree_agreeview_webview_right"));

        // The toggles appear once both pages have finished loading; the terms page failed, so only
        // it is hidden.
        View kLeft = view(kDialog, "nfree_agreeview_toggle_left");
        View kRight = view(kDialog, "nfree_agreeview_toggle_right");
        // Before either page finishes, the left toggle stays invisible.
        assertEquals(View.INVISIBLE, kLeft.getVisibility());
        WebView kTerms = view(kDialog, "nfree_agreeview_webview_left");
        // The terms page reports an error before both pages finish; afterwards only the failed
        // page is GONE and both toggles become visible.
        shadowOf(kTerms).getWebViewClient().onReceivedError(kTerms, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/terms");
        for (String szId : new String[] {"nfree_agreeview_webview_left", "nfree_agreeview_webview_right"}) {
            WebView kWeb = view(kDialog, szId);
            shadowOf(kWeb).getWebViewClient().onPageFinished(kWeb, shadowOf(kWeb).getLastLoadedUrl());
        }
        assertEquals(View.GONE, kTerms.getVisibility());
        assertEquals(View.VISIBLE, view(kDialog, "nfree_agreeview_webview_right").getVisibility());
        assertEquals(View.VISIBLE, kLeft.getVisibility());
        assertEquals(View.VISIBLE, kRight.getVisibility());

        // The back press does not close the dialog, and checking one toggle is not enough; only
        // the second toggle closes it with result 1.
        kDialog.onBackPressed();
        kLeft.performClick();
        assertTrue(kDialog.isShowing());
        kRight.performClick();
        assertEquals("1$1$", UnityHost.Await("nfree_show_agreement_callback"));
        assertFalse(kDialog.isShowing());

        // Once both toggles were accepted, a later show answers 1 straight away without opening a
        // new dialog.
        NFreeUnityPlayerActivity.nfree_show_agreement(2, "Terms", "https://example.com/terms", "https://example.com/privacy");
        assertEquals("2$1$", UnityHost.Await("nfree_show_agreement_callback"));
        assertSame(kDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void csInquiryPageCarriesPlayerAndDevice() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(kServer);
            // Logging in first gives a non-empty player ID for the inquiry URL.
            NFreeUnityPlayerActivity.nfree_session_loginSession(1);
            assertEquals("1$0$0$", UnityHost.Await("nfree_login_session_callback"));
            String szPlayerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
            assertFalse(szPlayerID.isEmpty());

            NFreeUnityPlayerActivity.nfree_show_cs_inquiry(2, "Help");
            assertEquals("2$0$", UnityHost.Await("nfree_show_cs_inquiry_callback"));
            Dialog kDialog = ShadowDialog.getLatestDialog();
            // Device model, OS release and bundle version are URL-encoded as UTF-8, while the
            // player ID is appended as it is.
            assertEquals(kServer.getBaseUrl() + "v01/webView/inquiries?PlayerID=" + szPlayerID
                    + "&Device=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                    + "&Oversion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
                    + "&Gversion=" + URLEncoder.encode(NFreeUnityPlayerActivity.nfree_get_bundle_version(), "UTF-8"),
                    loaded(kDialog, "nfree_baseview_webview"));
            assertEquals(View.VISIBLE, view(kDialog, "nfree_baseview_progressbar").getVisibility());
            // The back press closes the inquiry dialog and sends result 1 for request 2.
            kDialog.onBackPressed();
            assertEquals("2$1$", UnityHost.Await("nfree_show_cs_inquiry_callback"));
            assertFalse(kDialog.isShowing());
        } finally {
            kServer.stop();
        }
    }

    @Test
    public void webPageWithOrWithoutSpinnerAndCancel() {
        String szMethod = "nfree_show_base_callback";
        UnityHost.Launch();
        NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);

        // The last two arguments are the spinner and whether back may cancel; with both true the
        // spinner shows and the back press closes the page with result 1.
        NFreeUnityPlayerActivity.nfree_show_base(1, "Rules", "https://example.com/rules", true, true);
        assertEquals("1$0$", UnityHost.Await(szMethod));
        Dialog kDialog = ShadowDialog.getLatestDialog();
        assertEquals("Rules", ((TextView) view(kDialog, "nfree_baseview_title")).getText().toString());
        assertEquals("https://example.com/rules", loaded(kDialog, "nfree_baseview_webview"));
        assertEquals(View.VISIBLE, view(kDialog, "nfree_baseview_progressbar").getVisibility());
        kDialog.onBackPressed();
        assertEquals("1$1$", UnityHost.Await(szMethod));
        assertFalse(kDialog.isShowing());

        // No spinner, not cancelable: the back key leaves it up, the close button closes it.
        NFreeUnityPlayerActivity.nfree_show_base(2, "Rules", "https://example.com/rules", false, false);
        assertEquals("2$0$", UnityHost.Await(szMethod));
        kDialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(kDialog, "nfree_baseview_progressbar").getVisibility());
        kDialog.onBackPressed();
        // Settle runs the looper until the message count stops changing, so a late close message
        // would be caught by the check that follows.
        UnityHost.Settle();
        assertTrue(kDialog.isShowing());
        assertFalse(UnityHost.Messages().contains(UnityHost.CALLBACK_OBJECT + "|" + szMethod + "|2$1$"));
        // The close button closes the page even when it is not cancelable, sending result 1 for
        // request 2.
        view(kDialog, "nfree_baseview_close").performClick();
        assertEquals("2$1$", UnityHost.Await(szMethod));
        assertFalse(kDialog.isShowing());
    }
}
