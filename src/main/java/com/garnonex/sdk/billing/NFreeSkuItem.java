/*
 * Describes one store product: its ID, type, price, title and description plus the raw store data.
 * It is built either from explicit strings or from a SkuDetails object.
 */
package com.garnonex.sdk.billing;

import com.garnonex.sdk.utils.iap.SkuDetails;

public class NFreeSkuItem {
	private String mItemType;
	private String mProductKey;
	private String mProductID;
	private String mType;
	private String mPrice;
	private String mTitle;
	private String mDescription;
	private String mJsonRawData;
	
	NFreeSkuItem(String szItemType, String szProductKey, String szProductID, String szType, String szPrice, String szTitle, String szDesc, String szRawData) {
		mItemType 	  = szItemType;
		mProductKey   = szProductKey;
		mProductID    = szProductID;
		mType		  = szType;
		mPrice 		  = szPrice;
		mTitle 		  = szTitle;
		mDescription  = szDesc;
		mJsonRawData  = szRawData;
	}
	
	/**
	 * Copies every field except the product key, which stays null until SetProductKey assigns it.
	 */
	NFreeSkuItem(SkuDetails kDetail) {
	    mItemType 	  = kDetail.getItemType();
	    mProductID    = kDetail.getSku();
        mType         = kDetail.getType();
        mPrice 		  = kDetail.getPrice();
        mTitle 		  = kDetail.getTitle();
        mDescription  = kDetail.getDescription();
        mJsonRawData  = kDetail.getRawData();
	}

	/**
	 * Lets the caller attach its own key to an item built from SkuDetails.
	 */
	public void SetProductKey(String szKey) {
		mProductKey = szKey;
	}

	public String GetItemType() {
		return mItemType;
	}

	public String GetProductKey() {
		return mProductKey;
	}
	
	public String GetProductID() {
		return mProductID;
	}
	
	public String GetType() {
		return mType;
	}
	
	public String GetPrice() {
		return mPrice;
	}
	
	public String GetTitle() {
		return mTitle;
	}
	
	public String GetDesc() {
		return mDescription;
	}
	
	public String GetRawData() {
		return mJsonRawData;
	}
	
	/**
	 * Builds a single-line dump of all fields except the item type; being a separate method named
	 * ToString, it is not what string concatenation of the object uses.
	 */
	public String ToString() {
		return "[NFreSkuItem] Key(" + mProductKey  + "), ID(" + mProductID   + "), Type(" + mType + "), Price(" + mPrice + "), Title(" + mTitle + "), Desc(" 	+ mDescription + "), RawData(" 	+ mJsonRawData  + ")";
	}
}
