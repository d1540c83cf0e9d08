package com.garnonex.sdk.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase JSON exactly as received (the text its
 * signature covers), the signature, and the fields read from that JSON. IabHelper builds one only
 * after the signature has been checked against the game's public key.
 */
public class Purchase {
	private final String	mItemType;
	private final String	mOrderId;
	private final String	mPackageName;
	private final String	mSku;
	private final long		mPurchaseTime;
	private final int		mPurchaseState;
	private final String	mTID;
	private final String	mToken;
	private final String	mOriginalJson;
	private final String	mSignature;

	/**
	 * Missing keys become "" or 0; only malformed JSON throws. The TID is the developer payload
	 * (the extra data given to launchPurchaseFlow); the token is "token", else "purchaseToken".
	 */
	Purchase(String szItemType, String szJsonPurchaseInfo, String szSignature) throws JSONException {
		mItemType		= szItemType;
		mOriginalJson	= szJsonPurchaseInfo;
		mSignature		= szSignature;
		JSONObject kJson = new JSONObject(szJsonPurchaseInfo);
		mOrderId		= kJson.optString("orderId");
		mPackageName	= kJson.optString("packageName");
		mSku			= kJson.optString("productId");
		mPurchaseTime	= kJson.optLong("purchaseTime");
		mPurchaseState	= kJson.optInt("purchaseState");
		mTID			= kJson.optString("developerPayload");
		mToken			= kJson.optString("token", kJson.optString("purchaseToken"));
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getTID() {
		return mTID;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + mItemType + "): " + mOriginalJson;
	}
}
