/*
 * Checks the album's three players (preview, video screen and full-screen player) on a video that
 * Robolectric's media player reports as 60000 ms long. Before each test the video is registered,
 * and a create listener keeps the shadow of the latest MediaPlayer in media, so assertions see
 * whichever player the screen created. Screens are launched through launch(). surfaceAppears()
 * calls the surface callbacks and the prepared listener by hand, because neither runs by itself
 * here, and then idles the main looper.
 */
package com.briritor.gh2.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.player.VideoInfo;
import com.briritor.standin.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The GH2 album's players on a one-minute video of the phone's media folder.
 */
@RunWith(RobolectricTestRunner.class)
public class Gh2PlayersTest {
    private static final String VIDEO = "file:///sdcard/GH2/v.mp4";
    private ShadowMediaPlayer media;

    @Before
    public void describeTheVideo() {
        // MediaInfo takes the duration (60000 ms) and the preparation delay (0).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player overwrites media, so the latest one wins.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = shadow);
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // The intent gets the screen's class and keeps its extras; setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The player's surface appears, the phone's media player prepares the video. */
    private void surfaceAppears(Activity activity) {
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The player is prepared only after the surface exists.
        media.invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePreviewPlaysPausesAndSeeksWithTheTimeShown() throws Exception {
        PreviewActivity preview = launch(PreviewActivity.class, new Intent().putExtra("video_url", VIDEO));
        surfaceAppears(preview);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        // The end time shows 60000 ms as hours, minutes and seconds.
        assertEquals("00:01:00", text(preview, R.id.end_time));

        preview.findViewById(R.id.bottom_play_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        SeekBar bar = preview.findViewById(R.id.seekbar_media);
        bar.setProgress(5000);
        // setProgress from code is not a user change, so the listener is called by hand: the
        // progress change, then the release that triggers the seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 5000 seeks to 30000 ms, the video's midpoint.
        assertEquals(30000, media.getCurrentPositionRaw());

        preview.findViewById(R.id.bottom_play_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        // After play resumes, the start time must catch up to the seek position within the wait.
        Waiting.waitFor(() -> text(preview, R.id.start_time).equals("00:00:30"), 3000, Duration.ZERO, 30);
        assertEquals("00:00:30", text(preview, R.id.start_time));
    }

    @Test
    public void theVideoScreenPlaysAndClosesAtTheEnd() {
        VideoPlayActivity screen = launch(VideoPlayActivity.class, new Intent().putExtra("video_url", VIDEO));
        surfaceAppears(screen);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

        // Completion must finish the screen.
        media.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFullScreenPlayerShowsNameAndLengthPausesAndSeeks() {
        VideoInfo video = new VideoInfo();
        video.setVideoPath(VIDEO);
        Gh2FimiPlayerActivity player = launch(Gh2FimiPlayerActivity.class,
                new Intent().putExtra("FmMediaPlayer_FmMediaInfo", video));
        // Running the looper for 100 ms lets posted work fill in the texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("v.mp4", text(player, R.id.tv_photo_name));
        // This player shows the length as minutes and seconds only.
        assertEquals("01:00", text(player, R.id.tv_total_time));
        // The play button is selected while playing, and a tap pauses.
        assertTrue(player.findViewById(R.id.btn_play).isSelected());

        player.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        SeekBar bar = player.findViewById(R.id.seekbar_media);
        // Here the bar's progress is in milliseconds: 30000 shows as 00:30 at once, and the seek
        // lands after the looper idles.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        assertEquals("00:30", text(player, R.id.tv_current_time));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, media.getCurrentPositionRaw());

        player.findViewById(R.id.media_back_btn).performClick();
        assertTrue(player.isFinishing());
    }
}
