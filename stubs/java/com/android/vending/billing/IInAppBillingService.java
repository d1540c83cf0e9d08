/*
 * Stand-in for Google's in-app billing service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService that the Play Store and Cafe Bazaar apps serve,
 * API version 3). Google ships it only as an .aidl file and no package registry serves it, so this
 * small hand-written interface replaces it with just the calls com.garnonex.sdk.utils.iap.IabHelper
 * makes. It carries no IPC marshalling: the Stub only works for a service living in the same
 * process (a test or example binds one for the store's intent), which is all the build needs.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** Returns 0 when the store supports in-app billing of that type at that API version. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST". */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and, on success, the PendingIntent "BUY_INTENT". */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/**
	 * The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
	 * "INAPP_DATA_SIGNATURE_LIST" and, when more pages follow, "INAPP_CONTINUATION_TOKEN".
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Returns the response code of consuming the purchase with that token. */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Base of an in-process billing service. The binder handed to onServiceConnected is the
	 * service itself, so asInterface gives it back without any proxy.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind the binder, or null when there is none or it lives in another
		 * process (this stand-in has no proxy for that).
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface kLocal = obj.queryLocalInterface(DESCRIPTOR);
			if (kLocal instanceof IInAppBillingService) {
				return (IInAppBillingService) kLocal;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
