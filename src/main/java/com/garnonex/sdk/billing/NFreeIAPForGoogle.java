/*
 * Joins a Google Play billing helper and the game's API server into one purchase flow keyed by
 * product keys. CreateIAP binds the billing service and sets up the helper. Once setup succeeds,
 * GetSkuList fetches the key-to-store-code map from the server and queries the store inventory,
 * filling mSkuItems and mInventory, which later calls read. Buying first registers a transaction
 * with the server for a TID, then launches the store flow, and on store success reports the
 * purchase back. Consuming and verifying look the purchase up by TID in the cached inventory.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFreeIAPForGoogle extends NFreeIAPBase
{	
	/**
	 * Request code handed to the purchase flow; OnActivityResult only forwards results carrying
	 * this code to the helper.
	 */
	private final int REQUEST_CODE = 201701118;	
	private final boolean USE_DEBUGLOG = false;	

	private IabHelper mHelper;
	/**
	 * Activity used both to bind the billing service and to launch purchase flows; set in
	 * CreateIAP.
	 */
	private Activity mActivity = null;
	
	/**
	 * Pending callbacks, one slot per operation. Each is stored right before its asynchronous
	 * helper call and cleared after firing, so a second overlapping request of the same kind
	 * overwrites the first.
	 */
	private NFreeIAPBase.DelegateGetSkuList mCallbackGetSkuList = null;
	private NFreeIAPBase.DelegateBuyItem mCallbackBuyItem = null;
	private NFreeIAPBase.DelegateConsumeItem mCallbackConsumeItem = null;

    public NFreeIAPForGoogle()
    {
    	mInventory = null;
    }
    
    /**
     * Store inventory from the last successful query. It is null until GetSkuList's query
     * completes, so lookups by TID return null until then.
     */
    private Inventory mInventory = null;
    /**
     * Maps the server's product key to the store product ID (StoreCode); rebuilt from the server
     * list on each GetSkuList.
     */
    private Map<String, String> mSkuItems = new HashMap<String, String>();
    
    @Override
	public void CreateIAP(Activity kActivity, String szPubKey, final NFreeIAPBase.DelegateCreateIAP callback)
    {
    	// The flag is set before setup finishes, so a repeat call succeeds at once even if the
    	// first setup is still running or has failed.
    	if (mInitialized)
    	{
			if (callback != null)
				callback.onCallback(NFreeResult.SUCCESS);
    		
    		return;
    	}

    	// Set before setup so that the GetSkuList call in the setup callback passes its own
    	// initialization check.
    	mInitialized = true;
    	
    	mActivity = kActivity;
    	// Binds the billing service directly; this connection only fills mService, which Release
    	// uses to decide whether to unbind.
    	Intent kIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	kIntent.setPackage("com.android.vending");
    	mActivity.bindService(kIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    	
		NFreeLog.i("NFreeSDK", "CreateIAP for Google Key => " + szPubKey);
		
		mHelper = new IabHelper(mActivity, szPubKey);
		mHelper.enableDebugLogging(USE_DEBUGLOG);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					// On setup success the caller is answered only after the SKU list and
					// inventory load, with GetSkuList's result.
					GetSkuList(new NFreeIAPBase.DelegateGetSkuList()
					{
						@Override
						public void onCallback(NFreeResult eResult, List<NFreeSkuItem> kSkuList)
						{
							if (callback != null)
								callback.onCallback(eResult);
						}
					});
				}
				else
				{
					NFreeLog.e("NFreeSDK", "NFreeIAPForGoogle Failed to initialize : " + result.getMessage());
					
					if (callback != null)
						callback.onCallback(NFreeResult.IAP_ERROR_UNKNOWN);						
				}
			}
		});
    }
	
	@Override
	public void Release()
	{
		// mService is non-null only between onServiceConnected and onServiceDisconnected, so
		// unbinding happens only while connected.
		if (mService != null)
		{
    		if (mActivity != null && mServiceConn != null)
    			mActivity.unbindService(mServiceConn);
		}
	}
	
	/**
	 * IAP setup is checked before the session, so when both are missing the caller sees
	 * IAP_NOT_INITIALIZED.
	 */
	NFreeResult CheckLoginAndInitialized()
	{
		if (!mInitialized)
			return NFreeResult.IAP_NOT_INITIALIZED;
		
        if (!NFreeSession.IsCreated())
        	return NFreeResult.NOT_INITIALIZED;
        
        return NFreeResult.SUCCESS;
	}
	
    /**
     * Reverse lookup from store product ID to product key by linear scan. It returns the first
     * matching key in hash order, or an empty string when nothing matches.
     */
    String GetProductKeyByCode(String szCode)
    {
    	if (mSkuItems != null)
    	{
    		Iterator<String> it = mSkuItems.keySet().iterator();
    	    while (it.hasNext())
    	    {
    	        String key = it.next();
    	        if (mSkuItems.get(key).compareTo(szCode) == 0)
    	        	return key;
    	    }
    	}

    	return "";
    }

	/**
	 * Registers the purchase with the server (inapp/register) to get a TID, then launches the
	 * store flow with it; the final result arrives later through mPurchaseFinishedListener.
	 */
	@Override
	public void BuyItem(final String szProductKey, final DelegateBuyItem callback)
	{       
		NFreeLog.d("NFreeSDK", "BuyItem Key => " + szProductKey);
		
		NFreeResult eResult = CheckLoginAndInitialized();
		if (eResult != NFreeResult.SUCCESS)
		{
			if (callback != null)
				callback.onCallback(eResult, null);
			
			return;
		}
		
		// Only keys loaded by GetSkuList are accepted, so buying before the SKU list loads yields
		// IAP_NOT_EXIST_ITEM.
		if (!mSkuItems.containsKey(szProductKey))
		{
			if (callback != null)
				callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
			
			return;
		}

		final String szProductID = mSkuItems.get(szProductKey);
		NFreeLog.d("NFreeSDK", "BuyItem Key[" + szProductKey + "] ID[" + szProductID + "]");
		
		String[] params =
		{
			NFreeConfig.GetAPIServer() + "inapp/register",
			"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
			"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
			"ProductID&" + szProductID
		};
                
		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
		{
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer)
			{
				if (eResult != NFreeResult.SUCCESS)
				{
					callback.onCallback(eResult, null);
					return;
				}

				String szTID;
				try
				{
					// The response must be a JSON object with a string TID. A missing field or an
					// unparsable body reports JSON_PARSING_FAIL, and no store flow starts.
					JSONObject jObj = new JSONObject(szBuffer);
					szTID = jObj.getString("TID");
				}
				catch (Exception e)
				{
					callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
					return;
				}
				
				// Stored only once a TID is obtained, so earlier failures answer through the local
				// callback and leave any pending one untouched.
				mCallbackBuyItem = callback;
				
				mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, szTID);
				
				NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + szTID);
				
			}	
		});
    }
    
    /**
     * Like BuyItem, but skips server registration and uses the caller's TID directly.
     */
    @Override
	public void BuyItemWithTID(final String szProductKey, final String szTID, final NFreeIAPBase.DelegateBuyItem callback)
	{
		NFreeResult eResult = CheckLoginAndInitialized();
		if (eResult != NFreeResult.SUCCESS)
		{
			if (callback != null)
				callback.onCallback(eResult, null);
			
			return;
		}
		
		if (!mSkuItems.containsKey(szProductKey))
		{
			if (callback != null)
				callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
			
			return;
		}

		final String szProductID = mSkuItems.get(szProductKey);
		
		mCallbackBuyItem = callback;
		
		mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, szTID);
		
		NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + szTID);
    }
	
    /**
     * Consumes a purchase found by TID in the cached inventory. With bReportToServer, the server
     * is told first via inapp/consume.
     */
    @Override
	public void ConsumeItem(final String szTID, boolean bReportToServer, final NFreeIAPBase.DelegateConsumeItem callback)
	{
    	NFreeResult eResult = CheckLoginAndInitialized();
    	if (eResult != NFreeResult.SUCCESS)
		{
			if (callback != null)
				callback.onCallback(eResult);
			
			return;
		}
    	
    	final Purchase kPurchase = GetPurchaseByTID(szTID);
    	if (kPurchase == null)
    	{
    		if (callback != null)
    			callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE);
    		
    		return;
    	}
    	
    	// Stored before the server request, so the consume listener answers this caller when the
    	// helper finishes.
    	mCallbackConsumeItem = callback;
    	
    	if (bReportToServer == true)
    	{		
    		String[] params =
					{
    					NFreeConfig.GetAPIServer() + "inapp/consume",
						"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
						"TID&" + kPurchase.getTID()
					};

    		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
    		{
    			@Override
    			public void onHttpResult(NFreeResult eResult, String szBuffer)
    			{
    				// Server success or an already-consumed answer both go on to the store
    				// consume. Any other result goes straight to the caller, and nothing is
    				// consumed in the store.
    				if (eResult == NFreeResult.SUCCESS ||
    					eResult == NFreeResult.API_IAP_ALREADY_CONSUME)
    				{
    					mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
    				}
    				else
    					callback.onCallback(eResult);
    			}	
    		});	
    	}
    	else
    	{
    		mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
    	}
    }
	
    /**
     * Looks the purchase up by TID and asks the server (inapp/verify) about it. The server's
     * result is passed through unchanged, with the purchase item built before the request.
     */
    @Override
	public void VerifyItem(final String szTID, final NFreeIAPBase.DelegateVerifyItem callback)
	{		
    	NFreeResult eResult = CheckLoginAndInitialized();
    	if (eResult != NFreeResult.SUCCESS)
		{
			if (callback != null)
				callback.onCallback(eResult, null);
			
			return;
		}
    	
    	final Purchase kPurchase = GetPurchaseByTID(szTID);
    	if (kPurchase == null)
    	{
    		if (callback != null)
    			callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE, null);
    		
    		return;
    	}

    	final NFreePurchaseItem kPurchaseItem = new NFreePurchaseItem(kPurchase);
    			
    	String[] params =
    	{
    		NFreeConfig.GetAPIServer() + "inapp/verify",
			"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
			"TID&" + kPurchase.getTID()
    	};

		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
		{
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer)
			{
				NFreeLog.d("NFreeSDK", "ReqVerifyItem Result => Result[" + eResult +"]");
	
				if (callback != null)
					callback.onCallback((eResult), kPurchaseItem);
			}
		});	
	}
    
    /**
     * Maps the helper's response code to an NFreeResult; codes not listed stay UNKNOWN, and only
     * SUCCESS leads to the server report.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
			NFreeLog.d("NFreeSDK", "Purchase finished: " + result + ", purchase: " + info);
			
    		NFreeResult eResult = NFreeResult.UNKNOWN;

    		NFreePurchaseItem pkItem = null;
			if (info != null)
			{
				// Adds the new purchase to the cached inventory so ConsumeItem and VerifyItem can
				// find it by TID.
				mInventory.addPurchase(info);
				
				pkItem = new NFreePurchaseItem(info);
			}
			
			final NFreePurchaseItem pkFinalItem = pkItem;
			
			if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK)
			{
				eResult = NFreeResult.SUCCESS;
			}
			else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
			{
				eResult = NFreeResult.USER_CANCELED;	
			}
			else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			{
				eResult = NFreeResult.IAP_NEED_TO_CONSUME;
			}
			else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
			{
				eResult = NFreeResult.USER_CANCELED;	
			}
			else if (result.getResponse() == -1006)
			{
				eResult = NFreeResult.IAP_ERROR_UNKNOWN;	
			}
			else if (result.getResponse() == -1008)
			{
				eResult = NFreeResult.IAP_ERROR_UNKNOWN;	
			}
			else if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED)
			{
				eResult = NFreeResult.IAP_FAILED_VERIFY;	
			}
			else if (result.getResponse() == IabHelper.IABHELPER_BAD_RESPONSE)
			{
				eResult = NFreeResult.IAP_BAD_RESPONSE;	
			}
			
			// On store success the purchase is reported via inapp/buy, and the caller receives the
			// server's result rather than the store's.
			if (eResult == NFreeResult.SUCCESS)
			{
				String[] params =
				{
					NFreeConfig.GetAPIServer() + "inapp/buy",
					"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
					"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
					"TID&" + pkItem.GetTID(),
					"ProductID&" + pkItem.GetProductID(),
					"Token&" + pkItem.GetToken()
				};

				HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
				{
					@Override
					public void onHttpResult(NFreeResult eResult, String szBuffer)
					{
						if (mCallbackBuyItem != null)
							mCallbackBuyItem.onCallback(eResult, pkFinalItem);
						
						// Cleared after firing, so a later purchase result with no new BuyItem
						// call reaches no caller.
						mCallbackBuyItem = null;
					}	
				});	
			}
			else
			{
				if (mCallbackBuyItem != null)
					mCallbackBuyItem.onCallback(eResult, pkFinalItem);
				
				mCallbackBuyItem = null;
			}
        }        
    };
    
    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
        	NFreeLog.d("NFreeSDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
    		// Reports SUCCESS whatever the helper's result was. It then drops the SKU from the
    		// cached inventory, so GetRemainTransaction no longer lists it.
    		if (mCallbackConsumeItem != null)
    		{
    			mCallbackConsumeItem.onCallback(NFreeResult.SUCCESS);
    			
    			mCallbackConsumeItem = null;
    		}
    		
        	if (mInventory != null)
        		mInventory.erasePurchase(purchase.getSku());
        }  
    };    
    
    /**
     * Both lookups return null until an inventory query has succeeded.
     */
    Purchase GetPurchaseByTID(String szTID)
    {
    	return (mInventory == null) ? null : mInventory.getPurchaseByTID(szTID);
    }
    
    Purchase GetPurchaseByProductID(String szProductID)
    {
    	return (mInventory == null) ? null : mInventory.getPurchase(szProductID);
    }
    
	/**
	 * Lists owned one-time ("inapp") purchases still in the cached inventory, registers each with
	 * the server via inapp/buy, then returns the whole list.
	 */
	public void GetRemainTransaction(final NFreeIAPBase.DelegateGetRemainTransaction callback)
	{		
		if (callback == null)
			return;

		if (!mInitialized || mInventory == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreePurchaseItem>());
			return;
		}
		
		final List<NFreePurchaseItem> kList = new ArrayList<NFreePurchaseItem>();
		
    	List<String> kPurchaseKeys = mInventory.getAllOwnedSkus("inapp");
        for (int i = 0; i < kPurchaseKeys.size(); ++i)
        {
        	Purchase kPurchase = mInventory.getPurchase(kPurchaseKeys.get(i));
        	if (kPurchase != null)
        	{
				NFreePurchaseItem kPurchaseItem = new NFreePurchaseItem(kPurchase);
				kList.add(kPurchaseItem);
	        }	        
        }
        
        // With no owned purchases, the empty list is returned at once without any server call.
        if (kList.isEmpty())
        {
        	if (callback != null)
    			callback.onCallback(NFreeResult.SUCCESS, kList);
        }
        else
        {
        	//transactionID 등록
        	mRemainTransactionIndex = 0;
	        CallbackRemainTransactionAfterRegisterBuy(kList, callback);    
        }
	}
	
	/**
	 * Position in the list for the chain below; this state is shared across calls and reset to 0
	 * by GetRemainTransaction.
	 */
	private int mRemainTransactionIndex = 0;
	/**
	 * Sends one inapp/buy request at a time and advances on every reply whatever its result. For
	 * three items, requests go out for indices 0, 1 and 2, and at index 3 the caller gets SUCCESS
	 * with all three.
	 */
	void CallbackRemainTransactionAfterRegisterBuy(final List<NFreePurchaseItem> kList, final NFreeIAPBase.DelegateGetRemainTransaction callback)
	{
        if (mRemainTransactionIndex >= kList.size())
		{					
    		if (callback != null)
    			callback.onCallback(NFreeResult.SUCCESS, kList);
		}
        else
        {
        	final NFreePurchaseItem pkItem = kList.get(mRemainTransactionIndex);
        	
			String[] params =
			{
				NFreeConfig.GetAPIServer() + "inapp/buy",
				"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
				"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
				"TID&" + pkItem.GetTID(),
				"ProductID&" + pkItem.GetProductID(),
				"Token&" + pkItem.GetToken()
			};

			HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
			{
				@Override
				public void onHttpResult(NFreeResult eResult, String szBuffer)
				{
					++mRemainTransactionIndex;
					CallbackRemainTransactionAfterRegisterBuy(kList, callback);
				}	
			});	
        }	
	}
	
    /**
     * Fetches the product list from the server (inapp/skulist), rebuilds mSkuItems, then queries
     * the store inventory for those store codes; mGotInventoryListener answers the caller.
     */
    @Override
	public void GetSkuList(final NFreeIAPBase.DelegateGetSkuList callback)
	{
		if (callback == null)
			return;

		if (!mInitialized)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreeSkuItem>());
			return;
		}

		String[] params =
		{
			NFreeConfig.GetAPIServer() + "inapp/skulist",
			"StoreType&" + NFreeIAPStoreType.GooglePlay.get()
		};

		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult()
		{
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer)
			{
				NFreeLog.d("NFreeSDK", "ReqGetSkuList Result => Result[" + eResult + "]");

				if (eResult != NFreeResult.SUCCESS)
				{
					if (callback != null)
						callback.onCallback(eResult, new ArrayList<NFreeSkuItem>());
					
					return;
				}

				try
				{
					JSONObject jObject = new JSONObject(szBuffer);
					
					// SkuList is read as a string and parsed again as a JSON array.
					JSONArray jArray = new JSONArray(jObject.getString("SkuList"));

					// Cleared only after SkuList parses, so a malformed response keeps the old
					// map, while an error inside the loop leaves it partly filled.
					mSkuItems.clear();
					
					List<String> kSkus = new ArrayList<String>();
					for (int i = 0; i < jArray.length(); ++i)
					{
						JSONObject jSku = jArray.getJSONObject(i);
						// Entries without Key are skipped. An entry with Key but no StoreCode
						// throws, and the whole call reports JSON_PARSING_FAIL.
						if (jSku.has("Key") == true)
						{
							String szProductKey = jSku.getString("Key");
							String szProductID = jSku.getString("StoreCode");
							
							NFreeLog.d("NFreeSDK", "Google SkuItem Key[" + szProductKey + "] StoreCode[" + szProductID + "]");
							
							kSkus.add(szProductID);
							mSkuItems.put(szProductKey, szProductID);
						}
					}

					NFreeLog.d("NFreeSDK", "Google GetSkuList Success Count => " + kSkus.size());
					
					mCallbackGetSkuList = callback;
					
					// Passing true asks the helper to fetch SKU details for kSkus as well as owned
					// purchases.
					mHelper.queryInventoryAsync(true, kSkus, mGotInventoryListener);
					
				}
				catch (Exception e)
				{
					if (callback != null)
						callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
				}	
			}
		});	
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			// A failed query reports IAP_ERROR_CONSUME with an empty list and keeps the previous
			// inventory.
			if (result.isFailure())
			{
				NFreeLog.d("NFreeSDK", "Failed to query inventory: " + result);
				
				if (mCallbackGetSkuList != null)
				{
					mCallbackGetSkuList.onCallback(NFreeResult.IAP_ERROR_CONSUME, new ArrayList<NFreeSkuItem>());
					mCallbackGetSkuList = null;
				}
				return;
			}
			
			// Cached even when no callback is waiting.
			mInventory = inventory;
			
			if (mCallbackGetSkuList != null)
			{
				List<NFreeSkuItem> kList = new ArrayList<NFreeSkuItem>();
								
				List<String> kSkuKeys = mInventory.getSkuKeys();
				NFreeLog.i("NFreeSDK", "Google GetSkuList Count => " + kSkuKeys.size());

				for (int i = 0; i < kSkuKeys.size(); ++i)
				{
					// Only SKUs the store returned details for are listed. Each gets its product
					// key back through GetProductKeyByCode, or an empty key when no mapping
					// matches.
					SkuDetails kDetail = mInventory.getSkuDetails(kSkuKeys.get(i));
					if (kDetail != null)
					{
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
    
	// this is the callback method
	public boolean OnActivityResult(int nRequestCode, int nResultCode, Intent kData)
	{
		if (mHelper == null || !mInitialized)
			return false;
		
        if (nRequestCode == REQUEST_CODE)
    	{
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(nRequestCode, nResultCode, kData))
            	return false;
    	}
    	
    	return true;
	}
	
	/**
	 * Accepts any non-null purchase while a session exists; the payload itself is not examined.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		if (p == null || !NFreeSession.IsCreated())
			return false;
		
		return true;
	}
	
	/**
	 * Packs the response code into a JSON string, plus the order ID, SKU, raw JSON and signature
	 * when a purchase is given. It returns an empty string if building fails.
	 */
	protected String GetConsumeResult(Purchase purchase, IabResult result)
	{
		JSONObject jsonObj = new JSONObject();
		String jsonStr = "";
		
		try 
		{
			jsonObj.put("Result", result.getResponse());
			if(purchase != null)
			{
				jsonObj.put("OrderId", purchase.getOrderId());
				jsonObj.put("Sku", purchase.getSku());
				jsonObj.put("purchaseData", purchase.getOriginalJson());
				jsonObj.put("signature", purchase.getSignature());

				NFreeLog.d("myLog", "OrderId" + purchase.getOrderId());
				NFreeLog.d("myLog", "Sku" + purchase.getSku());
				NFreeLog.d("myLog", "purchaseData" + purchase.getOriginalJson());
				NFreeLog.d("myLog", "signature" + purchase.getSignature());
			}
			
			jsonStr = jsonObj.toString();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsonStr;
	}
	
    /**
     * Non-null only while the billing service is bound and connected.
     */
    private IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection()
    {
       @Override
       public void onServiceDisconnected(ComponentName name)
       {
    	   mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, IBinder service)
       {
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };
}
