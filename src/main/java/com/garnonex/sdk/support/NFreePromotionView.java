/*
 * Shows a queue of promotion pages one at a time in a fullscreen WebView dialog. The constructor
 * takes the first entry off the given list as the current promotion. The close button, the back
 * key, the "don't show for today" text and checking the checkbox each load about:blank and call
 * DoShowNextPromotion, which pops the next entry and refreshes the page, spinner, checkbox and go
 * button. When the list is empty, the dialog is cancelled and the listener gets OnClosed. A
 * dismissal is saved in PlayerPrefs under "nfree_promotionview_show_" plus the table sequence,
 * with GetToday's value, and NFreeUIView.IsEnableToShow reads it back. onCreate must run before
 * DoShowNextPromotion, because that method uses the views without null checks.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.Calendar;
import java.util.List;

public class NFreePromotionView extends Dialog {
	/**
	 * Holds one promotion: the table sequence used as the preference key suffix, the URL the go
	 * button opens, where an empty string hides the button, and the URL the WebView shows.
	 */
	public static class NFreePromotionInfo {
	
		private int tableSeq;
		private String gotoUrl;
		private String viewUrl;
		
		public NFreePromotionInfo(int tableSeq, String gotoUrl, String viewUrl) {
			this.tableSeq = tableSeq;
			this.gotoUrl = gotoUrl;
			this.viewUrl = viewUrl;
		}
		public int GetTableSeq() {
			return tableSeq;
		}
		public String GetViewURL() {
			return viewUrl;
		}
		
		public String GetGoToURL() {
			return gotoUrl;
		}
		
		@Override
		public String toString() {
			return "NFreePromotionInfo : Seq( " + tableSeq + " ) GoURL( " + gotoUrl + " ) ViewURL ( " + viewUrl + " )";
		}
	}
	public static final int TITLETYPE_NOTITLE = 0;
	public static final int TITLETYPE_DEFAULT = 1;
	public static final int TITLETYPE_WEBTITLE = 2;

	private WebView mWebView;
	private Button mBtnGoURL;
	private CheckBox mCheckBox;
	private TextView mDontShowForToday;
	private ProgressBar mProgressBar;
	/**
	 * Set by onReceivedError and cleared on each new navigation; while it is true, onPageFinished
	 * hides the WebView.
	 */
	private boolean mIsError = false;
	
	/**
	 * The promotion on screen; mPromotionList holds the ones still waiting, in display order.
	 */
	private NFreePromotionInfo mCurrentPromotion = null;
	private List<NFreePromotionInfo> mPromotionList;
	
	private NFreeViewManager.DelegateShowListener mShowListenerView;

	/**
	 * The list must be non-empty, or get(0) throws. The caller's list is used and shrunk in place,
	 * not copied. OnOpened fires here, before show() or onCreate run.
	 */
	public NFreePromotionView(List<NFreePromotionInfo> kPromotionList, NFreeViewManager.DelegateShowListener showViewListener) {
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		mShowListenerView = showViewListener;
		if(mShowListenerView != null) {
			mShowListenerView.OnOpened();
		}
		
		mPromotionList = kPromotionList;
		mCurrentPromotion = mPromotionList.get(0);
		mPromotionList.remove(0);
		
		// The key listener below takes the back key on ACTION_UP and returns true, so the event
		// goes no further.
		this.setCancelable(false);
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// One press sends a down and an up event; only the up moves on.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(mWebView != null) {
						mWebView.loadUrl("about:blank");
					}
					
					if( !DoShowNextPromotion() ) {
						cancel();
						
						NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
						mShowListenerView.OnClosed();
					}
					
					return true;
				}
				return false;
			}
		});
		
		NFreeLog.d("NFreeSDK", "NFreePromotionView IsOpened");
	}
	
	/**
	 * Today as the "don't show for today" preference stores it: year * 1000 + day of year.
	 */
	static int GetToday() {
		// DAY_OF_YEAR runs 1 to 366, so it never reaches the year part and each day gets its own
		// value; for example, day 45 gives year * 1000 + 45.
		Calendar kNow = Calendar.getInstance();
		return kNow.get(Calendar.YEAR) * 1000 + kNow.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns false and leaves the UI untouched when nothing is queued; callers then close the
	 * dialog. Otherwise it pops the head and reloads every per-promotion view.
	 */
	private boolean DoShowNextPromotion() {
		if(mPromotionList.isEmpty()) {
			return false;
		}
		
		mCurrentPromotion = mPromotionList.get(0);
		mPromotionList.remove(0);
		
		// An error of the previous page must not hide this one.
		mIsError = false;
		mWebView.loadUrl(mCurrentPromotion.GetViewURL());
		mWebView.requestLayout();
		
		mProgressBar.setVisibility(View.VISIBLE);
		
		// The new promotion starts unchecked, so a check always refers to the page now on screen.
		mCheckBox.setChecked(false);
		
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between promotions.
		if (mCurrentPromotion.GetGoToURL().length() > 0) {
			mBtnGoURL.setVisibility(View.VISIBLE);
			mBtnGoURL.setEnabled(true);
		} else {
			mBtnGoURL.setVisibility(View.INVISIBLE);
			mBtnGoURL.setEnabled(false);
		}
		
		NFreeLog.d("NFreeSDK", mCurrentPromotion.toString());
		
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fullscreen is set on the window as well as through the theme given in the constructor.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_promotionview"));
		
		mProgressBar = (ProgressBar)findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_progressbar"));
		
		Button kCloseButton = (Button) findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_close"));
		kCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebView != null) {
					mWebView.loadUrl("about:blank");
				}
				
				if( !DoShowNextPromotion() ) {
					cancel();
					
					NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
					mShowListenerView.OnClosed();
				}
				
				return;
			}
		});
		
		// Like the checkbox, this text hides the current promotion for today, then advances the queue.
		TextView kTextView = (TextView) findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_dont_show_for_today"));
		kTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The date is written before advancing, because DoShowNextPromotion replaces
				// mCurrentPromotion.
				PlayerPrefs.SetInt("nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq(), GetToday());

				if(mWebView != null) {
					mWebView.loadUrl("about:blank");
				}
				
				if( !DoShowNextPromotion() ) {
					cancel();
					
					NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
					mShowListenerView.OnClosed();
				}
				
				return;
			}
		});
		
		// The go button opens the current promotion's target with ACTION_VIEW from the session
		// activity; the dialog stays open and the queue does not advance.
		mBtnGoURL = (Button) findViewById(NFreeUtils.GetResourceID("id", "nfree_protmotionView_gotoURL"));
		mBtnGoURL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse(mCurrentPromotion.GetGoToURL());
				intent.setData(uri);
				Activity activity = NFreeSession.GetActivity();
				activity.startActivity(intent);
			}
		});
		
		// Same visibility rule as in DoShowNextPromotion, applied here to the first promotion.
		if (mCurrentPromotion.GetGoToURL().length() > 0) {
			mBtnGoURL.setVisibility(View.VISIBLE);
			mBtnGoURL.setEnabled(true);
		} else {
			mBtnGoURL.setVisibility(View.INVISIBLE);
			mBtnGoURL.setEnabled(false);
		}

		mCheckBox = (CheckBox) findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_checkbox"));
		mCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					// Stores today's date per table sequence; the promotion is hidden for the rest of
					// that day.
					int nCurrentDate = GetToday();
					PlayerPrefs.SetInt("nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq(), nCurrentDate);
					
					if(mWebView != null) {
						mWebView.loadUrl("about:blank");
					}
					
					if( !DoShowNextPromotion() ) {
						cancel();
						
						NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
						mShowListenerView.OnClosed();
					}
				}
				else {
					// -1 never equals a date, so unchecking makes the promotion eligible again.
					PlayerPrefs.SetInt("nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq(), -1);
				}
			}
		});

		// The click handlers above null-check mWebView because it is assigned only at this point;
		// the first page load is at the end of onCreate.
		mWebView = (WebView) findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_webview"));
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				NFreeLog.v("NFreeSDK", "NFreePromotionView shouldOverrideUrlLoading : " + url);

				// A fresh navigation clears the previous error; returning the default result lets
				// the WebView load the URL itself.
				mIsError = false;
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NFreeLog.v("NFreeSDK", "onReceivedError : " + description);

				mIsError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

				// An errored page stays hidden until a later load finishes without an error.
				if (mIsError) {
					mWebView.setVisibility(View.GONE);
				} else {
					mWebView.setVisibility(View.VISIBLE);
				}
				
				// Each advance finishes an about:blank load first; skipping it keeps the spinner
				// shown by DoShowNextPromotion visible until the real page is done.
				if(url.compareTo("about:blank") != 0) {
					if(mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
				
				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl(mCurrentPromotion.GetViewURL());
		mWebView.requestLayout();
	}

	/**
	 * With page history, back goes one step back unless the WebView is on the promotion's own view
	 * URL. At the view URL, or with no history, it notifies OnClosed, blanks the page and falls
	 * through to Dialog's default back handling. Unlike the close button, it does not advance the
	 * queue.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			if (mWebView.getUrl().equals(mCurrentPromotion.GetViewURL())) {
				NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
				
				if(mShowListenerView != null) {
					mShowListenerView.OnClosed();
				}
				
				mWebView.loadUrl("about:blank");
				
				super.onBackPressed();
			} else {
				mIsError = false;
				mWebView.goBack();
			}
		} else {
			NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
			
			if(mShowListenerView != null) {
				mShowListenerView.OnClosed();
			}
			
			mWebView.loadUrl("about:blank");
			
			super.onBackPressed();
		}
	}
}
