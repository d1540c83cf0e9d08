/*
 * Runs in-app purchases through the Cafe Bazaar billing service via an IabHelper, pairing each
 * store step with a request to the game's API server. CreateIAP binds the service and starts the
 * helper, and on success calls GetSkuList. GetSkuList fetches product-key to store-code pairs from
 * the server, fills mSkuItems, then queries the store inventory, whose listener caches mInventory.
 * BuyItem registers a transaction on the server to obtain a TID, launches the purchase flow, and
 * the finish listener reports the purchase back to the server before answering. ConsumeItem,
 * VerifyItem and GetRemainTransaction read the cached inventory, so they need a finished
 * GetSkuList; buy, consume and sku-list callbacks each sit in one field, so a new call replaces a
 * pending one.
 */
package com.garnonex.sdk.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.iap.IabHelper;
import com.garnonex.sdk.utils.iap.IabResult;
import com.garnonex.sdk.utils.iap.Inventory;
import com.garnonex.sdk.utils.iap.Purchase;
import com.garnonex.sdk.utils.iap.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFreeIAPForCafeBazaar extends NFreeIAPBase {
    /**
     * Binder to the billing service, kept up to date by mServiceConn; in this class it is read
     * only by Release, to decide whether to unbind, while purchases go through mHelper.
     */
    private IInAppBillingService mService;
    /**
     * Request code handed to launchPurchaseFlow and matched in OnActivityResult so that only this
     * flow's activity result reaches the helper.
     */
    private final int REQUEST_CODE = 201704061;
    private final boolean USE_DEBUGLOG = false;
    private Activity mActivity = null;
    private IabHelper mHelper = null;
    /**
     * Pending callback for the sku-list request, set just before the inventory query and cleared
     * once mGotInventoryListener has answered it.
     */
    private NFreeIAPBase.DelegateGetSkuList mCallbackGetSkuList = null;
    /**
     * Pending callback for the current purchase, set just before the purchase flow starts and
     * cleared after mPurchaseFinishedListener answers.
     */
    private NFreeIAPBase.DelegateBuyItem mCallbackBuyItem = null;
    private NFreeIAPBase.DelegateConsumeItem mCallbackConsumeItem = null;
    /**
     * Inventory from the last successful query, plus purchases finished since then; consumed
     * purchases are erased from it, and every TID lookup reads it.
     */
    private Inventory mInventory = null;
    /**
     * Maps the caller's product key to the store code ("StoreCode") and is rebuilt on each
     * successful GetSkuList; BuyItem and BuyItemWithTID only accept keys found here.
     */
    private Map<String, String> mSkuItems = new HashMap<>();
    /**
     * Position of the next purchase to report in CallbackRemainTransactionAfterRegisterBuy;
     * GetRemainTransaction resets it to 0 before each walk.
     */
    private int mRemainTransactionIndex = 0;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = IInAppBillingService.Stub.asInterface(iBinder);
        }
    };
    /**
     * Receives the store's purchase result, adds the purchase to mInventory so later TID lookups
     * in ConsumeItem and VerifyItem find it, maps the store response to an NFreeResult, and
     * answers the pending buy callback.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override // com.garnonex.sdk.utils.iap.IabHelper.OnIabPurchaseFinishedListener
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            NFreeLog.d("NFreeSDK", "Purchase finished: " + result + ", purchase: " + info);
            NFreeResult eResult = NFreeResult.UNKNOWN;
            NFreePurchaseItem pkItem = null;
            if (info != null) {
                NFreeIAPForCafeBazaar.this.mInventory.addPurchase(info);
                pkItem = new NFreePurchaseItem(info);
            }
            final NFreePurchaseItem pkFinalItem = pkItem;
            // Maps store response codes one by one; for example 7 becomes IAP_NEED_TO_CONSUME and
            // -1005 becomes USER_CANCELED, while any code not listed leaves eResult as UNKNOWN.
            if (result.getResponse() == 0) {
                eResult = NFreeResult.SUCCESS;
            } else if (result.getResponse() == 1) {
                eResult = NFreeResult.USER_CANCELED;
            } else if (result.getResponse() == 7) {
                eResult = NFreeResult.IAP_NEED_TO_CONSUME;
            } else if (result.getResponse() == -1005) {
                eResult = NFreeResult.USER_CANCELED;
            } else if (result.getResponse() == -1006) {
                eResult = NFreeResult.IAP_ERROR_UNKNOWN;
            } else if (result.getResponse() == -1008) {
                eResult = NFreeResult.IAP_ERROR_UNKNOWN;
            } else if (result.getResponse() == -1003) {
                eResult = NFreeResult.IAP_FAILED_VERIFY;
            } else if (result.getResponse() == -1002) {
                eResult = NFreeResult.IAP_BAD_RESPONSE;
            }
            // On success the purchase is first reported to the server's inapp/buy with its TID,
            // product ID and token, and the buy callback then receives the server's result instead
            // of the store's, together with the item.
            if (eResult == NFreeResult.SUCCESS) {
                // The request array holds the URL first, followed by "Name&value" pairs.
                String[] params = {NFreeConfig.GetAPIServer() + "inapp/buy", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get(), "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(), "TID&" + pkItem.GetTID(), "ProductID&" + pkItem.GetProductID(), "Token&" + pkItem.GetToken()};
                HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                    @Override // com.garnonex.sdk.utils.HttpUtil.DelegateHttpResult
                    public void onHttpResult(NFreeResult eResult2, String szBuffer) {
                        if (NFreeIAPForCafeBazaar.this.mCallbackBuyItem != null) {
                            NFreeIAPForCafeBazaar.this.mCallbackBuyItem.onCallback(eResult2, pkFinalItem);
                        }
                        // Cleared after answering so that a later purchase result cannot reach
                        // this callback a second time.
                        NFreeIAPForCafeBazaar.this.mCallbackBuyItem = null;
                    }
                });
                return;
            }
            // Every non-success result is passed straight to the caller without contacting the
            // server; pkFinalItem is null when the store returned no purchase.
            if (NFreeIAPForCafeBazaar.this.mCallbackBuyItem != null) {
                NFreeIAPForCafeBazaar.this.mCallbackBuyItem.onCallback(eResult, pkFinalItem);
            }
            NFreeIAPForCafeBazaar.this.mCallbackBuyItem = null;
        }
    };
    /**
     * Answers the pending consume callback with SUCCESS whatever IabResult holds, then erases the
     * purchase by its SKU so GetRemainTransaction no longer lists it.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            NFreeLog.d("NFreeSDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mCallbackConsumeItem != null) {
                mCallbackConsumeItem.onCallback(NFreeResult.SUCCESS);
                mCallbackConsumeItem = null;
            }
            if (mInventory != null) {
                mInventory.erasePurchase(purchase.getSku());
            }
        }
    };
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On a failed query, the pending sku-list callback gets IAP_ERROR_CONSUME with an
            // empty list, and mInventory keeps its earlier value.
            if (result.isFailure()) {
                NFreeLog.d("myLog", "Failed to query inventory: " + result);
                if (mCallbackGetSkuList != null) {
                    mCallbackGetSkuList.onCallback(NFreeResult.IAP_ERROR_CONSUME, new ArrayList<>());
                    mCallbackGetSkuList = null;
                    return;
                }
                return;
            }
            mInventory = inventory;
            if (mCallbackGetSkuList != null) {
                List<NFreeSkuItem> kList = new ArrayList<>();
                // Each SKU that has details becomes an NFreeSkuItem tagged with its product key
                // through the reverse lookup; SKUs without details are skipped, so the list can be
                // shorter than kSkuKeys.
                List<String> kSkuKeys = mInventory.getSkuKeys();
                NFreeLog.i("NFreeSDK", "GetSkuList Count => " + kSkuKeys.size());
                for (int i = 0; i < kSkuKeys.size(); i++) {
                    SkuDetails kDetail = mInventory.getSkuDetails(kSkuKeys.get(i));
                    if (kDetail != null) {
                        NFreeSkuItem kSkuItem = new NFreeSkuItem(kDetail);
                        kSkuItem.SetProductKey(GetProductKeyByCode(kDetail.getSku()));
                        kList.add(kSkuItem);
                    }
                }
                mCallbackGetSkuList.onCallback(NFreeResult.SUCCESS, kList);
                mCallbackGetSkuList = null;
            }
            NFreeLog.d("myLog", "Query inventory was successful.");
        }
    };

    @Override
    public void CreateIAP(final Activity kActivity, String szPubKey, final NFreeIAPBase.DelegateCreateIAP callback) {
        if (mInitialized) {
            if (callback != null) {
                callback.onCallback(NFreeResult.SUCCESS);
                return;
            }
            return;
        }
        mInitialized = true;
        mActivity = kActivity;
        // Binds the billing service inside the store app's package; this binding is separate from
        // the one IabHelper makes in startSetup.
        Intent kIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        kIntent.setPackage("com.farsitel.bazaar");
        // mService is filled in later by mServiceConn.
        mActivity.bindService(kIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        NFreeLog.i("NFreeSDK", "CreateIAP for CafeBazaar => " + szPubKey);
        mHelper = new IabHelper(mActivity, szPubKey);
        mHelper.enableDebugLogging(USE_DEBUGLOG);
        // On successful setup the sku list and inventory are loaded before the caller hears back,
        // and the caller receives GetSkuList's result; on failure it gets IAP_ERROR_UNKNOWN.
        mHelper.startSetup("com.farsitel.bazaar", "ir.cafebazaar.pardakht.InAppBillingService.BIND", new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    GetSkuList(new NFreeIAPBase.DelegateGetSkuList() {
                        @Override
                        public void onCallback(NFreeResult eResult, List<NFreeSkuItem> kSkuList) {
                            if (callback != null) {
                                callback.onCallback(eResult);
                            }
                        }
                    });
                } else {
                    NFreeLog.e("NFreeSDK", "NFreeIAPForCafeBazaar Failed to initialize : " + result.getMessage());
                    if (callback != null) {
                        callback.onCallback(NFreeResult.IAP_ERROR_UNKNOWN);
                    }
                }
            }
        });
    }

    @Override
    public void Release() {
        // Unbinds only while the service is connected, which avoids unbinding a connection that
        // was never made.
        if (mService != null && mActivity != null && mServiceConn != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    /**
     * Checks IAP setup before the session, so a caller missing both gets IAP_NOT_INITIALIZED.
     */
    NFreeResult CheckLoginAndInitialized() {
        if (!mInitialized) {
            return NFreeResult.IAP_NOT_INITIALIZED;
        }
        if (!NFreeSession.IsCreated()) {
            return NFreeResult.NOT_INITIALIZED;
        }
        return NFreeResult.SUCCESS;
    }

    /**
     * Reverse lookup by linear scan of mSkuItems: returns the first product key whose store code
     * equals szCode, or "" if none matches; if two keys share a code, the HashMap's iteration
     * order decides which key is returned.
     */
    String GetProductKeyByCode(String szCode) {
        if (mSkuItems != null) {
            for (String productKey : mSkuItems.keySet()) {
                if (mSkuItems.get(productKey).compareTo(szCode) == 0) {
                    return productKey;
                }
            }
            return "";
        }
        return "";
    }

    @Override
    public void BuyItem(final String szProductKey, final NFreeIAPBase.DelegateBuyItem callback) {
        NFreeLog.d("NFreeSDK", "BuyItem Key => " + szProductKey);
        NFreeResult eResult = CheckLoginAndInitialized();
        if (eResult != NFreeResult.SUCCESS) {
            if (callback != null) {
                callback.onCallback(eResult, null);
            }
        } else if (!mSkuItems.containsKey(szProductKey)) {
            if (callback != null) {
                callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
            }
        } else {
            final String szProductID = mSkuItems.get(szProductKey);
            NFreeLog.d("NFreeSDK", "BuyItem Key[" + szProductKey + "] ID[" + szProductID + "]");
            // Registers the intended purchase on the server's inapp/register; the JSON reply must
            // carry a "TID" field.
            String[] params = {NFreeConfig.GetAPIServer() + "inapp/register", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get(), "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(), "ProductID&" + szProductID};
            HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                @Override
                public void onHttpResult(NFreeResult eResult, String szBuffer) {
                    if (eResult != NFreeResult.SUCCESS) {
                        callback.onCallback(eResult, null);
                        return;
                    }
                    String szTID;
                    try {
                        // The TID is passed as the last argument to launchPurchaseFlow, so the
                        // store purchase carries the server's transaction id.
                        szTID = new JSONObject(szBuffer).getString("TID");
                    } catch (Exception e) {
                        callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
                        return;
                    }
                    // The callback is stored just before the flow starts so that
                    // mPurchaseFinishedListener can answer it.
                    mCallbackBuyItem = callback;
                    mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, szTID);
                    NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + szTID);
                }
            });
        }
    }

    @Override
    public void BuyItemWithTID(String szProductKey, String szTID, NFreeIAPBase.DelegateBuyItem callback) {
        NFreeResult eResult = CheckLoginAndInitialized();
        if (eResult != NFreeResult.SUCCESS) {
            if (callback != null) {
                callback.onCallback(eResult, null);
            }
        } else if (!mSkuItems.containsKey(szProductKey)) {
            if (callback != null) {
                callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
            }
        } else {
            String szProductID = mSkuItems.get(szProductKey);
            mCallbackBuyItem = callback;
            mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, szTID);
            NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + szTID);
        }
    }

    @Override
    public void ConsumeItem(final String szTID, boolean bReportToServer, final NFreeIAPBase.DelegateConsumeItem callback) {
        NFreeResult eResult = CheckLoginAndInitialized();
        if (eResult != NFreeResult.SUCCESS) {
            if (callback != null) {
                callback.onCallback(eResult);
            }
        } else {
            final Purchase kPurchase = GetPurchaseByTID(szTID);
            if (kPurchase == null) {
                if (callback != null) {
                    callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE);
                }
            } else {
                // Stored before any request so the consume listener can answer it once
                // consumeAsync finishes.
                mCallbackConsumeItem = callback;
                if (bReportToServer) {
                    String[] params = {NFreeConfig.GetAPIServer() + "inapp/consume", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get(), "TID&" + kPurchase.getTID()};
                    HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                        @Override
                        public void onHttpResult(NFreeResult eResult, String szBuffer) {
                            // API_IAP_ALREADY_CONSUME counts as success, so the store-side consume
                            // still runs when the server has already recorded it.
                            if (eResult == NFreeResult.SUCCESS || eResult == NFreeResult.API_IAP_ALREADY_CONSUME) {
                                mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
                            } else {
                                // A server failure is reported directly, and the store consume is
                                // not attempted.
                                callback.onCallback(eResult);
                            }
                        }
                    });
                } else {
                    mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
                }
            }
        }
    }

    @Override // com.garnonex.sdk.billing.NFreeIAPBase
    public void VerifyItem(String szTID, final NFreeIAPBase.DelegateVerifyItem callback) {
        NFreeResult eResult = CheckLoginAndInitialized();
        if (eResult != NFreeResult.SUCCESS) {
            if (callback != null) {
                callback.onCallback(eResult, null);
            }
        } else {
            Purchase kPurchase = GetPurchaseByTID(szTID);
            if (kPurchase == null) {
                if (callback != null) {
                    callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE, null);
                }
            } else {
                final NFreePurchaseItem kPurchaseItem = new NFreePurchaseItem(kPurchase);
                String[] params = {NFreeConfig.GetAPIServer() + "inapp/verify", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get(), "TID&" + kPurchase.getTID()};
                HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                    @Override // com.garnonex.sdk.utils.HttpUtil.DelegateHttpResult
                    public void onHttpResult(NFreeResult eResult2, String szBuffer) {
                        NFreeLog.d("NFreeSDK", "ReqVerifyItem Result => Result[" + eResult2 + "]");
                        if (callback != null) {
                            callback.onCallback(eResult2, kPurchaseItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null before any inventory query has succeeded, which callers report as
     * IAP_NOT_EXIST_PURCHASE.
     */
    Purchase GetPurchaseByTID(String szTID) {
        if (mInventory != null) {
            return mInventory.getPurchaseByTID(szTID);
        }
        return null;
    }

    /**
     * Looks up by store code (the SKU), not by product key.
     */
    Purchase GetPurchaseByProductID(String szProductID) {
        if (mInventory != null) {
            return mInventory.getPurchase(szProductID);
        }
        return null;
    }

    @Override
    public void GetRemainTransaction(final NFreeIAPBase.DelegateGetRemainTransaction callback) {
        if (callback != null) {
            if (mInitialized && mInventory != null) {
                final List<NFreePurchaseItem> kList = new ArrayList<>();
                List<String> kPurchaseKeys = mInventory.getAllOwnedSkus("inapp");
                for (int i = 0; i < kPurchaseKeys.size(); i++) {
                    Purchase kPurchase = mInventory.getPurchase(kPurchaseKeys.get(i));
                    if (kPurchase != null) {
                        NFreePurchaseItem kPurchaseItem = new NFreePurchaseItem(kPurchase);
                        kList.add(kPurchaseItem);
                    }
                }
                // No pending purchases: answers SUCCESS with the empty list and makes no server
                // calls.
                if (kList.isEmpty()) {
                    if (callback != null) {
                        callback.onCallback(NFreeResult.SUCCESS, kList);
                        return;
                    }
                    return;
                }
                mRemainTransactionIndex = 0;
                CallbackRemainTransactionAfterRegisterBuy(kList, callback);
                return;
            }
            // Reached when setup has not run or no inventory has been loaded yet.
            callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<>());
        }
    }

    /**
     * Walks kList one item at a time: each HTTP reply, success or not, advances the index and
     * recurses, so three items make three requests in sequence and then one SUCCESS callback with
     * all three.
     */
    void CallbackRemainTransactionAfterRegisterBuy(final List<NFreePurchaseItem> kList, final NFreeIAPBase.DelegateGetRemainTransaction callback) {
        if (mRemainTransactionIndex < kList.size()) {
            NFreePurchaseItem pkItem = kList.get(mRemainTransactionIndex);
            String[] params = {NFreeConfig.GetAPIServer() + "inapp/buy", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get(), "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(), "TID&" + pkItem.GetTID(), "ProductID&" + pkItem.GetProductID(), "Token&" + pkItem.GetToken()};
            HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                @Override
                public void onHttpResult(NFreeResult eResult, String szBuffer) {
                    ++mRemainTransactionIndex;
                    CallbackRemainTransactionAfterRegisterBuy(kList, callback);
                }
            });
        } else if (callback != null) {
            callback.onCallback(NFreeResult.SUCCESS, kList);
        }
    }

    @Override
    public void GetSkuList(final NFreeIAPBase.DelegateGetSkuList callback) {
        if (callback != null) {
            if (!mInitialized) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<>());
                return;
            }
            String[] params = {NFreeConfig.GetAPIServer() + "inapp/skulist", "StoreType&" + NFreeIAPStoreType.CafeBazaar.get()};
            HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
                @Override
                public void onHttpResult(NFreeResult eResult, String szBuffer) {
                    NFreeLog.d("NFreeSDK", "ReqGetSkuList Result => Result[" + eResult + "]");
                    if (eResult == NFreeResult.SUCCESS) {
                        try {
                            JSONObject jObject = new JSONObject(szBuffer);
                            // "SkuList" holds a JSON array encoded as a string, so it is parsed a
                            // second time.
                            JSONArray jArray = new JSONArray(jObject.getString("SkuList"));
                            // The map is cleared before the loop, so a parse error partway through
                            // leaves only the entries read up to that point.
                            mSkuItems.clear();
                            List<String> kSkus = new ArrayList<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jSku = jArray.getJSONObject(i);
                                // Entries without "Key" are skipped; an entry with "Key" but no
                                // "StoreCode" throws and ends the whole call with
                                // JSON_PARSING_FAIL.
                                if (jSku.has("Key")) {
                                    String szProductKey = jSku.getString("Key");
                                    String szProductID = jSku.getString("StoreCode");
                                    NFreeLog.d("NFreeSDK", "CafeBazaar SkuItem Key[" + szProductKey + "] StoreCode[" + szProductID + "]");
                                    kSkus.add(szProductID);
                                    mSkuItems.put(szProductKey, szProductID);
                                }
                            }
                            NFreeLog.d("NFreeSDK", "GetSkuList Success Count => " + mSkuItems.size());
                            // Queries the store for these store codes with details enabled;
                            // mGotInventoryListener later answers the stored callback.
                            mCallbackGetSkuList = callback;
                            mHelper.queryInventoryAsync(true, kSkus, mGotInventoryListener);
                            return;
                        } catch (Exception e) {
                            if (callback != null) {
                                // This error path passes a null list, unlike the other error
                                // paths, which pass an empty one.
                                callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
                                return;
                            }
                            return;
                        }
                    }
                    // Any non-success server result is passed through with an empty list.
                    callback.onCallback(eResult, new ArrayList<>());
                }
            });
        }
    }

    @Override
    public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null || !mInitialized) {
            return false;
        }
        if (requestCode == REQUEST_CODE) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * Accepts any non-null purchase while a session exists; the payload itself is not inspected.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null || !NFreeSession.IsCreated()) {
            return false;
        }
        return true;
    }

    /**
     * Serialises the store response code as "Result", and adds order id, SKU, original purchase
     * JSON and signature only when a purchase is given; returns "" if JSON building fails.
     */
    protected String GetConsumeResult(Purchase purchase, IabResult result) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Result", result.getResponse());
            if (purchase != null) {
                jsonObj.put("OrderId", purchase.getOrderId());
                jsonObj.put("Sku", purchase.getSku());
                jsonObj.put("purchaseData", purchase.getOriginalJson());
                jsonObj.put("signature", purchase.getSignature());
                NFreeLog.d("myLog", "OrderId" + purchase.getOrderId());
                NFreeLog.d("myLog", "Sku" + purchase.getSku());
                NFreeLog.d("myLog", "purchaseData" + purchase.getOriginalJson());
                NFreeLog.d("myLog", "signature" + purchase.getSignature());
            }
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
