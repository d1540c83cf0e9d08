/*
 * Defines the contract each store backend fulfills for NFreeIAP: creation with an activity and
 * public key, release, buying, consuming, verifying, listing pending purchases and SKUs, and
 * handling activity results. Each asynchronous operation has its own one-method callback interface
 * carrying an NFreeResult and, where relevant, an item or list. The shared mInitialized flag tells
 * NFreeIAP whether activity results may be forwarded.
 */
package com.garnonex.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.garnonex.sdk.NFreeResult;

import java.util.List;

public abstract class NFreeIAPBase {
    /**
     * Starts false and can change only through subclasses or this package; while it is false,
     * NFreeIAP drops activity results.
     */
    protected boolean mInitialized = false;

    public boolean IsInitialized() { return mInitialized; }

    // ========================================================================
    // Functions
    // ========================================================================
    /**** 인앱을 초기화한다 ****/
    public interface DelegateCreateIAP {
        void onCallback(NFreeResult eResult);
    }
    /**
     * NFreeIAP passes the session activity here and forwards the caller's callback unchanged,
     * which may be null.
     */
    abstract public void CreateIAP(Activity activity, String szPublicKey, final NFreeIAPBase.DelegateCreateIAP callback);

    /**** 인앱 자원을 해제한다 ****/
    abstract public void Release();

    /**** 아이템 구매 ****/
    public interface DelegateBuyItem {
        /**
         * kItem may be null, since NFreeIAP passes null together with IAP_NOT_INITIALIZED.
         */
        void onCallback(NFreeResult eResult, NFreePurchaseItem kItem);
    }
    abstract public void BuyItem(String szProductKey, final NFreeIAPBase.DelegateBuyItem callback);
    abstract public void BuyItemWithTID(String szProductKey, String szTID, final NFreeIAPBase.DelegateBuyItem callback);

    /**** 상품을 소비 처리한다 ****/
    public interface DelegateConsumeItem {
        void onCallback(NFreeResult eResult);
    }
    abstract public void ConsumeItem(String szTID, boolean bReportToServer, final NFreeIAPBase.DelegateConsumeItem callback);

    /**** 구매한 상품의 정보와 상태를 가져온다 ****/
    public interface DelegateVerifyItem {
        void onCallback(NFreeResult eResult, NFreePurchaseItem kItem);
    }
    abstract public void VerifyItem(String szTID, final NFreeIAPBase.DelegateVerifyItem callback);

    /**** 미 처리된 구매내역들을 가져온다 ****/
    public interface DelegateGetRemainTransaction {
        /**
         * NFreeIAP passes an empty list, not null, when no backend exists.
         */
        void onCallback(NFreeResult eResult, List<NFreePurchaseItem> kRemainItems);
    }
    abstract public void GetRemainTransaction(final NFreeIAPBase.DelegateGetRemainTransaction callback);

    /**** 아이템 정보를 가져온다 ****/
    public interface DelegateGetSkuList {
        /**
         * As with pending transactions, an empty list comes with IAP_NOT_INITIALIZED.
         */
        void onCallback(NFreeResult eResult, List<NFreeSkuItem> kSkuList);
    }
    abstract public void GetSkuList(final NFreeIAPBase.DelegateGetSkuList callback);


    // ========================================================================
    // Callback Functions
    // ========================================================================
    /**** inapp billing에서 받은 callback message를 처리한다 ****/
    abstract public boolean OnActivityResult(int requestCode, int resultCode, Intent data);

    /**** 'StatusIAP' 결과 ****/
    public interface DelegateStatusIAP {
        /**
         * Receives the HTTP result of the status request, or NOT_INITIALIZED when no session
         * exists.
         */
        void onCallback(NFreeResult eResult);
    }
}
