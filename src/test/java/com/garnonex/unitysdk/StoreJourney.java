/*
 * Runs one in-app purchase journey that subclasses bind to a store type through StoreType; the
 * test method is inherited, so each subclass runs it against its own store. A fresh NFreeServer
 * and activity are set up, PaidStore wraps the store bound by UnityHost.BindStores, and each
 * nfree_iap_* call is paired with its callback through UnityHost.Await. The order matters: the IAP
 * is created before listing or buying, the TID from the paid checkout feeds verify and consume,
 * and each AwaitCheckout gets the previous checkout request (null the first time). The server is
 * stopped in finally even when an assertion fails.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.PaidStore.S;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garnonex.stubs.NFreeServer;
import com.garnonex.stubs.NFreeStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Collections;
import java.util.Map;

/**
 * In-app purchase for one store type, in sequence: create, status, SKU list, buy (cancelled, then
 * paid), verify, consume reported to the server, buy with TID, remaining transactions, consume
 * without report.
 */
public abstract class StoreJourney {
    /**
     * Store type passed to every nfree_iap_* call; TIDs the server issues for it start with "TID"
     * followed by this number.
     */
    abstract int StoreType();

    @Test
    public void createListBuyVerifyConsumeRemain() throws Exception {
        int nType = StoreType();
        NFreeServer kServer = NFreeServer.start(0);
        try {
            Activity kActivity = UnityHost.LaunchWithSession(kServer);
            PaidStore kPaid = new PaidStore(UnityHost.BindStores());
            PaidStore.Login();

            NFreeUnityPlayerActivity.nfree_iap_createIAP(1, nType, kPaid.PublicKey());
            assertEquals("1$0$", UnityHost.Await("nfree_iap_createIAP_callback"));
            NFreeUnityPlayerActivity.nfree_iap_status(2, nType);
            assertEquals("2$0$", UnityHost.Await("nfree_iap_status_callback"));

            // The server's product keys matched to the store's details.
            NFreeUnityPlayerActivity.nfree_iap_get_sku_list(3);
            String szSkus = UnityHost.Await("nfree_iap_get_sku_list_callback");
            // Request 3 and result 0 lead, then 3; each server product then appears as a run of
            // "inapp", its key, its value and "inapp" again.
            assertTrue(szSkus, szSkus.startsWith("3$0$3$"));
            for (Map.Entry<String, String> kProduct : NFreeServer.PRODUCTS.entrySet()) {
                assertTrue(szSkus, szSkus.contains(S("inapp") + S(kProduct.getKey()) + S(kProduct.getValue()) + S("inapp")));
            }
            // The store's own details for GEM100, its price and title, are joined to the list.
            assertTrue(szSkus, szSkus.contains(S(NFreeStore.GEM100) + S("inapp") + S("$0.99") + S("100 Gems")));

            // Unpaid: the checkout screen is cancelled.
            NFreeUnityPlayerActivity.nfree_iap_buy_item(4, "gem100");
            IntentSenderRequest kCheckout = PaidStore.AwaitCheckout(kActivity, null);
            assertEquals(NFreeStore.GEM100, PaidStore.Checkout(kCheckout).getStringExtra(NFreeStore.EXTRA_SKU));
            // Cancelling the checkout screen makes the buy callback carry result 14.
            shadowOf(kActivity).callOnActivityResult(kCheckout.requestCode, Activity.RESULT_CANCELED, null);
            assertEquals("4$14$", UnityHost.Await("nfree_iap_buy_item_callback"));

            // Paid: the server registered the TID and accepts the signed purchase.
            NFreeUnityPlayerActivity.nfree_iap_buy_item(5, "gem500");
            kCheckout = PaidStore.AwaitCheckout(kActivity, kCheckout);
            String szTID = PaidStore.TID(kCheckout);
            assertTrue(szTID, szTID.startsWith("TID" + nType));
            // Pay completes the checkout with token "tok-500" and returns the purchase JSON; the
            // callback carries the player ID, an order field made of "GPA." and the token, the
            // TID, package, SKU, the token, that JSON and its signature.
            String szJson = kPaid.Pay(kActivity, kCheckout, "tok-500");
            String szBuy = UnityHost.Await("nfree_iap_buy_item_callback");
            assertTrue(szBuy, szBuy.startsWith("5$0$" + S(NFreeUnityPlayerActivity.nfree_session_getPlayerID()) + S("GPA.tok-500")));
            assertTrue(szBuy, szBuy.contains(S(szTID) + S(kActivity.getPackageName()) + S(NFreeStore.GEM500)
                    + "1700000000000$0$" + S("tok-500") + S(szJson) + S(kPaid.Sign(szJson))));

            NFreeUnityPlayerActivity.nfree_iap_verify_item(6, szTID);
            String szVerify = UnityHost.Await("nfree_iap_verify_item_callback");
            assertTrue(szVerify, szVerify.startsWith("6$0$") && szVerify.contains(S(szTID)));

            // Consumed in the store and reported: the server already counts it consumed.
            NFreeUnityPlayerActivity.nfree_iap_consume_item(7, szTID, true);
            assertEquals("7$0$", UnityHost.Await("nfree_iap_consume_item_callback"));
            assertEquals(Collections.emptyList(), kPaid.OwnedSkus());
            // Asking the server to consume the same TID again returns 10009, which shows the SDK
            // already reported the consume.
            assertEquals(10009, PaidStore.Server(kServer, "inapp/consume", "StoreType=" + nType + "&TID=" + szTID).getInt("Result"));

            // Buy with a TID the game registered itself.
            String szOwnTID = PaidStore.Server(kServer, "inapp/register", "StoreType=" + nType + "&PlayerID="
                    + NFreeUnityPlayerActivity.nfree_session_getPlayerID() + "&ProductID=" + NFreeStore.GEM1200).getString("TID");
            // This TID was registered on the server by the game itself; the checkout carrying it
            // shows the SDK used it instead of registering a new one.
            NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(8, "gem1200", szOwnTID);
            kCheckout = PaidStore.AwaitCheckout(kActivity, kCheckout);
            assertEquals(szOwnTID, PaidStore.TID(kCheckout));
            kPaid.Pay(kActivity, kCheckout, "tok-1200");
            String szBuyTID = UnityHost.Await("nfree_iap_buy_item_callback");
            assertTrue(szBuyTID, szBuyTID.startsWith("8$0$") && szBuyTID.contains(S(szOwnTID) + S(kActivity.getPackageName()) + S(NFreeStore.GEM1200)));

            NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(9);
            String szRemain = UnityHost.Await("nfree_iap_get_remain_transaction_callback");
            // Exactly one transaction remains: the gem1200 purchase, paid but not yet consumed.
            assertTrue(szRemain, szRemain.startsWith("9$0$1$") && szRemain.contains(S(szOwnTID)) && szRemain.contains(S("tok-1200")));

            // Consumed without report: the server was not told.
            NFreeUnityPlayerActivity.nfree_iap_consume_item(10, szOwnTID, false);
            assertEquals("10$0$", UnityHost.Await("nfree_iap_consume_item_callback"));
            assertEquals(Collections.emptyList(), kPaid.OwnedSkus());
            // A first consume on the server returns 0 here, so the SDK did not report it, and no
            // transactions remain afterwards.
            assertEquals(0, PaidStore.Server(kServer, "inapp/consume", "StoreType=" + nType + "&TID=" + szOwnTID).getInt("Result"));
            NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(11);
            assertEquals("11$0$0$", UnityHost.Await("nfree_iap_get_remain_transaction_callback"));
        } finally {
            kServer.stop();
        }
    }
}
