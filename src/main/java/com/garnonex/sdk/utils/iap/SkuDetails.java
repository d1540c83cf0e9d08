package com.garnonex.sdk.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store lists it, read from one entry of the store's DETAILS_LIST.
 * getRawData gives that entry unchanged.
 */
public class SkuDetails {
	private final String	mItemType;
	private final String	mSku;
	private final String	mType;
	private final String	mPrice;
	private final String	mTitle;
	private final String	mDescription;
	private final String	mJson;

	/**
	 * szItemType is the kind queried ("inapp"); missing keys become "". Only malformed JSON
	 * throws.
	 */
	SkuDetails(String szItemType, String szJson) throws JSONException {
		mItemType	= szItemType;
		mJson		= szJson;
		JSONObject kJson = new JSONObject(szJson);
		mSku			= kJson.optString("productId");
		mType			= kJson.optString("type");
		mPrice			= kJson.optString("price");
		mTitle			= kJson.optString("title");
		mDescription	= kJson.optString("description");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getRawData() {
		return mJson;
	}
}
