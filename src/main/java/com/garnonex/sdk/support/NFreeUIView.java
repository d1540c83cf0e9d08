/*
 * Static entry points that open the SDK's web dialogs: notice, promotion, terms agreement,
 * customer inquiry and a generic page. Notice, agreement, inquiry and base views wrap the caller's
 * listener in one that reposts open, close and fail callbacks onto the session activity's UI
 * thread, then build the dialog on that thread. When there is no activity, the caller gets
 * OnFailed directly. Notice and promotion first fetch JSON from the API server through HttpUtil.
 * Promotions are parsed into NFreePromotionInfo entries, filtered by the per-sequence "don't show
 * for today" dates that NFreePromotionView writes, and handed to that dialog as a queue.
 */
package com.garnonex.sdk.support;

import android.app.Activity;
import android.os.Build;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFreeUIView {
	/**
	 * Requests "notice" and reads NoticeURL from the response. An empty URL means there is nothing
	 * to show, and the listener gets OnClosed. Otherwise an NFreeNoticeView is shown with the
	 * wrapping listener. A failed request, unparsable JSON or a missing NoticeURL key gives
	 * OnFailed.
	 */
	public static void ShowNoticeView(final boolean bIgnoreDontShowForToday, final String szTitle, final NFreeViewManager.DelegateShowListener listener) {
		// Each callback is reposted through runOnUiThread; if the session has no activity when the
		// callback fires, it is dropped.
		final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
			@Override
			public void OnOpened()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnOpened();
						}
					});
				}
			}

			@Override
			public void OnClosed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnClosed();
						}
					});
				}
			}

			@Override
			public void OnFailed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}

			@Override
			public void OnRewarded()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}
		};
		
		// The endpoint is the API server base with the path appended directly, so the base must
		// end with its separator.
		String[] params = { NFreeConfig.GetAPIServer() + "notice" };
		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				if (eResult != NFreeResult.SUCCESS) {
					// onHttpResult already runs on the UI thread.
					if (listener != null) {
						listener.OnFailed();
					}
					return;
				}

				try {
					JSONObject json = new JSONObject(szBuffer);
					final String szNoticeURL = json.getString("NoticeURL");
					
					if (szNoticeURL.isEmpty()) {
						if (listener != null) {
							listener.OnClosed();
						}

					} else {
						// The dialog is built inside runOnUiThread, so the HTTP callback never
						// touches views directly.
						Activity kActivity = NFreeSession.GetActivity();
						if(kActivity != null) {
							kActivity.runOnUiThread(new Runnable() {
								public void run() {
									NFreeNoticeView kView = new NFreeNoticeView(szNoticeURL, szTitle, kListener);
									kView.show();
								}
							});
						} else {
							listener.OnFailed();
						}
					}
				} catch (Exception e) {
					NFreeLog.e("NFreeSDK", "ShowPromotionView Exception Occured => " + e.getMessage());

					if (listener != null) {
						listener.OnFailed();
					}
				}
			}
		});
	}
	
	/**
	 * Requests "promotions" and keeps entries that pass IsEnableToShow. An empty result counts as
	 * done and gives OnClosed; failure, a missing session or a parse error gives OnFailed.
	 */
	public static void ShowPromotionView(final boolean bIgnoreDontShowForToday, final NFreeViewManager.DelegateShowListener listener) {
		// Without a session no request is made, and a non-null listener gets OnFailed.
		if(NFreeSession.IsCreated() == false) {
			if(listener != null) {
				listener.OnFailed();
			}
			return;
		}

		String[] params = { NFreeConfig.GetAPIServer() + "promotions" };
		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				if (eResult != NFreeResult.SUCCESS) {
					// onHttpResult already runs on the UI thread.
					if (listener != null) {
						listener.OnFailed();
					}
					return;
				}

				List<NFreePromotionView.NFreePromotionInfo> kPromotionList = new ArrayList<NFreePromotionView.NFreePromotionInfo>();
				try {
					JSONObject json = new JSONObject(szBuffer);
					// The list is read as a string and parsed again; Android's
					// JSONObject.getString returns an array value in string form, so both a real
					// array and a JSON string are accepted.
					String szNoticeList = json.getString("NoticeList");

					JSONArray jArray = new JSONArray(szNoticeList);

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jNotice = jArray.getJSONObject(i);

						// Entries missing any of the three keys are skipped silently, not treated
						// as errors.
						if (jNotice.has("TableSeq") && jNotice.has("Url") && jNotice.has("View")) {
							int nTableSeq = jNotice.getInt("TableSeq");
							String szGotoURL = jNotice.getString("Url");
							String szViewURL = jNotice.getString("View");
							
							if(IsEnableToShow(bIgnoreDontShowForToday, nTableSeq)) {
								NFreePromotionView.NFreePromotionInfo kInfo = new NFreePromotionView.NFreePromotionInfo(nTableSeq, szGotoURL, szViewURL);
								kPromotionList.add(kInfo);
							}
						}
					}

					NFreeLog.d("NFreeSDK", "PromotionList size is => " + kPromotionList.size());
					// Returns early, so the final call below only runs with a non-empty list.
					if (kPromotionList.size() == 0) {
						if(listener != null) {
							listener.OnClosed();
						}
						return;
					}
				} catch (Exception e) {
					NFreeLog.e("NFreeSDK", "ShowPromotionView Exception Occured => " + e.getMessage());

					if (listener != null) {
						listener.OnFailed();
					}
					return;
				}
				
				// This call sits outside the try, so only fetching and parsing errors are turned
				// into OnFailed.
				ShowPromotionView(kPromotionList, listener);
			}
		});
	}
	
	/**
	 * Shown when ignoring the flag or when the saved date differs from today's. A saved -1 (default
	 * or unchecked) always shows.
	 */
	private static boolean IsEnableToShow(boolean bIgnoreDontShowForToday, int nTableSeq) {
		if(bIgnoreDontShowForToday) {
			return true;
		}
		
		// check DontShowForToday
		int nCurrentDate = NFreePromotionView.GetToday();
		// A key that was never written reads as -1, which no GetToday value equals.
		int nSavedDate = PlayerPrefs.GetInt("nfree_promotionview_show_" + nTableSeq, -1);
		
		NFreeLog.d("NFreeSDK", "IsEnableToShow Seq[" + nTableSeq + " CurrentDate[" + nCurrentDate + "] nSavedDate[" + nSavedDate + "]");
		// The year is part of the value, so a dismissal expires at midnight, including across New
		// Year.
		if(nCurrentDate != nSavedDate) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The list is handed to NFreePromotionView, which pops entries from it as it shows them. The
	 * listener is passed unwrapped, so the dialog calls it directly on the UI thread.
	 */
	private static void ShowPromotionView(final List<NFreePromotionView.NFreePromotionInfo> kPromotionList, final NFreeViewManager.DelegateShowListener listener) {
		if(kPromotionList.size() == 0) {
			if(listener != null) {
				listener.OnClosed();
			}
			return;
		}
		
		Activity kActivity = NFreeSession.GetActivity();
		kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NFreePromotionView kView = new NFreePromotionView(kPromotionList, listener);
				kView.show();
			}
		});
	}

	/**
	 * Only the presence of the key is checked, not its value. In that case OnClosed is called at
	 * once on the caller's thread, and no dialog or UI-thread hop happens.
	 */
	public static void ShowAgreeView(final String szTitle, final String szTermURL, final String szPrivacyURL, final NFreeViewManager.DelegateShowListener listener) {
		// 이미 동의했으면 바로 성공 콜백호출 하고 끝냄..
		if(PlayerPrefs.HasKey("nfree_agreeview_didagree")) {
			listener.OnClosed();
			return;
		}
		
		final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
			@Override
			public void OnOpened()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnOpened();
						}
					});
				}
			}

			@Override
			public void OnClosed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnClosed();
						}
					});
				}
			}

			@Override
			public void OnFailed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}

			@Override
			public void OnRewarded()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}
		};
		
		Activity kActivity = NFreeSession.GetActivity();
		if(kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					NFreeAgreeView kView = new NFreeAgreeView(szTitle, szTermURL, szPrivacyURL, kListener);
					kView.show();
				}
			});
		} else {
			listener.OnFailed();
		}
	}
	
	/**
	 * Opens the inquiry page in an NFreeBaseView, with spinner and cancelable both on, at
	 * "webView/inquiries" on the API server.
	 */
	public static void ShowCSInquiryView(final String szTitle, final NFreeViewManager.DelegateShowListener listener) {
		final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
			@Override
			public void OnOpened()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnOpened();
						}
					});
				}
			}

			@Override
			public void OnClosed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnClosed();
						}
					});
				}
			}

			@Override
			public void OnFailed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}

			@Override
			public void OnRewarded()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}
		};
		
		Activity kActivity = NFreeSession.GetActivity();
		if(kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The parameters are built on the UI thread. Each value is UTF-8 URL-encoded
					// and joined as PlayerID=...&Device=...&Oversion=...&Gversion=..., with no
					// trailing '&'.
					String szParamString = "";
					
					szParamString += "PlayerID=" + NFreeUtils.URLEncoding(NFreeSession.GetInstance().GetPlayerID(), "UTF-8") + "&";
					szParamString += "Device=" + NFreeUtils.URLEncoding(Build.MODEL, "UTF-8") + "&";
					szParamString += "Oversion=" + NFreeUtils.URLEncoding(Build.VERSION.RELEASE, "UTF-8") + "&";
					szParamString += "Gversion=" + NFreeUtils.URLEncoding(NFreeUtils.GetVersionInfo(), "UTF-8");
					
					String szURL = NFreeConfig.GetAPIServer() + "webView/inquiries?" + szParamString;
					NFreeBaseView kView = new NFreeBaseView(szURL, szTitle, true, true, kListener);
					kView.show();
				}
			});
		} else {
			listener.OnFailed();
		}
	}

	/**
	 * Passes the URL, title and both flags through to NFreeBaseView unchanged, using the same
	 * UI-thread wrapper as the other views.
	 */
	public static void ShowBaseView(final String szTitle, final String szURL, final boolean bUseSpinner, final boolean bUseCancelable, final NFreeViewManager.DelegateShowListener listener) {
		final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
			@Override
			public void OnOpened()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnOpened();
						}
					});
				}
			}

			@Override
			public void OnClosed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnClosed();
						}
					});
				}
			}

			@Override
			public void OnFailed()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}

			@Override
			public void OnRewarded()
			{
				Activity kActivity = NFreeSession.GetActivity();
				if(kActivity != null) {
					kActivity.runOnUiThread(new Runnable() {
						public void run() {
							listener.OnFailed();
						}
					});
				}
			}
		};
		
		Activity kActivity = NFreeSession.GetActivity();
		if(kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					NFreeBaseView kView = new NFreeBaseView(szURL, szTitle, bUseSpinner, bUseCancelable, kListener);
					kView.show();
				}
			});
		} else {
			listener.OnFailed();
		}
	}
}
