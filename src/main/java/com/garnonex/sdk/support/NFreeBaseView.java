/*
 * Shows one URL in a full-screen web view dialog with a title, an optional progress bar and a
 * close button. It reports OnOpened when constructed and OnClosed when the user leaves. onCreate
 * builds the views and loads the URL. The web view client hides the page on load errors, uses the
 * page title when no title was given, and hides the progress bar once a page finishes. The error
 * flag is shared by the client and onBackPressed, and the cancelable flag decides whether the back
 * key may close the dialog.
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

public class NFreeBaseView extends Dialog {

    private WebView mWebView;
    private String mURL;
    private String mTitle;
    private TextView mTitleTextView;
    /**
     * Set by onReceivedError and cleared before each new navigation or back step; onPageFinished
     * hides the web view while it is true.
     */
    private boolean mIsError=false;

    private NFreeViewManager.DelegateShowListener mShowListenerView;

    private ProgressBar mProgressBar;
    private boolean mUseProgress;
    /**
     * Applied in onCreate and checked in onBackPressed. The close button ignores it.
     */
    private boolean mCancelable;

    /**
     * OnOpened fires here at construction, so a listener hears it even if show is never called
     * afterwards.
     */
    public NFreeBaseView(String szURL, String szTitle, boolean useProgress, boolean cancelable, NFreeViewManager.DelegateShowListener showViewListener) {
        super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mURL = szURL;
        mTitle = szTitle;
        mUseProgress = useProgress;
        mShowListenerView = showViewListener;
        mCancelable = cancelable;

        if (mShowListenerView != null)
            mShowListenerView.OnOpened();

        NFreeLog.d("NFreeSDK", "NFreeBaseView IsOpened");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        setContentView(NFreeUtils.GetResourceID("layout","nfree_webview_baseview"));

        mTitleTextView = (TextView)findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_title"));
        if(!TextUtils.isEmpty(mTitle))
        {
            mTitleTextView.setText(mTitle);
        }

        setCancelable(mCancelable);

        mProgressBar = (ProgressBar)findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_progressbar"));

        //progressbar 처리 사용 안함.
        if(!mUseProgress)
            mProgressBar.setVisibility(View.GONE);

        Button kCloseButton = (Button)findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_close"));

        // The close button closes the dialog whatever mCancelable says: it blanks the page,
        // cancels and reports OnClosed.
        kCloseButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mWebView != null ) {
                    // Loading about:blank unloads the current page before the dialog is cancelled.
                    mWebView.loadUrl("about:blank");
                }

                NFreeBaseView.this.cancel();

                NFreeLog.d("NFreeSDK", "NFreeBaseView closed");

                if( mShowListenerView != null )
                    mShowListenerView.OnClosed();
            }
        });


        mWebView = (WebView)findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_webview"));

        //WebViewSettings
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        //WebView 스크롤바 항상 표시
        mWebView.setScrollbarFadingEnabled(false);

        //WebView PlugIn 설정
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //WebView 새창 띄우기 허용.
        mWebView.getSettings().setSupportMultipleWindows(true);

        //WebView 스크롤바 스타일 설정
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setBackgroundColor(Color.WHITE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NFreeLog.v("NFreeSDK", "NFreeBaseView shouldOverrideUrlLoading : " + url);

                // A new navigation clears the error flag, so a good page after a failed one
                // becomes visible again.
                mIsError = false;

                return super.shouldOverrideUrlLoading(view, url);
            }

            //error 시 처리
            @Override
            public void onReceivedError(WebView view,	int errorCode, String description, String failingUrl) {
                NFreeLog.v("NFreeSDK", "onReceivedError : " + description);

                mIsError =true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

                //타이틀이 없으면 페이지 타이틀을 사용한다.
                if (mTitleTextView != null && TextUtils.isEmpty(mTitle))
                {
                    mTitleTextView.setText(view.getTitle());
                }

                //에러가 발생하지 않았을 때만 화면을 표시한다.
                if(mIsError)
                    mWebView.setVisibility(View.GONE);
                else
                    mWebView.setVisibility(View.VISIBLE);

                // The first finished page hides the bar. When mUseProgress is false the bar is
                // already GONE and this does nothing.
                if (mProgressBar.getVisibility() == View.VISIBLE)
                    mProgressBar.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(mURL);
    }

    /**
     * Back walks the web history until the start URL is reached. On the start URL, or with no
     * history left, it closes the dialog only when cancelable. Example: start at A and follow a
     * link to B. Back from B goes to A; back again on A finds no history and closes.
     */
    @Override
    public void onBackPressed() {
        if( mWebView.canGoBack() ){
            if( mWebView.getUrl().equals(mURL) ){
                // A dialog that is not cancelable stays up, so no close is reported.
                if (!mCancelable) return;
                NFreeLog.d("NFreeSDK", "NFreeBaseView closed");

                if (mShowListenerView != null)
                    mShowListenerView.OnClosed();

                // about:blank is loaded after OnClosed and before super.onBackPressed, which
                // cancels the dialog because it is cancelable on this path.
                mWebView.loadUrl("about:blank");
                super.onBackPressed();
            }else{
                // The error flag is cleared so the previous page shows even if the current one
                // failed to load.
                mIsError = false;
                mWebView.goBack();
            }
        } else{
            if (!mCancelable) return;

            NFreeLog.d("NFreeSDK", "NFreeBaseView closed");

            if (mShowListenerView != null)
                mShowListenerView.OnClosed();

            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }
}
