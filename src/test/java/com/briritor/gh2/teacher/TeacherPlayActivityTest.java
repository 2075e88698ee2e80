/*
 * Drives TeacherPlayActivity with Robolectric's media player. The video's address is registered
 * with a 60 s duration, and the shadow of each player created is kept in media. open sets the
 * network and builds the screen; videoIsReady plays the surface and prepared callbacks Android
 * would send. The tests cover play, pause, seek and full screen; asking before playing on mobile
 * data; asking again when the network returns as mobile data; and the network callback existing
 * only while the screen is open.
 */
package com.briritor.gh2.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.briritor.gh2.R;
import com.briritor.gh2.teacher.VideoPlayerListener.PlayStatus;
import com.briritor.gh2.widget.VideoOnLinePlayer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TeacherPlayActivityTest {
    private static WebStandIn web;

    /**
     * Stays null until a player is created, which shows whether playback started.
     */
    private String video;
    private ShadowMediaPlayer media;
    private ActivityController<TeacherPlayActivity> screen;
    private TeacherPlayActivity activity;
    private VideoOnLinePlayer player;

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
    public void describeTheVideo() {
        video = web.baseUrl() + "gh2/teacher/" + PageStandIn.VIDEOS[0][0];
        // A duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps the shadow of the most recently created player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = shadow);
    }

    @Test
    public void playsPausesAndSeeksTheTutorialFullScreen() {
        open(ConnectivityManager.TYPE_WIFI);
        videoIsReady();
        assertEquals(PlayStatus.playing, player.getPlayStatus());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Playing hides the system bars.
        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        activity.findViewById(R.id.bottom_play_btn).performClick();
        assertEquals(PlayStatus.pause, player.getPlayStatus());
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());

        SeekBar bar = activity.findViewById(R.id.seekbar_media);
        // Position 30000 of 60000 after seeking means 5000 is half the bar's range. The seek
        // happens when tracking stops, and idling runs any work posted by it.
        bar.setProgress(5000);
        player.onProgressChanged(bar, 5000, true);
        player.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, media.getCurrentPositionRaw());

        // A second tap resumes playback; back then closes the screen.
        activity.findViewById(R.id.bottom_play_btn).performClick();
        assertEquals(PlayStatus.playing, player.getPlayStatus());
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onMobileDataItAsksBeforePlaying() {
        open(ConnectivityManager.TYPE_MOBILE);
        // On mobile data no player exists until the tip is confirmed with its right button.
        assertEquals(null, media);

        tip().findViewById(R.id.right_btn).performClick();
        videoIsReady();
        assertEquals(PlayStatus.playing, player.getPlayStatus());
    }

    @Test
    public void whenTheNetworkReturnsAsMobileDataItAsksAgain() {
        open(ConnectivityManager.TYPE_WIFI);
        videoIsReady();
        activity.findViewById(R.id.bottom_play_btn).performClick();
        // With no network, no tip is shown.
        TeacherActivityTest.setNetwork(-1);
        assertEquals(null, ShadowDialog.getLatestDialog());

        TeacherActivityTest.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // When the network returns as mobile data, playback stays paused and the tip asks again;
        // its left button closes the screen.
        assertEquals(PlayStatus.pause, player.getPlayStatus());
        tip().findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Back from the background it watches the network once more, and stops watching when closed. */
    @Test
    public void itWatchesTheNetworkOnlyWhileOpen() {
        open(ConnectivityManager.TYPE_WIFI);
        screen.pause().resume();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Pausing and resuming still leaves exactly one callback registered, not two.
        assertEquals(1, Shadows.shadowOf(manager).getNetworkCallbacks().size());
        screen.pause().stop().destroy();
        // Destroying the screen removes its callback.
        assertEquals(0, Shadows.shadowOf(manager).getNetworkCallbacks().size());
    }

    private void open(int network) {
        // The network is set before the screen is built, so the screen sees it from the start.
        TeacherActivityTest.setNetwork(network);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherPlayActivity.class)
                .putExtra("video_url", video).putExtra("video_title", PageStandIn.VIDEOS[0][1]);
        screen = Robolectric.buildActivity(TeacherPlayActivity.class, intent).setup();
        activity = screen.get();
        player = activity.findViewById(R.id.media_play_v);
    }

    /** The player's surface appears and the phone's media player reports the video prepared. */
    private void videoIsReady() {
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Plays the surface creation on every callback registered with the view's holder.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Reports the video prepared; idling then runs the work the screen posts in response.
        media.invokePreparedListener();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
