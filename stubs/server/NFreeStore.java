/*
 * Stand-in for the store apps' in-app billing services: the Google Play Store
 * ("com.android.vending", action "com.android.vending.billing.InAppBillingService.BIND") and Cafe
 * Bazaar ("com.farsitel.bazaar", action "ir.cafebazaar.pardakht.InAppBillingService.BIND"). Those
 * services are not rebuilt; the host (a test, the example) binds this one object for a store's
 * intent, as a phone with that store installed would.
 *
 * It answers plainly and unpaid: billing supported; SKU details of the game's
 * three gem products (the store codes the stand-in server's inapp/skulist gives); a buy intent
 * that opens its checkout screen; no purchases owned; consume refused (8, item not owned). It never
 * makes up a purchase or a signature. The one way a purchase becomes owned is
 * recordOwnedPurchase, which only test code calls with data it signed with its own key.
 */
package com.garnonex.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NFreeStore extends IInAppBillingService.Stub {
	public static final String GEM100	= "com.garnonex.ninestones.gem100";
	public static final String GEM500	= "com.garnonex.ninestones.gem500";
	public static final String GEM1200	= "com.garnonex.ninestones.gem1200";

	/** The checkout screen's intent (inside the BUY_INTENT) and its extras. */
	public static final String ACTION_CHECKOUT			= "com.garnonex.stubs.NFreeStore.CHECKOUT";
	public static final String EXTRA_SKU				= "sku";
	public static final String EXTRA_DEVELOPER_PAYLOAD	= "developerPayload";

	// Billing API response codes
	static final int RESULT_OK					= 0;
	static final int RESULT_ITEM_UNAVAILABLE	= 4;
	static final int RESULT_ITEM_ALREADY_OWNED	= 7;
	static final int RESULT_ITEM_NOT_OWNED		= 8;

	private final Context mContext;

	/** Store code to its SKU details JSON. */
	private final Map<String, String> mCatalog = new LinkedHashMap<String, String>();

	/** Purchase token to the owned purchase; empty unless a test recorded one. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	private int mNextCheckoutRequest = 1;

	public NFreeStore(Context context) {
		mContext = context;
		addProduct(GEM100, "$0.99", 990000L, "100 Gems", "A pouch of 100 gems for Nine Stones");
		addProduct(GEM500, "$4.99", 4990000L, "500 Gems", "A chest of 500 gems for Nine Stones");
		addProduct(GEM1200, "$9.99", 9990000L, "1200 Gems", "A vault of 1200 gems for Nine Stones");
	}

	private void addProduct(String sku, String price, long priceMicros, String title, String description) {
		try {
			JSONObject json = new JSONObject();
			json.put("productId", sku);
			json.put("type", "inapp");
			json.put("price", price);
			json.put("price_amount_micros", priceMicros);
			json.put("price_currency_code", "USD");
			json.put("title", title);
			json.put("description", description);
			mCatalog.put(sku, json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	/** Details of the requested ids that the catalogue has; unknown ids are left out. */
	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String json = mCatalog.get(id);
			if (json != null) {
				details.add(json);
			}
		}

		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	/**
	 * A PendingIntent for the checkout screen, carrying the sku and the developer payload. Unknown sku: 4; already owned: 7. The screen itself charges nobody: a
	 * purchase only comes back if the test answers the activity result.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalog.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		for (String[] owned : mOwned.values()) {
			if (owned[0].equals(sku)) {
				return response(RESULT_ITEM_ALREADY_OWNED);
			}
		}

		Intent checkout = new Intent(ACTION_CHECKOUT);
		checkout.putExtra(EXTRA_SKU, sku);
		checkout.putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
		// A new request code each time, so an earlier checkout's PendingIntent (same filter) is
		// not handed back with its old extras.
		PendingIntent buyIntent = PendingIntent.getActivity(mContext, mNextCheckoutRequest++, checkout, 0);

		Bundle bundle = response(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", buyIntent);
		return bundle;
	}

	/** The owned purchases, all on one page; empty lists unless a test recorded one. */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] owned : mOwned.values()) {
			items.add(owned[0]);
			data.add(owned[1]);
			signatures.add(owned[2]);
		}

		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** 0 and forgets the purchase when the token is owned; otherwise 8 (item not owned). */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (mOwned.remove(purchaseToken) == null) {
			return RESULT_ITEM_NOT_OWNED;
		}
		return RESULT_OK;
	}

	/**
	 * For tests only: records a purchase as owned, exactly as given (purchase JSON and its base64
	 * signature, both made by the test with its own key). The JSON needs "productId" and
	 * "purchaseToken" (or "token"). The store checks nothing here; the SDK checks the signature.
	 */
	public synchronized void recordOwnedPurchase(String purchaseJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(purchaseJson);
		String token = json.optString("token", json.optString("purchaseToken"));
		mOwned.put(token, new String[] { json.getString("productId"), purchaseJson, signature });
	}
}
