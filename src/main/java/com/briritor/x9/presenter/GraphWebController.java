/*
 * Hosts a JavaScript runtime in a WebView built here, loads a bundled HTML page into it, and
 * exposes a GraphJsBridge to page scripts under the name x9Callback. Code goes in through
 * executeScript. The bridge's callbacks come back out through the single Listener set with
 * setListener.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briritor.x9.graph.GraphController;
import com.google.blockly.utils.JavascriptUtil;

public class GraphWebController {

    private final GraphJsBridge bridge;
    private WebView webView;
    private Listener listener;

    public GraphWebController(Context context, GraphController controller) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // WebView.setWebContentsDebuggingEnabled exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        bridge = new GraphJsBridge(context, controller);
        webView.addJavascriptInterface(bridge, "x9Callback");

        bridge.setCallback(new GraphJsBridge.Callback() {
            @Override
            public void setBlockBusy(String uuid, boolean busy) {
                if (listener != null) {
                    listener.onResult(uuid, busy);
                }
            }

            @Override
            public void onFlightStateChanged(int status) {
                // Unlike setBlockBusy and onComplete, status and error are forwarded without a
                // null check, so setListener must be called before the page can report either.
                GraphWebController.this.listener.onStatus(status);
            }

            @Override
            public void onError(String message) {
                GraphWebController.this.listener.onMessage(message);
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.loadUrl("file:///android_asset/graphic/x9implement.html");
    }

    public void executeScript(String code) {
        Log.i("X9GraphCode", code);
        // makeJsString turns the raw code into a quoted JavaScript string literal, so quotes or
        // line breaks inside it cannot break the surrounding X9.execute(...) call.
        String jsCode = "X9.execute(" + JavascriptUtil.makeJsString(code) + ")";
        Log.i("X9GraphCode", jsCode);
        // Loading a javascript: URL runs the snippet in the current page, so it relies on the
        // asset page having already defined X9.
        webView.loadUrl("javascript:" + jsCode);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onResult(String uuid, boolean busy);

        void onStatus(int status);

        void onMessage(String message);

        void onFinish();

        void onGeneratorMessage(String message);

        void onWorkspaceReady();

        void onWorkspaceMessage(String message);
    }
}
