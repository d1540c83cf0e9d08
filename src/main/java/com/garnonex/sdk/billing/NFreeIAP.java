/*
 * Gives the game one entry point for in-app purchases and forwards each call to a single store
 * backend held in the static mCurrentIAP. CreateIAP must run first. It picks the Google Play or
 * Cafe Bazaar backend from the store type and initializes it with the session activity. Buy,
 * consume, verify, pending-transaction and SKU calls then go to that backend, most of them posted
 * to the UI thread, and they report IAP_NOT_INITIALIZED while no backend exists. StatusIAP instead
 * queries the API server directly and needs only a created session.
 */
package com.garnonex.sdk.billing;

import android.content.Intent;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;

import java.util.ArrayList;

public class NFreeIAP {
    /**
     * Static, so every NFreeIAP instance and the static Release share one backend; it stays null
     * until CreateIAP matches a supported store.
     */
    private static NFreeIAPBase mCurrentIAP         = null;

    // ========================================================================
    // Functions
    // ========================================================================
    public void CreateIAP(int nStoreType, String szPublicKey, final NFreeIAPBase.DelegateCreateIAP callback) {
        // Once a store is set, later CreateIAP calls report SUCCESS without building another one,
        // even for a different nStoreType.
        if (mCurrentIAP != null) {
            if (callback != null)
                callback.onCallback(NFreeResult.SUCCESS);
            return;
        }

        NFreeIAPStoreType eIAPType = NFreeIAPStoreType.FromInteger(nStoreType);

        // For any other type the method returns without calling the callback, and mCurrentIAP
        // stays null, so later calls still report IAP_NOT_INITIALIZED.
        if (eIAPType == NFreeIAPStoreType.GooglePlay) {
            mCurrentIAP = new NFreeIAPForGoogle();
        } else if (eIAPType == NFreeIAPStoreType.CafeBazaar) {
            mCurrentIAP =  new NFreeIAPForCafeBazaar();
        } else {
            // Unsupported store type
            return;
        }

        // mCurrentIAP is set before the backend's CreateIAP runs, so a repeated CreateIAP reports
        // SUCCESS even if this one has not yet called back.
        mCurrentIAP.CreateIAP(NFreeSession.GetActivity(), szPublicKey, callback);
    }

    public void StatusIAP(int storeType, final NFreeIAPBase.DelegateStatusIAP callback) {
        // Only a created session is checked, not a backend, so StatusIAP can run before CreateIAP.
        if (!NFreeSession.IsCreated()) {
            if (callback != null)
                callback.onCallback(NFreeResult.NOT_INITIALIZED);
            return;
        }

        String[] kRequestParams = new String[2];
        kRequestParams[0] = NFreeConfig.GetAPIServer() + "inapp/status";
        // The second element carries the parameters; for storeType 1 it is "StoreType&1".
        kRequestParams[1] = "StoreType" + "&" + storeType;

        HttpUtil.DoRequest(kRequestParams, new HttpUtil.DelegateHttpResult() {
            @Override
            public void onHttpResult(NFreeResult eResult, String szBuffer) {
                NFreeLog.d("NFreeSDK", "ReqStatusIAP Result => Result[" + eResult + "]");

                // Only the result code reaches the callback; the response body szBuffer is not
                // passed on.
                if (callback != null)
                    callback.onCallback(eResult);
            }
        });
    }

    /**
     * mCurrentIAP is not cleared, so after Release a later CreateIAP reports SUCCESS without
     * building a new backend.
     */
    public static void Release() {
        if (mCurrentIAP != null)
            mCurrentIAP.Release();
    }

    public void BuyItem(String szProductKey, final NFreeIAPBase.DelegateBuyItem callback) {
        // With a null callback nothing happens at all, the purchase included; the methods below
        // follow the same rule.
        if (callback != null) {
            if (mCurrentIAP == null) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
            } else {
                // Unlike the methods below, BuyItem calls the backend on the caller's thread.
                mCurrentIAP.BuyItem(szProductKey, callback);
            }
        }
    }

    public void BuyItemWithTID(final String szProductKey, final String szTID, final NFreeIAPBase.DelegateBuyItem callback) {
        if (callback != null) {
            if (mCurrentIAP == null) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
            } else {
                // runOnUiThread runs the call at once when already on the UI thread and posts it
                // otherwise, so the callback may fire after this method returns.
                NFreeSession.GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentIAP.BuyItemWithTID(szProductKey, szTID, callback);
                    }
                });
            }
        }
    }

    public void ConsumeItem(final String szTID, final boolean bReportToServer, final NFreeIAPBase.DelegateConsumeItem callback) {
        if (callback != null) {
            if (mCurrentIAP == null) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED);
            } else {
                NFreeSession.GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentIAP.ConsumeItem(szTID, bReportToServer, callback);
                    }
                });
            }
        }
    }

    public void VerifyItem(final String szTID, final NFreeIAPBase.DelegateVerifyItem callback) {
        if (callback != null) {
            if (mCurrentIAP == null) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
            } else {
                NFreeSession.GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentIAP.VerifyItem(szTID, callback);
                    }
                });
            }
        }
    }

    public void GetRemainTransaction(final NFreeIAPBase.DelegateGetRemainTransaction callback) {
        if (callback != null) {
            if (mCurrentIAP == null) {
                // An empty list rather than null, so callers can iterate the result without a null
                // check.
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreePurchaseItem>());
                return;
            }

            NFreeSession.GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentIAP.GetRemainTransaction(callback);
                }
            });
        }
    }

    public void GetSkuList(final NFreeIAPBase.DelegateGetSkuList callback) {
        if (callback != null) {
            if (mCurrentIAP == null) {
                callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreeSkuItem>());
                return;
            }

            NFreeSession.GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentIAP.GetSkuList(callback);
                }
            });
        }
    }

    // ========================================================================
    // Callback Functions
    // ========================================================================
    public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentIAP == null) { return false; }
        // Activity results reach the backend only after it reports itself initialized; until then
        // they are dropped.
        if (!mCurrentIAP.IsInitialized()) { return false; }

        mCurrentIAP.OnActivityResult(requestCode, resultCode, data);
        return false;
    }

    // ========================================================================
    // Getter / Setter
    // ========================================================================
    public static NFreeIAP GetInstance() {
        // The JVM initializes the holder class on first access, so Instance is created once, on
        // the first GetInstance call.
        return NFreeIAPHolder.Instance;
    }

    private static class NFreeIAPHolder {
        static final NFreeIAP Instance = new NFreeIAP();
    }
}
