package com.garnonex.sdk.utils.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: SKU details and owned purchases, both keyed by SKU (store
 * product ID) and kept in the order the store gave them.
 */
public class Inventory {
	private final Map<String, SkuDetails>	mSkuMap			= new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase>		mPurchaseMap	= new LinkedHashMap<String, Purchase>();

	Inventory() {
	}

	/** Null when the store listed no such SKU. */
	public SkuDetails getSkuDetails(String szSku) {
		return mSkuMap.get(szSku);
	}

	/** Null when no purchase of that SKU is owned. */
	public Purchase getPurchase(String szSku) {
		return mPurchaseMap.get(szSku);
	}

	/** The owned purchase whose TID (developer payload) is szTID, or null. */
	public Purchase getPurchaseByTID(String szTID) {
		if (szTID == null) {
			return null;
		}
		for (Purchase kPurchase : mPurchaseMap.values()) {
			if (szTID.equals(kPurchase.getTID())) {
				return kPurchase;
			}
		}
		return null;
	}

	/** SKUs with details, in the order the store listed them. */
	public List<String> getSkuKeys() {
		return new ArrayList<String>(mSkuMap.keySet());
	}

	/** SKUs of the owned purchases of that item type ("inapp"). */
	public List<String> getAllOwnedSkus(String szItemType) {
		List<String> kList = new ArrayList<String>();
		for (Purchase kPurchase : mPurchaseMap.values()) {
			if (kPurchase.getItemType().equals(szItemType)) {
				kList.add(kPurchase.getSku());
			}
		}
		return kList;
	}

	/** A later purchase of the same SKU replaces the earlier one. */
	public void addPurchase(Purchase kPurchase) {
		mPurchaseMap.put(kPurchase.getSku(), kPurchase);
	}

	/** Forgets the purchase of that SKU, e.g. once it is consumed. */
	public void erasePurchase(String szSku) {
		mPurchaseMap.remove(szSku);
	}

	void addSkuDetails(SkuDetails kDetails) {
		mSkuMap.put(kDetails.getSku(), kDetails);
	}
}
