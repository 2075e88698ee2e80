/*
 * Wraps a MediaPlayer that draws onto a TextureView surface, inside a layout with a play button, a
 * full-play button, a loading spinner, a seek bar and time labels, and reports what happens to a
 * PlaybackListener. load prepares the stream muted; onPrepared fills in the duration, moves to the
 * paused state and calls resume, which unmutes and starts playback. Pausing, rewinding on
 * completion, seeking and visibility changes move through the integer playState and the
 * isRealPause, isComplete and resumeFromStart flags. Errors and stop release the player and load
 * again, and retryCount limits how many times that happens.
 */
package com.briritor.gh2.widget;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.player.VideoInfo;
import com.briritor.kernel.utils.LogUtil;

import java.util.Formatter;

/**
 * 视频播放自定义控件，支持控制栏隐藏显示
 */

public class Gh2CustomVideoView extends RelativeLayout implements
        View.OnClickListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created on first need by prepareMediaPlayer, replaced by the instance handed to onPrepared
     * and onError, and set to null when stop releases it.
     */
    private MediaPlayer mediaPlayer;

    //播放或者暂停
    private ImageButton playButton;
    //全屏播放按钮
    private Button fullPlayButton;
    //播放状态栏
    private SeekBar seekBar;
    //当前视频时间
    private TextView currentTimeText;
    //总时间
    private TextView totalTimeText;
    //循环当前时间的handler
    private Handler handler;


    private ProgressBar progressBar;
    //显示的控制栏
    private RelativeLayout controlLayout;

    //播放状态
    private int playState;
    /**
     * Last requested mute state; load sets it to true before preparing and resume sets it to
     * false.
     */
    private boolean muted;

    private AudioManager audioManager;

    private StringBuilder formatBuilder;
    private Formatter formatter;

    private String dataSource;

    private Surface surface;

    //视频的总时间
    private String totalTimeLabel;

    /**
     * True while the user drags the seek bar; onStartTrackingTouch and onProgressChanged set it
     * and onStopTrackingTouch clears it.
     */
    private boolean seeking;
    /**
     * Reload attempts made by stop. onPrepared resets it to 0, stop reloads only while it is at
     * most 3, and onError reports a video error once it has reached 3.
     */
    private int retryCount;
    /**
     * Set after completion; while this or isComplete is true, becoming visible pauses the video
     * instead of resuming it.
     */
    private boolean isRealPause;
    private boolean isComplete;
    /**
     * resetPlaybackFlags sets it to true each time playback starts; while it is false, doFullPause
     * also rewinds to the start.
     */
    private boolean resumeFromStart;
    /**
     * doFullPause, doPlayBack, resume, onClick and the last branch of stop call it without a null
     * check, so it must be set before those run.
     */
    private PlaybackListener listener;


    protected Gh2CustomVideoView() {
        super(null);
    }

    /**
     * Returns true for every event, so this view consumes all touches and nothing under it
     * receives them.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }


    /**
     * Keeps an existing player, so the listener wiring in createMediaPlayer runs once per player;
     * synchronized so concurrent callers of this method do not each create one.
     */
    private synchronized void prepareMediaPlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = createMediaPlayer();
        }
    }

    /**
     * Registers this view for prepared, completion, info and error callbacks and sends audio to
     * the music stream; buffering updates are attached later in onPrepared. With no valid surface
     * yet, it calls stop instead of attaching one.
     */
    private MediaPlayer createMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.reset();

        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (this.surface != null && this.surface.isValid()) {
            this.mediaPlayer.setSurface(this.surface);
        } else {
            this.stop();
        }

        return this.mediaPlayer;
    }


    /**
     * Marks the start of playback: state 1, no user pause, not complete, and resumeFromStart set.
     */
    private void resetPlaybackFlags() {
        this.resumeFromStart = true;
        this.setCurrentPlayState(1);
        this.setIsRealPause(false);
        this.setIsComplete(false);
    }

    /**
     * Converts milliseconds to text and drops the hour field when it is zero: 3725000 ms is 3725
     * s, which gives 5 s, 62 % 60 = 2 min and 1 h, so "1:02:05", while 65000 ms gives "01:05".
     */
    private String formatTime(int time) {
        time /= 1000;
        int seconds = time % 60;
        int minutes = time / 60 % 60;
        int hours = time / 3600;
        this.formatBuilder.setLength(0);
        return hours > 0 ? this.formatter.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString() : this.formatter.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString();
    }

    private void showPlayButton() {
        this.progressBar.setVisibility(VISIBLE);
        this.playButton.setImageResource(R.drawable.album_btn_media_play_selector);
        this.fullPlayButton.setVisibility(VISIBLE);
    }

    /**
     * Hides the spinner. While playing, the button shows the stop icon and the full-play button is
     * hidden; otherwise the play icon and the full-play button show.
     */
    private void updatePlayButton(boolean isPlaying) {
        this.progressBar.setVisibility(GONE);
        this.playButton.setImageResource(isPlaying ? R.drawable.album_btn_media_stop_selector : R.drawable.album_btn_media_play_selector);
        this.fullPlayButton.setVisibility(isPlaying ? GONE : VISIBLE);
    }

    private void hideLoading() {
        this.progressBar.setVisibility(GONE);
        this.playButton.setImageResource(R.drawable.album_btn_media_stop_selector);
        this.fullPlayButton.setVisibility(GONE);
    }

    /**
     * playState is 0 while loading or after stop, 1 once playback starts, and 2 when prepared or
     * paused; load acts only in 0, doFullPause only in 1 and resume only in 2.
     */
    private void setCurrentPlayState(int state) {
        this.playState = state;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return this.mediaPlayer != null ? this.mediaPlayer.getDuration() : -1;
    }

    public boolean isRealPause() {
        return this.isRealPause;
    }

    /**
     * Acts only in state 0, so it does not restart a stream that is already loaded. A failure
     * while setting the source or preparing goes to stop, which may call load again; the rest
     * continues in onPrepared.
     */
    public void load() {
        LogUtil.d("CustomVideoView", "load:" + this.dataSource);
        if (this.playState == 0) {
            this.showPlayButton();

            try {
                this.setCurrentPlayState(0);
                this.prepareMediaPlayer();
                this.setMuted(true);
                this.mediaPlayer.setDataSource(this.dataSource);
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                this.stop();
            }

        }
    }

    /**
     * The flag is always stored, but the volume is applied only when both the player and the audio
     * manager exist; otherwise only the flag changes.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        float volume;
        if (this.mediaPlayer != null && this.audioManager != null) {
            volume = muted ? 0.0F : 1.0F;
            this.mediaPlayer.setVolume(volume, volume);
        }

    }

    /**
     * Pauses only from state 1 and moves to state 2; removing the handler's callbacks stops the
     * message-1 updates that resume and seekAndResume start.
     */
    public void doFullPause() {
        if (this.playState == 1) {
            LogUtil.d("CustomVideoView", "do full pause");
            this.setCurrentPlayState(2);
            if (this.isPlaying()) {
                this.mediaPlayer.pause();
                if (!this.resumeFromStart) {
                    this.mediaPlayer.seekTo(0);
                }
            }

            this.updatePlayButton(false);
            this.listener.onPlayStateChanged(false);
            this.handler.removeCallbacksAndMessages(null);

        }
    }

    /**
     * Unlike doFullPause it runs in any state and always rewinds to 0 before pausing. Clearing the
     * seek-complete listener keeps a pending seekAndResume from restarting playback after the
     * rewind.
     */
    public void doPlayBack() {
        LogUtil.d("CustomVideoView", " do play back");
        this.setCurrentPlayState(2);
        this.handler.removeCallbacksAndMessages(null);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnSeekCompleteListener(null);
            this.mediaPlayer.seekTo(0);
            this.mediaPlayer.pause();
        }

        this.updatePlayButton(false);
        this.listener.onPlayStateChanged(false);
    }

    /**
     * Acts only in state 2 and unmutes first, so the muted preparation from load becomes audible
     * here. If the player is not running, it enters state 1, starts the player and posts message
     * 1; the seek-complete listener is cleared so that an earlier seekAndResume cannot start the
     * player again.
     */
    public void resume() {
        if (this.playState == 2) {
            this.setMuted(false);
            LogUtil.d("CustomVideoView", "resume");
            if (!this.isPlaying()) {
                this.resetPlaybackFlags();
                this.mediaPlayer.setOnSeekCompleteListener(null);
                this.mediaPlayer.start();
                this.handler.sendEmptyMessage(1);
                this.updatePlayButton(true);
                this.listener.onPlayStateChanged(true);

            } else {
                this.updatePlayButton(false);
                this.listener.onPlayStateChanged(false);
            }

        }
    }

    /**
     * The buttons change to the playing look at once, but start and the handler message wait for
     * onSeekComplete, so playback begins only once the player has reached msec.
     */
    public void seekAndResume(int msec) {
        if (this.mediaPlayer != null) {
            this.updatePlayButton(true);
            this.listener.onPlayStateChanged(true);

            this.resetPlaybackFlags();
            this.mediaPlayer.seekTo(msec);
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    LogUtil.i("CustomVideoView", "do seek and resume");
                    Gh2CustomVideoView.this.mediaPlayer.start();
                    Gh2CustomVideoView.this.handler.sendEmptyMessage(1);
                }
            });
        }

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Tapping the video surface toggles the control bar and tells the listener the new visibility.
     * Either play button passes the source and the total-time label to the listener as a
     * VideoInfo, and does nothing until setTotalTime has supplied a label.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.play_video_textureview) {
            if (this.controlLayout.getVisibility() == VISIBLE) {
                this.controlLayout.setVisibility(GONE);
                this.listener.setControlsVisible(false);
            } else {
                this.controlLayout.setVisibility(VISIBLE);
                this.listener.setControlsVisible(true);
            }
        } else if (v.getId() == R.id.play_btn || v.getId() == R.id.btn_play_max) {
            VideoInfo mVideoInfo = new VideoInfo();
            mVideoInfo.setVideoPath(this.dataSource);
            if (totalTimeLabel == null) return;
            mVideoInfo.setTotalTime(totalTimeLabel);
            this.listener.onPlayRequested(mVideoInfo);

        }

    }

    /**
     * Moves the seek bar to its end, tells the listener, then lets doPlayBack rewind and pause.
     * The complete and real-pause flags are set afterwards so that onVisibilityChanged keeps the
     * video paused.
     */
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d("CustomVideoView", "onCompletion:" + Thread.currentThread().getName());
        this.seekBar.setProgress(this.getDuration());
        if (this.listener != null) {
            this.listener.onPlaybackCompleted();
        }

        this.doPlayBack();
        this.setIsComplete(true);
        this.setIsRealPause(true);
    }

    /**
     * Resets the failed player and, once retryCount has reached 3, shows the play look and reports
     * the error. stop then releases the player and reloads while retryCount is at most 3, so at 3
     * it reports and still reloads once, raising the count to 4.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d("CustomVideoView", "do error:" + what + ",extra:" + extra);
        this.playState = 1;
        this.mediaPlayer = mp;
        if (mp != null) {
            mp.reset();
        }

        if (this.retryCount >= 3) {
            this.updatePlayButton(false);
            if (this.listener != null) {
                this.listener.onPlayStateChanged(true);
                this.listener.onVideoError();
            }
        }

        this.stop();
        return false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Runs after load's prepareAsync. The seek-bar range and the total-time label come from the
     * duration, and a successful prepare clears retryCount. State 2 is set first because resume
     * acts only in that state, so preparing ends in unmuted playback.
     */
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d("CustomVideoView", "onPrepare:" + this.getDuration());
        this.hideLoading();
        this.seekBar.setMax(this.getDuration());
        this.totalTimeText.setText(this.formatTime(this.getDuration()));
        this.mediaPlayer = mp;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.retryCount = 0;
            if (this.listener != null) {
                this.listener.onVideoPrepared();
            }

            this.setCurrentPlayState(2);
            this.resume();
        }
    }

    /**
     * Only user drags update the time label, which then shows the thumb's position while the
     * player has not moved yet.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            LogUtil.d("CustomVideoView", "onProgressChanged:" + this.seeking);
            this.seeking = true;
            this.currentTimeText.setText(this.formatTime(seekBar.getProgress()));
        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d("CustomVideoView", "onStartTrackingTouch:" + this.seeking);
        this.seeking = true;
    }

    /**
     * The seek is applied only in state 1; while paused, the dragged position is shown but not
     * sent to the player.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d("CustomVideoView", "onStopTrackingTouch:" + this.seeking);
        this.seeking = false;
        if (this.playState == 1) {
            this.seekAndResume(seekBar.getProgress());
        }

    }

    /**
     * Wraps the texture in a Surface and attaches it to the existing or a newly created player, so
     * frames render into this TextureView.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.d("CustomVideoView", "onSurfaceTextureAvailable");
        this.surface = new Surface(surface);
        this.prepareMediaPlayer();
        this.mediaPlayer.setSurface(this.surface);
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.d("CustomVideoView", "onSurfaceTextureSizeChanged");
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Resumes only when the view becomes visible in state 2 with neither a user pause nor
     * completion recorded. Every other case goes to doFullPause, which changes nothing unless the
     * state is 1.
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.d("CustomVideoView", "onVisibilityChanged: " + visibility + "," + this.playButton.getVisibility());
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && this.playState == 2) {
            if (!this.isRealPause() && !this.isComplete()) {
                this.resume();
            } else {
                this.doFullPause();
            }
        } else {
            this.doFullPause();
        }

    }

    /**
     * The player is reset before stop, so stop is wrapped in a catch; then it is released and the
     * reference dropped. State 0 lets load act. While retryCount is at most 3 it is raised and
     * load runs again; after that the play look is shown and the listener is told that playback
     * stopped.
     */
    public void stop() {
        LogUtil.d("CustomVideoView", "do stop");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.setOnSeekCompleteListener(null);
            try {
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.handler.removeCallbacksAndMessages(null);
        this.setCurrentPlayState(0);
        if (this.retryCount <= 3) {
            ++this.retryCount;
            this.load();
        } else {
            this.updatePlayButton(false);
            this.listener.onPlayStateChanged(false);
        }

    }

    public void setDataSource(String mDataSource) {
        this.dataSource = mDataSource;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsRealPause(boolean isRealPause) {
        this.isRealPause = isRealPause;
    }

    public void setListener(Gh2CustomVideoView.PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the label used by onClick and shows it at once if the time view exists; onPrepared
     * later overwrites that view's text with the player's own duration.
     */
    public void setTotalTime(String totalTime) {
        this.totalTimeLabel = totalTime;
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(totalTime);
        }

    }

    /**
     * Callbacks this view uses to report completion, control-bar visibility, play-state changes,
     * preparation, errors and play-button requests.
     */
    public interface PlaybackListener {
        void onPlaybackCompleted();

        void setControlsVisible(boolean visible);

        void onPlayStateChanged(boolean isPlaying);


        void onVideoPrepared();


        void onVideoError();

        void onPlayRequested(VideoInfo mVideoInfo);
    }
}
