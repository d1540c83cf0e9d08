/*
 * Runs the in-app purchase bridge through its refusals as one ordered scenario against an
 * NFreeServer and a PaidStore key pair. A session is logged in first, and then every IAP call is
 * made before nfree_iap_createIAP, each expecting code 7002 after the echoed request id. After
 * createIAP is given the PaidStore public key, the test tries unknown product keys, unknown TIDs,
 * a consume the server refuses and a purchase signed by a second key, in that order. Later steps
 * rely on earlier state, such as the TID-FOREIGN purchase owned before createIAP.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.PaidStore.S;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnonex.stubs.NFreeServer;
import com.garnonex.stubs.NFreeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Arrays;

/**
 * In-app purchase error cases on Google Play, in sequence: calls before createIAP, unknown product key,
 * unknown TID, the server refusing a consume, a purchase signed with another key.
 */
@RunWith(RobolectricTestRunner.class)
public class IapErrorsTest {
    /**
     * Waits for the next Unity message on nfree_iap_<szMethod>_callback; both buy_item and
     * buy_item_with_tid answer on the buy_item callback.
     */
    private static String Call(String szMethod) {
        return UnityHost.Await("nfree_iap_" + szMethod + "_callback");
    }

    @Test
    public void refusesWhatItCannotTrust() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            Activity kActivity = UnityHost.LaunchWithSession(kServer);
            PaidStore kPaid = new PaidStore(UnityHost.BindStores());
            // PaidStore.Login asserts a 99$0$ answer, so the session is in place before any IAP
            // call below.
            PaidStore.Login();

            NFreeUnityPlayerActivity.nfree_iap_buy_item(1, "gem100");
            assertEquals("1$7002$", Call("buy_item"));
            NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(2, "gem100", "TID1000001");
            assertEquals("2$7002$", Call("buy_item"));
            NFreeUnityPlayerActivity.nfree_iap_verify_item(3, "TID1000001");
            assertTrue(Call("verify_item").startsWith("3$7002$"));
            NFreeUnityPlayerActivity.nfree_iap_consume_item(4, "TID1000001", true);
            assertEquals("4$7002$", Call("consume_item"));
            NFreeUnityPlayerActivity.nfree_iap_get_sku_list(5);
            // List answers carry a count after the code, here 0 entries.
            assertEquals("5$7002$0$", Call("get_sku_list"));
            NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(6);
            assertEquals("6$7002$0$", Call("get_remain_transaction"));

            // The store owns a purchase whose TID the server never issued.
            kPaid.Own(NFreeStore.GEM1200, "TID-FOREIGN", "tok-foreign");
            // Store type 1 is Google Play, as in IapGooglePlayTest; purchases signed by kPaid
            // verify against this key, while the second key used at step 14 is refused.
            NFreeUnityPlayerActivity.nfree_iap_createIAP(7, 1, kPaid.PublicKey());
            assertEquals("7$0$", Call("createIAP"));

            // An unknown product key expects 7004 from both buy forms, with or without a TID.
            NFreeUnityPlayerActivity.nfree_iap_buy_item(8, "gem9999");
            assertEquals("8$7004$", Call("buy_item"));
            NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(9, "gem9999", "TID1000001");
            assertEquals("9$7004$", Call("buy_item"));

            // TID-NONE was never issued or owned, so consume and verify both expect 7006; verify
            // is checked by prefix only, so any fields after the code are not asserted.
            NFreeUnityPlayerActivity.nfree_iap_consume_item(10, "TID-NONE", true);
            assertEquals("10$7006$", Call("consume_item"));
            NFreeUnityPlayerActivity.nfree_iap_verify_item(11, "TID-NONE");
            assertTrue(Call("verify_item").startsWith("11$7006$"));

            // The server refuses the consume: its code, and the purchase stays in store and SDK.
            NFreeUnityPlayerActivity.nfree_iap_consume_item(12, "TID-FOREIGN", true);
            // The expected code is the server's Result, the same 10008 that step 83 reads straight
            // from inapp/verify.
            assertEquals("12$10008$", Call("consume_item"));
            // The consume failed, so the store still lists GEM1200 as owned.
            assertEquals(Arrays.asList(NFreeStore.GEM1200), kPaid.OwnedSkus());
            NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(13);
            String szRemain = Call("get_remain_transaction");
            // Remaining transactions answer code 0 and count 1, with the TID written in
            // length$text$ form, e.g. 11$TID-FOREIGN$.
            assertTrue(szRemain, szRemain.startsWith("13$0$1$") && szRemain.contains(S("TID-FOREIGN")));

            // Signed with another key: refused, never reported to the server as bought.
            NFreeUnityPlayerActivity.nfree_iap_buy_item(14, "gem100");
            // No checkout has been started yet in this test, so there is no earlier request to
            // skip.
            IntentSenderRequest kCheckout = PaidStore.AwaitCheckout(kActivity, null);
            String szTID = PaidStore.TID(kCheckout);
            String szJson = PaidStore.PurchaseJson(kCheckout, "tok-forged");
            // new PaidStore(kPaid.mStore) shares the store but generates a fresh key pair, so this
            // signature does not match the key given to createIAP.
            PaidStore.Answer(kActivity, kCheckout, szJson, new PaidStore(kPaid.mStore).Sign(szJson));
            assertEquals("14$7003$", Call("buy_item"));
            NFreeUnityPlayerActivity.nfree_iap_verify_item(15, szTID);
            // The forged purchase must not reach the server: the SDK knows no such TID (7006), and
            // the server asked directly answers 10008.
            assertTrue(Call("verify_item").startsWith("15$7006$"));
            assertEquals(10008, PaidStore.Server(kServer, "inapp/verify", "StoreType=1&TID=" + szTID).getInt("Result"));
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            kServer.stop();
        }
    }
}
