/*
 * Shows the guide page in a WebView, with a native title bar, back and refresh buttons, a loading
 * overlay and a no-network panel. Connectivity reaches it three ways: TeacherReceiver events
 * delivered to netEvent, a ConnectivityManager callback that posts to the Handler, and direct
 * checks in onResume and onClick. networkConnected is shared by these paths so that netEvent
 * reacts only to real transitions. Each path either shows the no-network panel and hides the
 * WebView, or reloads the current page, loading the guide URL when none is loaded yet. initView
 * uses webView, which initData assigns, so initData must run first.
 */
package com.briritor.gh2.teacher;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.event.EventMessage;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.receiver.NetworkStateReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherActivity extends BaseGHTwoActivity implements View.OnClickListener {

    WebView webView;
    WebSettings webSettings;

    private final String guideUrl = ComonStaticURL.getGuideBookUrl();

    private Button refreshButton;
    private ImageButton backButton;

    private View netLayout;
    private View progressLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;

    /**
     * Last known connection state, written by netEvent, onResume and the network callback.
     */
    private boolean networkConnected=false;

    private TeacherReceiver teacherReceiver = new TeacherReceiver();

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Built on the main thread, so background network callbacks reach the views through it.
     * Message 1 means the network is back, 2 means it was lost, and 3 re-shows the title after an
     * offline refresh tap.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty URL means nothing has loaded yet, so the guide page is
                    // loaded instead of reloaded.
                    if (webView.getUrl() != null && !"".equals(webView.getUrl())) {
                        webView.reload();
                    } else {
                        webView.loadUrl(guideUrl);
                    }
                    break;
                case 2:
                    netLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    break;
                case 3:
                    titleText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void initView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page clears both overlays and copies the page's own title into the
                // native title bar.
                progressLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                titleText.setText(webView.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load when a certificate error occurs.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads show the loading overlay. They return the default false, so the
                // WebView still loads the URL itself.
                progressLayout.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                progressLayout.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay stays visible until progress reaches 100.
                if (newProgress == 100) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.teacher_layout;
    }

    @Override
    public void initData() {
        webView = (WebView) findViewById(R.id.webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Every load goes to the network, which is why lost connectivity hides the page instead of
        // showing cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting only exists from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts call VideoJsBridge as window.fm to open a video.
        webView.addJavascriptInterface(new VideoJsBridge(this), "fm");

        refreshButton = (Button) findViewById(R.id.refresh_btn);
        netLayout = findViewById(R.id.net_layout);
        refreshButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);
        // Scales an 18-pixel margin from a 1920-pixel-high reference. For example, a
        // 1280-pixel-high screen gives 18*1280/1920 = 12. Multiplying before dividing keeps
        // integer precision.
        int margin = screenHeight * 18 / 1920;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // The title bar's top margin is the status bar height plus the scaled margin.
        params.setMargins(0, statusHeight + margin, 0, 0);

        titleText = (TextView) findViewById(R.id.title_tv);

        progressLayout = findViewById(R.id.progress_layout);
    }

    @Override
    protected void setListeners() {
        // Paired with unregister and unregisterReceiver in onDestroy.
        EventBus.getDefault().register(this);
        registerReceiver(teacherReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @Override
    protected void initParams() {
        StatusBarUtils.setTranslucent(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEvent(EventMessage<NetworkStateReceiver.NetState> eventMessage) {
        // Ignores EventBus messages that do not carry the TeacherReceiver tag.
        if (!AppConstants.noMobileNetKey.equals(eventMessage.getTag())) return;
        NetworkStateReceiver.NetState data=eventMessage.getData();
        boolean connected=false;
        // Only Mobile and Wifi count as connected; any other state stays false.
        if(data== NetworkStateReceiver.NetState.None){
            connected=false;
        }else if(data== NetworkStateReceiver.NetState.Mobile||data== NetworkStateReceiver.NetState.Wifi){
            connected=true;
        }
        // Acts only on a change. For example, a Wifi event after a Mobile event is connected both
        // times, so it is ignored.
        if(networkConnected==connected)return;
        networkConnected=connected;

        // On reconnect, the panel is not hidden here; onPageFinished hides it once the page loads.
        if(!connected){
            netLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else{
            if (webView.getUrl() != null && !"".equals(webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(guideUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();
        if(id==R.id.refresh_btn){
            // When offline, nothing loads. The title is hidden and message 3 shows it again 200 ms
            // later.
            if(!NetworkUtils.isNetworkConnected(this)){
                titleText.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(3, 200);
                return;
            }
            if (webView.getUrl() != null && !"".equals(webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(guideUrl);
            }
            webView.setVisibility(View.VISIBLE);

        }else if(id==R.id.back_btn){
            // Page history is used only while online; otherwise the button closes the activity.
            if(webView.canGoBack()&&NetworkUtils.isNetworkConnected(this)){
                webView.goBack();
            }else{
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(teacherReceiver);
        // The callback exists only on API 21 and above after a resume with a network, hence the
        // null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (manager != null) manager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if(webView!=null){
            // Blanks the page and clears history, then detaches the WebView from its parent before
            // destroying it. Nulling the field stops the network callback from posting further
            // messages.
            webView.loadDataWithBaseURL(null,"", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView =null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK&&webView.canGoBack()&&NetworkUtils.isNetworkConnected(this)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An offline resume shows the panel and returns early, so the network callback is
        // registered only after a resume that finds a connection.
        if(!NetworkUtils.isNetworkConnected(this)) {
            networkConnected=false;
            netLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        }
        networkConnected=true;
        netLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Every online resume reloads the page.
        if (webView.getUrl() != null && !"".equals(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(guideUrl);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if(manager==null)return;
            // Registered at most once per activity instance.
            if(networkCallback!=null)return;
            networkCallback=new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    networkConnected=true;
                    if(webView!=null){
                        // Network callbacks do not run on the main thread, so view changes go
                        // through the handler.
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    networkConnected=false;
                    if(webView!=null){
                        handler.sendEmptyMessage(2);
                    }
                }
            };
            // The request stays active until onDestroy unregisters it.
            manager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

}
