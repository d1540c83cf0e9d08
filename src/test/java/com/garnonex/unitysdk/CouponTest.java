/*
 * Tests the coupon flow against a stub server for one logged-in player. The player redeems two
 * codes through the server's coupon page. The callback sent when the page closes lists both
 * coupons without reward details. A remain request that consumes reports them with rewards and
 * marks them consumed. A third coupon is then verified and consumed by key, after which nothing
 * remains, and an unknown key returns an error code. Redeem stands in for the player typing a
 * code, and Coupon builds each coupon's expected part of a callback payload.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.WebViewsTest.loaded;
import static com.garnonex.unitysdk.WebViewsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coupons: the coupon page, the remaining coupons (consumed or not), verify and consume by key. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * Started at the beginning of the test and stopped in its finally block; Redeem builds its
     * requests from this server's base URL.
     */
    private NFreeServer mServer;
    /**
     * Set right after login and before any Redeem call, so each redeemed code is credited to the
     * player the SDK is logged in as.
     */
    private String mPlayerID;

    /** The player redeems a code on the server's coupon page; returns the coupon key it shows. */
    private long Redeem(String szCode) throws Exception {
        // Requests the same coupon page the dialog loads, plus a Code parameter, so a code is
        // redeemed without driving the WebView.
        HttpURLConnection kConn = (HttpURLConnection) new URL(mServer.getBaseUrl() + "v01/webView/coupon?PlayerID="
                + mPlayerID + "&Code=" + szCode).openConnection();
        assertEquals(200, kConn.getResponseCode());
        try (InputStream kIn = kConn.getInputStream()) {
            // The coupon key is read from the page's key span; if the page has no such span,
            // find() fails the assertion before parseLong runs.
            Matcher kKey = Pattern.compile("<span id=\"key\">(\\d+)</span>")
                    .matcher(new String(kIn.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(kKey.find());
            return Long.parseLong(kKey.group(1));
        }
    }

    /**
     * Builds one coupon in the callback format: key, reward amount, consumed flag, then the
     * message as length and text. For example, Coupon(5, null, false) gives "5$0$false$0$$".
     */
    private static String Coupon(long nKey, String szCode, boolean bConsumed) {
        // A null code stands for a coupon reported without reward details (amount 0, empty
        // message); any other code must be a key of NFreeServer.COUPON_CODES, whose value holds
        // the amount and then the message.
        Object[] kReward = szCode == null ? new Object[] {0, ""} : NFreeServer.COUPON_CODES.get(szCode);
        String szMessage = (String) kReward[1];
        return nKey + "$" + kReward[0] + "$" + bConsumed + "$" + szMessage.length() + "$" + szMessage + "$";
    }

    @Test
    public void couponPageRemainingVerifyAndConsume() throws Exception {
        mServer = NFreeServer.start(0);
        try {
            UnityHost.LaunchWithSession(mServer);
            NFreeUnityPlayerActivity.nfree_session_loginSession(1);
            assertEquals("1$0$0$", UnityHost.Await("nfree_login_session_callback"));
            mPlayerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();

            // The coupon page: the player redeems two codes on it and closes it.
            NFreeUnityPlayerActivity.nfree_show_coupon(2, "Coupons", false);
            UnityHost.Idle();
            Dialog kDialog = ShadowDialog.getLatestDialog();
            assertEquals(mServer.getBaseUrl() + "v01/webView/coupon?PlayerID=" + mPlayerID,
                    loaded(kDialog, "nfree_baseview_webview"));
            // Both codes are redeemed while the dialog is still open, so the close callback below
            // has two coupons to report.
            long nWelcome = Redeem("WELCOME100");
            long nStone = Redeem("STONEDAY");
            // The back press must also send no coupon callback; the Messages check below proves
            // that only the close button reports.
            kDialog.onBackPressed();                                  // not cancelable: stays up
            UnityHost.Settle();
            assertTrue(kDialog.isShowing());
            assertFalse(UnityHost.Messages().toString().contains("nfree_show_coupon_callback"));
            view(kDialog, "nfree_baseview_close").performClick();
            assertFalse(kDialog.isShowing());
            // Request 2, result 0, two coupons. Closing the page lists the redeemed keys with a
            // zero amount, an empty message and consumed false.
            assertEquals("2$0$2$" + Coupon(nWelcome, null, false) + Coupon(nStone, null, false),
                    UnityHost.Await("nfree_show_coupon_callback"));

            // The remaining coupons, consumed one after another.
            NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(3, true);
            // With consume set to true, the same two keys come back with their rewards from
            // COUPON_CODES and consumed true.
            assertEquals("3$0$2$" + Coupon(nWelcome, "WELCOME100", true) + Coupon(nStone, "STONEDAY", true),
                    UnityHost.Await("nfree_get_coupon_remain_transaction_callback"));

            long nGift = Redeem("FRIENDGIFT");
            NFreeUnityPlayerActivity.nfree_verify_coupon(4, nGift);
            assertEquals("4$0$" + Coupon(nGift, "FRIENDGIFT", false), UnityHost.Await("nfree_verify_coupon_callback"));
            NFreeUnityPlayerActivity.nfree_consume_coupon(5, nGift);
            assertEquals("5$0$" + Coupon(nGift, "FRIENDGIFT", true), UnityHost.Await("nfree_consume_coupon_callback"));
            // After the earlier consume and the explicit consume of the gift, a non-consuming
            // remain request finds zero coupons.
            NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(6, false);
            assertEquals("6$0$0$", UnityHost.Await("nfree_get_coupon_remain_transaction_callback"));

            // An unknown key: the API's invalid-code result, with the key echoed.
            NFreeUnityPlayerActivity.nfree_verify_coupon(7, 123456789L);
            // The unknown key is still echoed in the coupon fields, with a zero amount, an empty
            // message and consumed false.
            assertEquals("7$10010$" + Coupon(123456789L, null, false), UnityHost.Await("nfree_verify_coupon_callback"));
        } finally {
            mServer.stop();
        }
    }
}
