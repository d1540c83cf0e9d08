/*
 * Shows a full-screen dialog that cannot be cancelled. It holds two web views, one for the terms
 * URL and one for the privacy URL, and two toggles that stay hidden until both pages have finished
 * their first load. onCreate wires the toggles and hands each web view to LoadWebView. LoadWebView
 * gives each view its own client, which hides the view on a load error and bumps the load counter
 * shared by both views. When both toggles are checked, from either click handler, the dialog
 * cancels itself, stores the agreement flag in PlayerPrefs and reports OnClosed to the listener.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garnonex.sdk.R;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

public class NFreeAgreeView extends Dialog {

    private WebView mWebViewTerms;
    private WebView mWebViewPrivacy;
    private String mURLTerms;
    private String mURLPrivacy;
    private String mTitle;
    private TextView mTitleTextView;

    /**
     * Optional listener; this dialog only ever calls OnClosed on it, after the user has agreed.
     */
    private NFreeViewManager.DelegateShowListener mShowListenerView;

    private ProgressBar mProgressBar;
    private ToggleButton mToggleTerms;
    private ToggleButton mTogglePrivacy;

    /**
     * Counts the web views that have finished loading a page. The agree toggles appear once this
     * reaches 2.
     */
    private byte mLoadCount = 0;

    /**
     * The dialog is built on the session activity with a translucent full-screen theme.
     * setCancelable(false) means back presses do not dismiss it, so checking both toggles is the
     * only way to close it.
     */
    public NFreeAgreeView(String szTitle, String szURLTerms, String szURLPrivacy, NFreeViewManager.DelegateShowListener showViewListener) {
        super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mLoadCount = 0;
        mTitle = szTitle;
        mURLTerms = szURLTerms;
        mURLPrivacy = szURLPrivacy;
        mShowListenerView = showViewListener;
        setCancelable(false);

        NFreeLog.d("NFreeSDK", "NFreeAgreeView IsOpened");
    }

    /**
     * Returns the display width as a percentage of the web view's laid-out width. For example, a
     * 1080-pixel screen and a 540-pixel view give 1080/540*100 = 200. It reads the view's laid-out
     * bounds, so the result only means something after layout.
     */
    private int getScale(WebView kWebView) {
        //WebView 의 크기와, 실제 기기 channel 의 크기를 percent 로 환산하여 Scale 을 구한다.
        DisplayMetrics kDisplayMetrics = NFreeSession.GetActivity().getApplicationContext().getResources().getDisplayMetrics();
        int width = kDisplayMetrics.widthPixels;

        int webWidth = kWebView.getRight() - kWebView.getLeft();

        Double dScale = new Double(width)/new Double(webWidth);
        dScale = dScale * 100d;

        return dScale.intValue();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The layout and view ids are looked up by name through NFreeUtils.GetResourceID, so
        // renaming them in the layout XML breaks these lookups.
        setContentView(NFreeUtils.GetResourceID("layout","nfree_webview_agreeview"));

        mTitleTextView = (TextView)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_title"));
        // A null or empty title keeps whatever text the layout already defines.
        if(!TextUtils.isEmpty(mTitle))
        {
            mTitleTextView.setText(mTitle);
        }

        mProgressBar = (ProgressBar)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_progressbar"));

        mToggleTerms = (ToggleButton)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_toggle_left"));
        mTogglePrivacy = (ToggleButton)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_toggle_right"));

        // The toggles are hidden until both pages finish loading, so the user cannot agree before
        // the texts have appeared.
        mToggleTerms.setVisibility(View.INVISIBLE);
        mTogglePrivacy.setVisibility(View.INVISIBLE);

        mToggleTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background color mirrors the checked state: dark when checked, default when
                // unchecked.
                if(mToggleTerms.isChecked()) {
                    mToggleTerms.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefaultDark));
                }
                else {
                    mToggleTerms.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefault));
                }
                // Both handlers run the same close check, so whichever toggle is checked second
                // closes the dialog. Unchecking a toggle only restores its color.
                if(mToggleTerms.isChecked() && mTogglePrivacy.isChecked()) {
                    cancel();

                    // The flag is stored before the listener hears OnClosed, so a listener that
                    // reads nfree_agreeview_didagree already sees true.
                    PlayerPrefs.SetBoolean("nfree_agreeview_didagree", true);

                    NFreeLog.d("NFreeSDK", "NFreeAgreeView closed");

                    if (mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });
        mTogglePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTogglePrivacy.isChecked()) {
                    mTogglePrivacy.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefaultDark));
                }
                else {
                    mTogglePrivacy.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefault));
                }
                if(mToggleTerms.isChecked() && mTogglePrivacy.isChecked()) {
                    cancel();

                    PlayerPrefs.SetBoolean("nfree_agreeview_didagree", true);

                    NFreeLog.d("NFreeSDK", "NFreeAgreeView closed");

                    if (mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });

        mWebViewTerms = (WebView)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_webview_left"));
        mWebViewPrivacy = (WebView)findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_webview_right"));

        mWebViewPrivacy.requestLayout();

        // Both loads start here. Their clients share mLoadCount, so the toggles appear after
        // whichever page finishes second.
        LoadWebView(mWebViewTerms, mURLTerms);
        LoadWebView(mWebViewPrivacy, mURLPrivacy);
    }

    /**
     * Applies the same settings to either web view and installs a new client on each call. Each
     * view therefore keeps its own error and loaded flags while sharing the dialog's load counter,
     * progress bar and toggles.
     */
    void LoadWebView(WebView kWebView, String szURL)
    {
        //WebViewSettings
        kWebView.getSettings().setLoadWithOverviewMode(true);
        // With overview mode and a wide viewport, the page is laid out at its wide viewport width
        // and zoomed out to fit the view's width.
        kWebView.getSettings().setUseWideViewPort(true);

        //WebView 스크롤바 항상 표시
        kWebView.setScrollbarFadingEnabled(false);

        //WebView PlugIn 설정
        kWebView.getSettings().setJavaScriptEnabled(true);
        kWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //WebView 새창 띄우기 허용.
        kWebView.getSettings().setSupportMultipleWindows(true);

        //WebView 컨텐츠 사이즈 맞추기
        kWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //WebView 스크롤바 스타일 설정
        kWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        kWebView.setWebViewClient(new WebViewClient() {
            // Each web view has its own error flag and counts toward mLoadCount once.
            private boolean mIsError = false;
            private boolean mIsLoaded = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NFreeLog.v("NFreeSDK", "NFreeAgreeView shouldOverrideUrlLoading : " + url);

                // A new navigation clears the error flag, so a later good load makes the view
                // visible again.
                mIsError = false;

                return super.shouldOverrideUrlLoading(view, url);
            }

            //error 시 처리
            @Override
            public void onReceivedError(WebView view,	int errorCode, String description, String failingUrl) {
                NFreeLog.v("NFreeSDK", "onReceivedError : " + description);

                // onPageFinished reads this flag when the same load ends and hides the view.
                mIsError =true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

                //에러가 발생하지 않았을 때만 화면을 표시한다.
                if(mIsError)
                    kWebView.setVisibility(View.GONE);
                else
                    kWebView.setVisibility(View.VISIBLE);

                // A view's first finished page counts, a failed load included; a redirect's second
                // finish does not. A page that errors stays hidden but still lets the toggles appear.
                if (!mIsLoaded) {
                    mIsLoaded = true;
                    ++mLoadCount;
                }

                //두 페이지 모두 로드되면 동의 버튼을 표시한다.
                if(mLoadCount>=2 && mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                    mToggleTerms.setVisibility(View.VISIBLE);
                    mTogglePrivacy.setVisibility(View.VISIBLE);
                }

                super.onPageFinished(view, url);
            }
        });
        // loadUrl returns before the page has loaded; the client callbacks above drive everything
        // that follows.
        kWebView.loadUrl(szURL);
        NFreeLog.v("NFreeSDK", "LoadURL : " + szURL);
    }
}
