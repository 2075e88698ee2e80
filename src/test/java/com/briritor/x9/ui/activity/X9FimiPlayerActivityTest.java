/*
 * Checks the full-screen player from end to end. A video's name and URL go in through the launch
 * intent, and Robolectric's media player reports a length for that URL. The test then reads the
 * name and time labels, toggles play, calls the seek bar's listener directly and presses back.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.player.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The full-screen player: the video's name and length, pause and play, seek with the time shown.
 */
@RunWith(RobolectricTestRunner.class)
public class X9FimiPlayerActivityTest {

    @Test
    public void playsPausesAndSeeksWithTheTimeShown() {
        String url = "file:///sdcard/V1.mp4";
        // Registers a 65000 ms duration with no preparation delay for this source, so prepare
        // succeeds; 65000 ms is 65 s, which the total-time label shows as 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaInfo video = new MediaInfo();
        video.setName("V1.mp4");
        video.setUrl(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X9FimiPlayerActivity.class)
                .putExtra("FmMediaPlayer_FmMediaInfo", video);
        X9FimiPlayerActivity player = Robolectric.buildActivity(X9FimiPlayerActivity.class, intent).setup().get();
        // Advances the paused main looper by 100 ms so the player's posted preparation and label
        // updates run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("V1.mp4", ((TextView) player.findViewById(R.id.tv_photo_name)).getText().toString());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());
        // Selected means playing, so the click below pauses playback and clears it.
        assertTrue(player.findViewById(R.id.btn_play).isSelected());

        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.findViewById(R.id.btn_play).isSelected());

        SeekBar seekBar = player.findViewById(R.id.seekbar_media);
        // Calling the listener with fromUser true acts as a drag to 30000 ms, which the label
        // shows as 00:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("00:30", ((TextView) player.findViewById(R.id.tv_current_time)).getText().toString());

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
