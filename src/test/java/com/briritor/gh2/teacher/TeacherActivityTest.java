/*
 * Opens TeacherActivity against a WebStandIn serving the pages PageStandIn registers. The tests
 * check the guide page's address, the "fm" bridge opening TeacherPlayActivity with the video's
 * extras, the back button stepping back through the page's history, and the retry panel replacing
 * the page while offline. The server runs once for the whole class. Each test points the app at it
 * and turns on Wi-Fi before the screen is built, so the screen starts online and loads from the
 * server.
 */
package com.briritor.gh2.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.briritor.gh2.R;
import com.briritor.host.ComonStaticURL;
import com.briritor.standin.PageStandIn;
import com.briritor.standin.WebStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {
    private static WebStandIn web;

    private TeacherActivity teacher;
    private WebView page;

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
        // Set before the screen is built, so the page address uses the server.
        ComonStaticURL.setBaseUrl(web.baseUrl());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        teacher = Robolectric.buildActivity(TeacherActivity.class).setup().get();
        page = teacher.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheGuidePageWhoseVideoLinksOpenThePlayer() {
        ShadowWebView shadow = Shadows.shadowOf(page);
        assertEquals(web.baseUrl() + "gh2/teacher/index.html", shadow.getLastLoadedUrl());

        // Column 0 of a VIDEOS row is the path under the teacher folder; column 1 is the title.
        String video = web.baseUrl() + "gh2/teacher/" + PageStandIn.VIDEOS[0][0];
        ((VideoJsBridge) shadow.getJavascriptInterface("fm")).play(PageStandIn.VIDEOS[0][1], video);
        // The intent the bridge started, as recorded by Robolectric.
        Intent player = Shadows.shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("video_url"));
        assertEquals(PageStandIn.VIDEOS[0][1], player.getStringExtra("video_title"));

        // The user follows a link inside the guide: the page's history now has two entries.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        // With two history entries, back has a page to return to, so the button goes back once and
        // leaves the screen open.
        shadow.pushEntryToHistory(web.baseUrl() + "gh2/teacher/index.html#panorama");
        teacher.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(teacher.isFinishing());
    }

    @Test
    public void thePageGivesWayToTheRetryPanelWhileTheNetworkIsGone() {
        // Reloads are counted relative to this starting number.
        int reloads = Shadows.shadowOf(page).getReloadInvocations();
        setNetwork(-1);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.net_layout).getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The network's return triggers exactly one reload.
        assertEquals(reloads + 1, Shadows.shadowOf(page).getReloadInvocations());
    }

    /** Switches the phone to the network type (-1: none) and tells the app as Android does. */
    static void setNetwork(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type -1 leaves no active network; any other type becomes a connected, available network
        // of that type.
        Shadows.shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reaches receivers only once the main looper is idled on the next line, so
        // the screen has reacted before this method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
