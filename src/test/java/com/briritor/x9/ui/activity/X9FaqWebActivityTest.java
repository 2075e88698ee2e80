/*
 * Drives the FAQ web screen under Robolectric against a local HTTP server that is started once for
 * the class. Each test builds a fresh activity whose base URL points at that server, then inspects
 * the WebView the screen placed inside its web container. One test follows the loaded URL back to
 * the server and checks the page, the title bar and the return button. The other feeds progress
 * values to the page's chrome client to show how long the loading dialog lives.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.standin.PageStandIn;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class X9FaqWebActivityTest {
    /**
     * Static, so one server serves every test; it starts before any activity is built and stops
     * after the last test.
     */
    private static WebStandIn web;
    private X9FaqWebActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startServer() throws Exception {
        web = new WebStandIn();
        PageStandIn.register(web);
    }

    @AfterClass
    public static void stopServer() {
        web.stop();
    }

    @Before
    public void open() {
        // Set before the activity is built, so the URL the screen composes carries this server's
        // address.
        ComonStaticURL.setBaseUrl(web.baseUrl());
        activity = Robolectric.buildActivity(X9FaqWebActivity.class).setup().get();
        // The screen's WebView is expected as the first child of the rl_web_view container.
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.rl_web_view)).getChildAt(0);
    }

    @Test
    public void loadsTheFaqPageFromTheWebServer() throws Exception {
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertEquals(web.baseUrl() + "x9/faq.html", url);
        // Robolectric's WebView only records the URL it was given, so fetching that URL over HTTP
        // shows the address really serves the FAQ page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>FAQ</title>"));
        }
        assertEquals("FAQ", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.iv_return).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoadingDialogShowsUntilThePageIsComplete() {
        ShadowWebView shadow = Shadows.shadowOf(webView);
        // Progress below 100 means the page is still loading, so the latest dialog is the loading
        // one and must be showing.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // At 100 that same dialog instance must be dismissed.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(loading.isShowing());
    }
}
