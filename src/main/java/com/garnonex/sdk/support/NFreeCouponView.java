/*
 * Shows a web page in a full-screen translucent dialog with a title bar, a loading spinner and a
 * close button, and tells a DelegateShowCouponView when the user leaves. The constructor only
 * stores the URL, title and listener. onCreate builds the layout from resources looked up by name,
 * wires the close button and a WebViewClient, then starts loading. The WebViewClient and
 * onBackPressed share mIsError: a load error hides the web view when the page finishes, and each
 * link navigation or back step clears it. Both the close button and the back key load about:blank
 * and fire the callback.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;

public class NFreeCouponView extends Dialog
{
	private String					mURL;
	private String					mTitle;
	private boolean 				mUseProgress;
	private WebView 				mWebView;
	private TextView 				mTitleTextView;
	private ProgressBar 			mProgressBar;

	/**
	 * Set by onReceivedError and read in onPageFinished. It stays true until the next link
	 * navigation or back step, so one failed load keeps the web view hidden for every later
	 * finish.
	 */
	private boolean                 mIsError = false;

	private DelegateShowCouponView mShowListenerView;

	/**
	 * Passed to setCancelable in onCreate and checked in onBackPressed. The constructor sets it
	 * false and nothing shown changes it, so as built only the close button leaves the dialog.
	 */
	private boolean mCancelable;

	public NFreeCouponView(String szURL, String szTitle, DelegateShowCouponView showViewListener)
	{
		// The session activity owns the dialog's window, so it has to exist before this
		// constructor runs.
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.mURL = szURL;
		this.mTitle = szTitle;
		this.mUseProgress = true;
		this.mShowListenerView = showViewListener;
		this.mCancelable = false;

		NFreeLog.d("NFreeSDK", "NFreeCouponView IsOpened");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_baseview"));

		mTitleTextView = (TextView)findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_title"));
		
		// 전달받은 타이틀이 있으면 타이틀 설정
		if(!TextUtils.isEmpty(mTitle))
			mTitleTextView.setText(mTitle);

		// 취소 가능 여부 설정
		setCancelable(mCancelable);

		// 로딩 화면 설정
		mProgressBar = (ProgressBar)findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_progressbar"));
		
		// false 로 전달받았을 경우 로딩 화면을 안 보여줌
		if(!mUseProgress)
			mProgressBar.setVisibility(View.GONE);

		// 닫기 버튼
		Button kCloseButton = (Button)findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_close"));
		// The page is replaced with about:blank before cancel() so its content stops. The listener
		// is told only after the dialog is cancelled.
		kCloseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(mWebView != null)
					mWebView.loadUrl("about:blank");
				
				NFreeCouponView.this.cancel();

				NFreeLog.d("NFreeSDK", "NFreeCouponView closed");

				if(mShowListenerView != null)
					mShowListenerView.onCallback();
			}
		});

		// 화면 표시
		mWebView = (WebView)findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_webview"));
		mWebView.getSettings().setLoadWithOverviewMode(true); // 콘텐츠를 화면 너비에 맞춰 축소
		mWebView.getSettings().setUseWideViewPort(true); // viewport 메타 태그 사용
		mWebView.setScrollbarFadingEnabled(false); // fade in/out scrollbars 옵션 제거
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.WHITE);

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				NFreeLog.v("NFreeSDK", "NFreeCouponView shouldOverrideUrlLoading : " + url);
				
				// Returning the base result leaves the navigation to the web view. Clearing the
				// flag lets the new page show unless it fails too.
				mIsError = false;
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				NFreeLog.v("NFreeSDK", "onReceivedError : " + description);
				mIsError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// When no title was passed in, every finished page, including pages reached by
				// links, rewrites the title bar with that page's HTML title.
				NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

				// 타이틀이 없을경우 로딩된 html의 title 사용
				if(mTitleTextView != null && TextUtils.isEmpty(mTitle))
					mTitleTextView.setText(view.getTitle());

				if(mIsError)
					mWebView.setVisibility(View.GONE);
				else
					mWebView.setVisibility(View.VISIBLE);

				// Nothing shown makes the spinner visible again, so it covers only the first load
				// and later navigations run without it.
				if(mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setVisibility(View.GONE);

				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl(mURL);
	}

	@Override
	public void onBackPressed()
	{
		// Back walks the web view's history until the starting URL is current. Only then, or when
		// there is no history at all, does it try to close.
		if (mWebView.canGoBack() == true)
		{
			// This is an exact string match. If a redirect makes the loaded start page's URL
			// differ from mURL, back keeps stepping through history until canGoBack is false.
			if (mWebView.getUrl().equals(mURL))
			{
				// A dialog that is not cancelable stays up, so no close is reported.
				if (!mCancelable) return;
				NFreeLog.d("NFreeSDK", "NFreeCouponView closed");
				
				if(mShowListenerView != null)
					mShowListenerView.onCallback();
				
				// Here the callback fires before the page is blanked and the dialog dismissed,
				// which is the reverse of the close button's order.
				mWebView.loadUrl("about:blank");
				super.onBackPressed();
			}
			else
			{
				// Cleared before goBack so the previous page shows again if it loads, even when
				// the current one had failed.
				mIsError = false;
				mWebView.goBack();
			}
		}
		else
		{
			// With no history the same cancelable check applies, so a non-cancelable dialog
			// ignores back here as well.
			if (!mCancelable) return;
			NFreeLog.d("NFreeSDK", "NFreeCouponView closed");

			if(mShowListenerView != null)
				mShowListenerView.onCallback();

			mWebView.loadUrl("about:blank");
			super.onBackPressed();
		}
	}
	
	// 쿠폰 화면이 닫힐 때 호출되는 콜백
	public interface DelegateShowCouponView
	{
		void onCallback();
	}
};
