/*
 * Holds one in-app purchase record for the player. It is built either from a raw purchase JSON
 * string plus its signature, or from an already parsed Purchase object. Both paths keep the
 * original JSON and signature alongside the extracted fields, which are exposed through read-only
 * getters, and toString prints that JSON.
 */
package com.garnonex.sdk.billing;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.iap.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class NFreePurchaseItem {	
	private String	mPlayerID;
	private String	mOrderID;
	private String	mPackageName;
	private String	mProductID;
	private long	mPurchaseTime;
	private int		mPurchaseState;
	private String	mTID;
	private String	mToken;
	private String	mOriginalJson;
	private String	mSignature;	

	/**
	 * Parses the purchase JSON with opt getters, so a missing key gives "" for strings and 0 for
	 * numbers instead of throwing; only malformed JSON raises JSONException. The developerPayload
	 * value is stored as the TID.
	 */
	NFreePurchaseItem(String szPlayerID, String jsonPurchaseInfo, String signature) throws JSONException {
		mPlayerID		= szPlayerID;
		mOriginalJson 	= jsonPurchaseInfo;
		JSONObject		kPurchaseJson	= new JSONObject(mOriginalJson);
		mOrderID	= kPurchaseJson.optString("orderId");
		mPackageName 	= kPurchaseJson.optString("packageName");
		mProductID 		= kPurchaseJson.optString("productId");
		mPurchaseTime 	= kPurchaseJson.optLong("purchaseTime");
		mPurchaseState 	= kPurchaseJson.optInt("purchaseState");
		mTID			= kPurchaseJson.optString("developerPayload");
		// Prefers "token", then "purchaseToken", then "": for {"purchaseToken":"abc"} the stored
		// token is "abc".
		mToken 			= kPurchaseJson.optString("token", kPurchaseJson.optString("purchaseToken"));
		mSignature		= signature;
	}
	
	NFreePurchaseItem( Purchase kPurchase ) {
	    // The player ID comes from the current session rather than from the Purchase, so the
	    // session must already hold the right player when this runs.
	    mPlayerID       = NFreeSession.GetInstance().GetPlayerID();
	    mOriginalJson   = kPurchase.getOriginalJson();
	    mOrderID        = kPurchase.getOrderId();
	    mPackageName    = kPurchase.getPackageName();
	    mProductID      = kPurchase.getSku();
	    mPurchaseTime   = kPurchase.getPurchaseTime();
	    mPurchaseState  = kPurchase.getPurchaseState();
	    mTID            = kPurchase.getTID();
	    mToken          = kPurchase.getToken();
	    mSignature      = kPurchase.getSignature();
	}

	public NFreePurchaseItem() {
        mPlayerID       = "";
        mPackageName    = "";
        mProductID      = "";
        mPurchaseTime   = 0;
        mPurchaseState  = 0;
        mTID            = "";
        mToken          = "";
        mOriginalJson   = "";
        mSignature      = "";
	}
	
	public String GetPlayerID() {
		return mPlayerID;
	}
	
	public String GetOrderID() {
		return mOrderID;
	}

	public String GetPackageName() {
		return mPackageName;
	}
	
	public String GetProductID() {
		return mProductID;
	}
	
	public long GetPurchaseTime() {
		return mPurchaseTime;
	}
	
	public int GetPurchaseState() {
		return mPurchaseState;
	}
	
	public String GetTID() {
		return mTID;
	}
	
	public String GetToken() {
		return mToken;
	}
	
	public String GetOriginalJson() {
		return mOriginalJson;
	}
	
	public String GetSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "NFreePurchaseItem : " + mOriginalJson;
	}
}
