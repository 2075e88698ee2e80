/*
 * Shows the FAQ web page in a WebView that is built in code, placed into the layout container and
 * pointed at ComonStaticURL.getFaqUrl(). A progress dialog is shown while the page reports
 * progress below 100 and dismissed at 100. initData also shifts the title bar down according to
 * the status bar height. onDestroy detaches and destroys the WebView before the base class tears
 * down.
 */
package com.briritor.x9.ui.activity;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.NetworkDialog;
import com.briritor.x9.R;

/**
 * 常见问题
 */
public class X9FaqWebActivity extends BaseActivity implements View.OnClickListener {

    private View titleLayout;
    private TextView titleText;
    private ImageView returnImage;
    /**
     * Created in initWebView before loading starts; only the chrome client's progress callback
     * shows or dismisses it.
     */
    NetworkDialog loadingDialog;

    private RelativeLayout webViewContainer;
    /**
     * Created in initWebView and set to null in onDestroy after destroy(), so onDestroy's null
     * check also covers a WebView that was never built.
     */
    private WebView webView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_fqa_web_view;
    }

    private void initWebView() {
        this.titleLayout = findViewById(R.id.rl_title);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.returnImage = (ImageView) findViewById(R.id.iv_return);

        titleText.setText(getString(R.string.x9_setting_fqa));
        FontUtils.applyFont(getAssets(), titleText);

        returnImage.setOnClickListener(this);

        // Built from the application context, so the view holds no reference to this activity.
        webView = new WebView(getApplicationContext());
        webViewContainer = (RelativeLayout) findViewById(R.id.rl_web_view);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        webViewContainer.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed-content mode exists only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setScrollbarFadingEnabled(false);
        // Screens whose height is 2000 pixels or more get smaller page text.
        if (DensityUtils.getScreenHeight(this)>=2000){
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        }


        loadingDialog = new NetworkDialog(mContext, com.briritor.sdk.R.style.network_load_progress_dialog, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent")) {
                    return true;
                }

                if (url.startsWith("youku")) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

        });


        webView.loadUrl(ComonStaticURL.getFaqUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Returns early while the activity is finishing, so the dialog is not shown on a
                // closing window.
                if (((X9FaqWebActivity) mContext).isFinishing()) {
                    return;
                }

                // Any value below 100 shows the dialog if it is not already showing, so a later
                // navigation shows it again. Exceptions from show and dismiss are caught and
                // printed.
                if (newProgress == 100) {

                    if (loadingDialog != null) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void initData() {
        initWebView();
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Example: statusBarHeight 72 → top margin is marginStatus + 60; statusBarHeight 48 → top
        // margin is 48.
        if (statusBarHeight > 60) {
            params.setMargins(0, marginStatus + 60, 0, 0);
            titleLayout.setLayoutParams(params);
        } else {
            params.setMargins(0, statusBarHeight, 0, 0);
            titleLayout.setLayoutParams(params);
        }
    }

    @Override
    public void doTrans() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_return) {
            if (isFinishing())
                return;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before it is stopped, blanked and destroyed. Its
        // field is cleared before super.onDestroy runs.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            // onPause affects only this WebView, not every WebView in the process.
            webView.onPause();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

}
