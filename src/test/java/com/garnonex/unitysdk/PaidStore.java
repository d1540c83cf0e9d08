/*
 * Plays the paid store's side of Google Play billing for the IAP tests. Each instance wraps an
 * NFreeStore and generates its own 2048-bit RSA pair: PublicKey is the base64 form handed to
 * nfree_iap_createIAP, and Sign makes SHA1withRSA signatures over the purchase JSON. The static
 * helpers find the checkout the SDK started for a result, read its SKU and TID from the saved
 * intent, build the purchase JSON and deliver it through onActivityResult. Pay and Own also record
 * the purchase as owned in the NFreeStore. Server posts to the server's v01 API directly.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnonex.stubs.NFreeServer;
import com.garnonex.stubs.NFreeStore;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The tests' own paid store: a key pair whose public key the game gives nfree_iap_createIAP, and
 * checkout screens answered with purchases signed by it. Test code only.
 */
class PaidStore {
    /**
     * A second PaidStore built on the same mStore records into the same purchases but signs with a
     * different key.
     */
    final NFreeStore mStore;
    private final KeyPair mKeys;

    PaidStore(NFreeStore kStore) throws Exception {
        mStore = kStore;
        KeyPairGenerator kGenerator = KeyPairGenerator.getInstance("RSA");
        kGenerator.initialize(2048);
        // A fresh pair per instance, so a signature from one instance does not verify with
        // another's public key.
        mKeys = kGenerator.generateKeyPair();
    }

    String PublicKey() {
        // X.509-encoded public key bytes in standard base64.
        return Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded());
    }

    String Sign(String szJson) throws Exception {
        // Signs the UTF-8 bytes of the exact JSON string; the same string must be delivered as
        // INAPP_PURCHASE_DATA, or the bytes differ and the signature no longer matches.
        Signature kSigner = Signature.getInstance("SHA1withRSA");
        kSigner.initSign(mKeys.getPrivate());
        kSigner.update(szJson.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(kSigner.sign());
    }

    /** Runs the looper until a checkout screen other than kPrevious was started for a result. */
    static IntentSenderRequest AwaitCheckout(Activity kActivity, IntentSenderRequest kPrevious) throws InterruptedException {
        // Polls up to 500 times, idling the looper and sleeping 20 ms each time, so at least 10
        // seconds pass before failing with the Unity messages seen so far.
        for (int i = 0; i < 500; i++) {
            UnityHost.Idle();
            IntentSenderRequest kRequest = shadowOf(kActivity).getLastIntentSenderRequest();
            // The identity check against kPrevious lets a caller wait for a second checkout, since
            // getLastIntentSenderRequest keeps returning the last one already answered.
            if (kRequest != null && kRequest != kPrevious) return kRequest;
            Thread.sleep(20);
        }
        throw new AssertionError("no checkout screen started; got " + UnityHost.Messages());
    }

    static Intent Checkout(IntentSenderRequest kRequest) {
        // The checkout's sender is a RoboIntentSender; the saved Intent of its PendingIntent
        // carries the SKU and developer payload extras.
        return shadowOf(((RoboIntentSender) kRequest.intentSender).getPendingIntent()).getSavedIntent();
    }

    static String TID(IntentSenderRequest kRequest) {
        // The TID travels as the developer payload, and PurchaseJson copies it back into
        // developerPayload.
        return Checkout(kRequest).getStringExtra(NFreeStore.EXTRA_DEVELOPER_PAYLOAD);
    }

    /** The store's purchase JSON for the checkout's product and TID. */
    static String PurchaseJson(IntentSenderRequest kRequest, String szToken) throws Exception {
        // orderId is GPA. followed by the token, e.g. tok-forged gives GPA.tok-forged;
        // purchaseTime is fixed and purchaseState is 0.
        return new JSONObject()
                .put("orderId", "GPA." + szToken)
                .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("productId", Checkout(kRequest).getStringExtra(NFreeStore.EXTRA_SKU))
                .put("purchaseTime", 1700000000000L)
                .put("purchaseState", 0)
                .put("developerPayload", TID(kRequest))
                .put("purchaseToken", szToken).toString();
    }

    static void Answer(Activity kActivity, IntentSenderRequest kRequest, String szJson, String szSignature) {
        // Answers on the checkout's own requestCode with RESULT_OK and RESPONSE_CODE 0, so the
        // activity receives it as the result of that request.
        shadowOf(kActivity).callOnActivityResult(kRequest.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", szJson)
                .putExtra("INAPP_DATA_SIGNATURE", szSignature));
    }

    /** Pays the checkout and records the purchase as owned by the store; returns the purchase JSON. */
    String Pay(Activity kActivity, IntentSenderRequest kRequest, String szToken) throws Exception {
        String szJson = PurchaseJson(kRequest, szToken);
        String szSignature = Sign(szJson);
        Answer(kActivity, kRequest, szJson, szSignature);
        // Recorded with the same JSON and signature the activity just received.
        mStore.recordOwnedPurchase(szJson, szSignature);
        return szJson;
    }

    /** Records a purchase the store owns without a checkout (bought earlier). */
    void Own(String szSku, String szTID, String szToken) throws Exception {
        // Carries fewer fields than PurchaseJson: no packageName or purchaseTime.
        String szJson = new JSONObject().put("orderId", "GPA." + szToken).put("productId", szSku)
                .put("purchaseState", 0).put("developerPayload", szTID).put("purchaseToken", szToken).toString();
        mStore.recordOwnedPurchase(szJson, Sign(szJson));
    }

    List<String> OwnedSkus() {
        // Queries API version 3, type inapp, with no continuation token; the list returned holds
        // the product IDs.
        Bundle kOwned = mStore.getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), "inapp", null);
        return new ArrayList<>(kOwned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    /** Asks the stand-in server directly, as the game's own server would. */
    static JSONObject Server(NFreeServer kServer, String szApi, String szQuery) throws Exception {
        // The URL is base URL + v01/ + api + ? + query, with the query unencoded and no body
        // written.
        HttpURLConnection kConnection = (HttpURLConnection) new URL(kServer.getBaseUrl() + "v01/" + szApi + "?" + szQuery).openConnection();
        kConnection.setRequestMethod("POST");
        // Reads the whole response as UTF-8 JSON; an HTTP error status makes getInputStream throw
        // instead.
        try (InputStream kIn = kConnection.getInputStream()) {
            return new JSONObject(new String(kIn.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void Login() {
        // Request id 99 keeps this answer apart from the tests' own numbered requests.
        NFreeUnityPlayerActivity.nfree_session_loginSession(99);
        String szLogin = UnityHost.Await("nfree_login_session_callback");
        assertTrue(szLogin, szLogin.startsWith("99$0$"));
    }

    /** A string field of a payload: length$text$. */
    static String S(String szText) {
        // For example, S("TID-FOREIGN") gives 11$TID-FOREIGN$.
        return szText.length() + "$" + szText + "$";
    }
}
