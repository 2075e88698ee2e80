/*
 * Plays one video full screen in a FimiVideoView and keeps its controls in step with it. initView
 * has to run before startPlay, because the listeners and the ticker write to the views it looks
 * up. startPlay registers the prepared and completion listeners, opens the url, starts playing and
 * starts a one-second ticker on the main thread that copies the player's position to the time text
 * and the seek bar. The seek bar's range is the video's length in the player's own units, so a
 * drag turns straight into seekTo. Back calls onDestroy, which stops the ticker and playback and
 * then calls the listener.
 */
package com.briritor.x9.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.player.FermiPlayerUtils;
import com.briritor.player.IMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.R;

/**
 * Plays one video full screen in a FimiVideoView, with the player's controls: the name, play and
 * pause, a seek bar, the time played and the length (updated every second), and back, which stops
 * the video and tells the listener the player is closed.
 */
public class MediaPlayerController implements SeekBar.OnSeekBarChangeListener {

    /**
     * The screen that hosts the player implements this; onDestroy calls it once, after playback
     * has stopped.
     */
    public interface PlayerListener {
        void onPlayerClosed();
    }

    /**
     * Used for the played time and, once the video is prepared, for the length, so both texts
     * match.
     */
    private static final String TIME_PATTERN = "mm:ss";
    private final FimiVideoView videoView;
    private final MediaInfo mediaInfo;
    private final PlayerListener listener;
    /**
     * Bound to the main looper, so the ticker always updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected View contentView;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;

    /**
     * Reposts itself every 1000 ms; it only stops when onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, 1000);
        }
    };

    public MediaPlayerController(FimiVideoView videoView, MediaInfo mediaInfo, PlayerListener listener) {
        this.videoView = videoView;
        this.mediaInfo = mediaInfo;
        this.listener = listener;
    }

    public void initView(Activity activity, View contentView) {
        this.contentView = contentView;
        playButton = (ImageButton) contentView.findViewById(R.id.btn_play);
        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar_media);
        currentTimeText = (TextView) contentView.findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) contentView.findViewById(R.id.tv_total_time);
        TextView nameText = (TextView) contentView.findViewById(R.id.tv_photo_name);
        nameText.setText(mediaInfo == null ? null : mediaInfo.getName());
        // Until onPrepared replaces it, the length text shows the album's duration string; a null
        // mediaInfo gives it no text.
        totalTimeText.setText(mediaInfo == null ? null : mediaInfo.getDuration());
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's real state decides the toggle, not the button, so the button cannot
                // drift out of step.
                setAutoPlay(!videoView.isPlaying());
            }
        });
        contentView.findViewById(R.id.media_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroy();
            }
        });
    }

    /** Opens the video and plays it once it is ready. */
    public void startPlay() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                // With the maximum set to the duration, a progress value is a position. For
                // example, position 45000 of 90000 puts the thumb halfway.
                seekBar.setMax(mediaPlayer.getDuration());
                totalTimeText.setText(FermiPlayerUtils.getTimelineString(mediaPlayer.getDuration(), TIME_PATTERN));
            }

            @Override
            public void onStartStream() {
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mediaPlayer) {
                playButton.setSelected(false);
                // At the end the thumb jumps to the maximum; the next tick sets it to whatever
                // position the player reports.
                seekBar.setProgress(seekBar.getMax());
            }
        });
        videoView.setVideoPath(mediaInfo == null ? null : mediaInfo.getUrl());
        setAutoPlay(true);
        handler.post(ticker);
    }

    /** Plays (true) or pauses (false); the play button shows which. */
    public void setAutoPlay(boolean play) {
        if (play) {
            videoView.start();
        } else {
            videoView.pause();
        }
        playButton.setSelected(play);
    }

    /** Stops the video and closes the player. */
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        videoView.stopPlayback();
        listener.onPlayerClosed();
    }

    private void showPosition() {
        int position = videoView.getCurrentPosition();
        currentTimeText.setText(FermiPlayerUtils.getTimelineString(position, TIME_PATTERN));
        // Here the seek bar calls onProgressChanged with fromUser false, so the ticker never
        // triggers a seek.
        seekBar.setProgress(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the time text is set at once rather than waiting for the
        // next tick.
        if (fromUser) {
            videoView.seekTo(progress);
            currentTimeText.setText(FermiPlayerUtils.getTimelineString(progress, TIME_PATTERN));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
