/*
 * Shows a notice web page in a full-screen translucent dialog with a title, a spinner and a close
 * button, and reports opened and closed events to a NFreeViewManager.DelegateShowListener.
 * OnOpened fires from the constructor, before the dialog is shown. OnClosed fires from the close
 * button or the back key. The WebViewClient and onBackPressed share mIsError, which hides the web
 * view after a failed load and is cleared on each link navigation or back step. No setCancelable
 * call is made, so the back key is never blocked from closing.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

public class NFreeNoticeView extends Dialog
{
	private String					mURL;
	private String					mTitle;
	private WebView 				mWebView;
	private TextView 				mTitleTextView;
	private ProgressBar 			mProgressBar;

	private boolean                 mIsError = false;

	private NFreeViewManager.DelegateShowListener mShowListenerView;

	public NFreeNoticeView(String szURL, String szTitle, NFreeViewManager.DelegateShowListener showViewListener)
	{
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.mURL = szURL;
		this.mTitle = szTitle;
		this.mShowListenerView = showViewListener;

		// Fires when the object is built, not when it is shown, so constructing a view that is
		// never shown still reports it as opened.
		if(mShowListenerView != null)
			mShowListenerView.OnOpened();

		NFreeLog.d("NFreeSDK", "NFreeNoticeView IsOpened => URL" + mURL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		// Layout and view IDs come from NFreeUtils.GetResourceID by type and name rather than from
		// compiled R constants.
		setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_noticeview"));

		mTitleTextView = (TextView)findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_title"));
		
		// 전달받은 타이틀이 있으면 타이틀 설정
		if(!TextUtils.isEmpty(mTitle))
			mTitleTextView.setText(mTitle);

		// 로딩 화면 설정
		mProgressBar = (ProgressBar)findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_progressbar"));

		// 닫기 버튼
		Button kCloseButton = (Button)findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_close"));
		// The page is replaced with about:blank before cancel() so its content stops. OnClosed
		// comes last.
		kCloseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(mWebView != null)
					mWebView.loadUrl("about:blank");
				
				NFreeNoticeView.this.cancel();

				NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");

				if(mShowListenerView != null)
					mShowListenerView.OnClosed();
			}
		});

		// 화면 표시
		mWebView = (WebView)findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_webview"));
		mWebView.getSettings().setLoadWithOverviewMode(true); // 콘텐츠를 화면 너비에 맞춰 축소
		mWebView.getSettings().setUseWideViewPort(true); // viewport 메타 태그 사용
		mWebView.setScrollbarFadingEnabled(false); // fade in/out scrollbars 옵션 제거
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				NFreeLog.v("NFreeSDK", "NFreeNoticeView shouldOverrideUrlLoading : " + url);
				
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
				NFreeLog.v("NFreeSDK", "onPageFinished : " + url);
				
				// After a failed load the web view stays hidden until mIsError is cleared and
				// another page finishes.
				if(mIsError)
					mWebView.setVisibility(View.GONE);
				else
					mWebView.setVisibility(View.VISIBLE);

				// The spinner starts with the layout's visibility and is never shown again once
				// hidden, so only the first load can show it.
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
		// there is no history, does it close.
		if (mWebView.canGoBack() == true)
		{
			// This is an exact string match. If a redirect makes the loaded start page's URL
			// differ from mURL, it counts as history and back keeps stepping until canGoBack is
			// false.
			if (mWebView.getUrl().equals(mURL))
			{
				// On this path the listener hears OnClosed before the page is blanked and the
				// dialog dismissed, the reverse of the close button's order.
				NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");
				
				if(mShowListenerView != null)
					mShowListenerView.OnClosed();
				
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
			// With no history, back closes the dialog at once and reports it.
			NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");

			if(mShowListenerView != null)
				mShowListenerView.OnClosed();

			mWebView.loadUrl("about:blank");
			super.onBackPressed();
		}
	}
};
