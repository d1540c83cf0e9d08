package com.garnonex.sdk.utils.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.garnonex.sdk.utils.NFreeLog;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of a store's in-app billing service (billing API version 3, item type "inapp"): binds
 * the store's service, asks for SKU details, owned purchases and buy intents, consumes, and checks
 * every purchase's signature (SHA1withRSA over the purchase JSON) against the base64 X.509 RSA
 * public key given at construction. A purchase whose signature does not check out is answered
 * IABHELPER_VERIFICATION_FAILED and is never handed out.
 *
 * Listeners are called on the main thread. Store response codes (0 and up) are passed through
 * unchanged; the negative codes are the helper's own.
 */
public class IabHelper {
	// Store response codes
	public static final int BILLING_RESPONSE_RESULT_OK					= 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED		= 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE	= 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED	= 7;

	// The helper's own codes
	public static final int IABHELPER_BAD_RESPONSE					= -1002;
	public static final int IABHELPER_VERIFICATION_FAILED			= -1003;
	public static final int IABHELPER_USER_CANCELLED				= -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE		= -1006;
	public static final int IABHELPER_UNKNOWN_ERROR					= -1008;

	private static final int	API_VERSION			= 3;
	private static final String	ITEM_TYPE_INAPP		= "inapp";
	private static final int	SKU_DETAILS_BATCH	= 20;	// the most ids one getSkuDetails call takes

	private static final String	GOOGLE_PLAY_PACKAGE		= "com.android.vending";
	private static final String	GOOGLE_PLAY_BIND_ACTION	= "com.android.vending.billing.InAppBillingService.BIND";

	// Keys of the service's bundles and of the purchase screen's result
	private static final String	RESPONSE_CODE				= "RESPONSE_CODE";
	private static final String	BUY_INTENT					= "BUY_INTENT";
	private static final String	INAPP_PURCHASE_DATA			= "INAPP_PURCHASE_DATA";
	private static final String	INAPP_DATA_SIGNATURE		= "INAPP_DATA_SIGNATURE";
	private static final String	INAPP_PURCHASE_ITEM_LIST	= "INAPP_PURCHASE_ITEM_LIST";
	private static final String	INAPP_PURCHASE_DATA_LIST	= "INAPP_PURCHASE_DATA_LIST";
	private static final String	INAPP_DATA_SIGNATURE_LIST	= "INAPP_DATA_SIGNATURE_LIST";
	private static final String	INAPP_CONTINUATION_TOKEN	= "INAPP_CONTINUATION_TOKEN";
	private static final String	ITEM_ID_LIST				= "ITEM_ID_LIST";
	private static final String	DETAILS_LIST				= "DETAILS_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		/** info is null unless the result is a success. */
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context	mContext;
	private final String	mPublicKeyBase64;
	private final Handler	mMainHandler	= new Handler(Looper.getMainLooper());
	private boolean			mDebugLog		= false;

	private volatile IInAppBillingService	mService	= null;
	private volatile boolean				mSetupDone	= false;

	// The purchase screen that is waiting for its result
	private OnIabPurchaseFinishedListener	mPurchaseListener		= null;

	/**
	 * szPublicKeyBase64 is the store's base64 X.509 RSA public key for the game; every purchase
	 * is checked against it.
	 */
	public IabHelper(Context kContext, String szPublicKeyBase64) {
		Context kAppContext = kContext.getApplicationContext();
		mContext		= (kAppContext != null) ? kAppContext : kContext;
		mPublicKeyBase64	= szPublicKeyBase64;
	}

	public void enableDebugLogging(boolean bEnable) {
		mDebugLog = bEnable;
	}

	/** Sets up with Google Play's billing service. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		startSetup(GOOGLE_PLAY_PACKAGE, GOOGLE_PLAY_BIND_ACTION, listener);
	}

	/**
	 * Binds the billing service that the store app szStorePackage serves for szBindAction and
	 * checks that it supports "inapp" billing at API version 3. The listener is told once, on the
	 * main thread, also when the store is missing.
	 */
	public void startSetup(String szStorePackage, String szBindAction, final OnIabSetupFinishedListener listener) {
		logDebug("Binding " + szBindAction + " of " + szStorePackage);

		ServiceConnection kServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);

				IabResult kResult = checkBillingSupported();
				logDebug("Setup finished: " + kResult);
				if (listener != null) {
					listener.onIabSetupFinished(kResult);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};

		Intent kIntent = new Intent(szBindAction);
		kIntent.setPackage(szStorePackage);

		boolean bBound = mContext.bindService(kIntent, kServiceConn, Context.BIND_AUTO_CREATE);
		if (!bBound && listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"No billing service for " + szBindAction + " in " + szStorePackage + " (store not installed?)"));
		}
	}

	private IabResult checkBillingSupported() {
		IInAppBillingService kService = mService;
		if (kService == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service answered the bind.");
		}

		try {
			int nResponse = kService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(nResponse, "In-app billing version 3 is not supported.");
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "RemoteException while checking billing support.");
		}

		mSetupDone = true;
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
	}

	/**
	 * Asks the store for a buy intent of szSku with szExtraData as the developer payload (it comes
	 * back as the purchase's TID) and starts the store's purchase screen for a result with
	 * nRequestCode. The activity has to pass that result to handleActivityResult. Failures before
	 * the screen opens are told to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String szSku, int nRequestCode, OnIabPurchaseFinishedListener listener, String szExtraData) {
		IInAppBillingService kService = mService;
		if (!mSetupDone || kService == null) {
			answerPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up or its service is disconnected."));
			return;
		}

		try {
			logDebug("Buy intent for " + szSku + ", payload " + szExtraData);
			Bundle kBuyIntentBundle = kService.getBuyIntent(API_VERSION, mContext.getPackageName(), szSku, ITEM_TYPE_INAPP, szExtraData);

			int nResponse = getResponseCode(kBuyIntentBundle);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				answerPurchase(listener, new IabResult(nResponse, "Unable to buy item " + szSku + "."));
				return;
			}

			PendingIntent kPendingIntent = kBuyIntentBundle.getParcelable(BUY_INTENT);
			if (kPendingIntent == null) {
				answerPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "The store gave no buy intent for " + szSku + "."));
				return;
			}

			mPurchaseListener		= listener;
			act.startIntentSenderForResult(kPendingIntent.getIntentSender(), nRequestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			answerPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "Failed to start the purchase screen."));
		} catch (RemoteException e) {
			answerPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "RemoteException while asking for a buy intent."));
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false when no purchase is pending. A purchase is
	 * handed to the listener only with response 0 and a signature that checks out against the
	 * public key.
	 */
	public boolean handleActivityResult(int nRequestCode, int nResultCode, Intent kData) {
		if (mPurchaseListener == null) {
			return false;
		}

		OnIabPurchaseFinishedListener kListener = mPurchaseListener;
		mPurchaseListener = null;

		if (nResultCode == Activity.RESULT_CANCELED) {
			answerPurchase(kListener, new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."));
			return true;
		}

		if (nResultCode != Activity.RESULT_OK) {
			answerPurchase(kListener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + nResultCode + "."));
			return true;
		}

		if (kData == null) {
			answerPurchase(kListener, new IabResult(IABHELPER_BAD_RESPONSE, "The purchase result carries no data."));
			return true;
		}

		int nResponse = getResponseCode(kData.getExtras());
		if (nResponse != BILLING_RESPONSE_RESULT_OK) {
			answerPurchase(kListener, new IabResult(nResponse, "Purchase failed."));
			return true;
		}

		String szPurchaseData	= kData.getStringExtra(INAPP_PURCHASE_DATA);
		String szSignature		= kData.getStringExtra(INAPP_DATA_SIGNATURE);
		if (szPurchaseData == null || szSignature == null) {
			answerPurchase(kListener, new IabResult(IABHELPER_BAD_RESPONSE, "The purchase result lacks purchase data or signature."));
			return true;
		}

		if (!verifyPurchase(szPurchaseData, szSignature)) {
			logDebug("Signature check failed for " + szPurchaseData);
			answerPurchase(kListener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."));
			return true;
		}

		Purchase kPurchase;
		try {
			kPurchase = new Purchase(ITEM_TYPE_INAPP, szPurchaseData, szSignature);
		} catch (JSONException e) {
			answerPurchase(kListener, new IabResult(IABHELPER_BAD_RESPONSE, "Malformed purchase data."));
			return true;
		}

		logDebug("Purchase successful: " + kPurchase);
		kListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), kPurchase);
		return true;
	}

	private void answerPurchase(OnIabPurchaseFinishedListener listener, IabResult kResult) {
		logDebug("Purchase finished: " + kResult);
		if (listener != null) {
			listener.onIabPurchaseFinished(kResult, null);
		}
	}

	/**
	 * Reads the owned "inapp" purchases (each signature checked; a failed one is left out and
	 * makes the result IABHELPER_VERIFICATION_FAILED) and, when bQuerySkuDetails is set, the
	 * details of kMoreSkus. Runs on a worker thread and answers on the main thread.
	 */
	public void queryInventoryAsync(final boolean bQuerySkuDetails, List<String> kMoreSkus, final QueryInventoryFinishedListener listener) {
		final List<String> kSkus = new ArrayList<String>(kMoreSkus);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory kInventory = new Inventory();
				final IabResult kResult = queryInventory(kInventory, bQuerySkuDetails, kSkus);
				logDebug("Inventory query finished: " + kResult);

				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryInventoryFinished(kResult, kInventory);
						}
					}
				});
			}
		}, "IabHelper-queryInventory").start();
	}

	private IabResult queryInventory(Inventory kInventory, boolean bQuerySkuDetails, List<String> kSkus) {
		IInAppBillingService kService = mService;
		if (!mSetupDone || kService == null) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up or its service is disconnected.");
		}

		try {
			int nResponse = queryPurchases(kService, kInventory);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(nResponse, "Error refreshing inventory (owned purchases).");
			}

			if (bQuerySkuDetails) {
				nResponse = querySkuDetails(kService, kInventory, kSkus);
				if (nResponse != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(nResponse, "Error refreshing inventory (SKU details).");
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "RemoteException while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Malformed JSON while refreshing inventory.");
		}

		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private int queryPurchases(IInAppBillingService kService, Inventory kInventory) throws RemoteException, JSONException {
		boolean bVerificationFailed = false;
		String szContinuationToken = null;

		do {
			Bundle kOwned = kService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, szContinuationToken);

			int nResponse = getResponseCode(kOwned);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				return nResponse;
			}

			ArrayList<String> kItems		= kOwned.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
			ArrayList<String> kDataList		= kOwned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> kSignatures	= kOwned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
			if (kItems == null || kDataList == null || kSignatures == null
					|| kItems.size() != kDataList.size() || kDataList.size() != kSignatures.size()) {
				return IABHELPER_BAD_RESPONSE;
			}

			for (int i = 0; i < kDataList.size(); ++i) {
				String szPurchaseData	= kDataList.get(i);
				String szSignature		= kSignatures.get(i);

				if (verifyPurchase(szPurchaseData, szSignature)) {
					kInventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, szPurchaseData, szSignature));
				} else {
					logDebug("Signature check failed for owned " + kItems.get(i));
					bVerificationFailed = true;
				}
			}

			szContinuationToken = kOwned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(szContinuationToken));

		return bVerificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService kService, Inventory kInventory, List<String> kSkus) throws RemoteException, JSONException {
		for (int nStart = 0; nStart < kSkus.size(); nStart += SKU_DETAILS_BATCH) {
			ArrayList<String> kBatch = new ArrayList<String>(kSkus.subList(nStart, Math.min(nStart + SKU_DETAILS_BATCH, kSkus.size())));

			Bundle kQuery = new Bundle();
			kQuery.putStringArrayList(ITEM_ID_LIST, kBatch);
			Bundle kDetails = kService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, kQuery);

			int nResponse = getResponseCode(kDetails);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				return nResponse;
			}

			ArrayList<String> kDetailsList = kDetails.getStringArrayList(DETAILS_LIST);
			if (kDetailsList == null) {
				return IABHELPER_BAD_RESPONSE;
			}

			for (String szJson : kDetailsList) {
				kInventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, szJson));
			}
		}

		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Consumes the purchase by its token on a worker thread and answers on the main thread with
	 * the store's response code.
	 */
	public void consumeAsync(final Purchase kPurchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabResult kResult = consume(kPurchase);
				logDebug("Consume finished: " + kResult);

				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onConsumeFinished(kPurchase, kResult);
						}
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	private IabResult consume(Purchase kPurchase) {
		IInAppBillingService kService = mService;
		if (!mSetupDone || kService == null) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up or its service is disconnected.");
		}

		String szToken = kPurchase.getToken();
		if (TextUtils.isEmpty(szToken)) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "The purchase of " + kPurchase.getSku() + " has no token.");
		}

		try {
			int nResponse = kService.consumePurchase(API_VERSION, mContext.getPackageName(), szToken);
			if (nResponse != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(nResponse, "Error consuming " + kPurchase.getSku() + ".");
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "RemoteException while consuming " + kPurchase.getSku() + ".");
		}

		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + kPurchase.getSku() + ".");
	}

	/**
	 * The bundle's RESPONSE_CODE, an Integer. The store leaves it out on success; a missing
	 * bundle or a value of another type is a bad response.
	 */
	private static int getResponseCode(Bundle kBundle) {
		if (kBundle == null) {
			return IABHELPER_BAD_RESPONSE;
		}

		Object kCode = kBundle.get(RESPONSE_CODE);
		if (kCode == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (kCode instanceof Integer) {
			return ((Integer) kCode).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * True only when szSignature (base64) is a valid SHA1withRSA signature of szSignedData by the
	 * public key. Any missing piece or malformed key or signature gives false.
	 */
	private boolean verifyPurchase(String szSignedData, String szSignature) {
		if (TextUtils.isEmpty(mPublicKeyBase64) || TextUtils.isEmpty(szSignedData) || TextUtils.isEmpty(szSignature)) {
			return false;
		}

		try {
			byte[] kKeyBytes = Base64.decode(mPublicKeyBase64, Base64.DEFAULT);
			PublicKey kKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(kKeyBytes));

			Signature kVerifier = Signature.getInstance("SHA1withRSA");
			kVerifier.initVerify(kKey);
			kVerifier.update(szSignedData.getBytes("UTF-8"));
			return kVerifier.verify(Base64.decode(szSignature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	private void logDebug(String szMessage) {
		if (mDebugLog) {
			NFreeLog.d("IabHelper", szMessage);
		}
	}
}
