/*
 * Three flags drive the view. prepared says the current player has finished prepareAsync;
 * targetPlaying says start() was asked for and survives setVideoPath; inBackground keeps a new
 * player off the surface while the screen is away. setVideoPath releases any old player, makes a
 * new one, wires its MediaPlayer callbacks to the listeners set here and opens the source, and
 * onPrepared then starts playback if targetPlaying is set. The surface callbacks attach and detach
 * the display as the surface comes and goes, and the quality task runs on the main looper through
 * one Handler.
 */
package com.briritor.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briritor.kernel.utils.LogUtil;
import com.briritor.player.FimiMediaPlayer;
import com.briritor.player.IMediaPlayer;

/**
 * Shows a video from a file path or a network address (the drone's live RTSP stream among them)
 * through a {@link FimiMediaPlayer}. Playback starts once the source is open if start() was
 * asked for; the picture follows the view's surface. While playing, the stream quality is
 * reported every second.
 */
public class FimiVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "FimiVideoView";
    private static final long QUALITY_PERIOD_MILLIS = 1000;

    /**
     * Decoding in software.
     */
    public static final int Video_Decode_Type_Soft = 1;

    /**
     * Replaced by each setVideoPath and set to null by release; every method checks it together
     * with prepared before using the player.
     */
    private FimiMediaPlayer player;
    /**
     * The methods below do nothing, or return a default, until the current player has reported it
     * is prepared.
     */
    private boolean prepared;
    /**
     * Records what the caller wants rather than what is playing: start sets it, and pause, errors
     * and release(true) clear it.
     */
    private boolean targetPlaying;
    private boolean inBackground;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.MediaQualityListener qualityListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every second until release removes it, even while paused, but only reports
     * while playing. reportQuality measures from its last sample, so 30 new frames and 250000
     * bytes over 1000 ms give 30 fps and 2000 kbps.
     */
    private final Runnable qualityTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying() && qualityListener != null) {
                player.reportQuality(qualityListener);
            }
            handler.postDelayed(this, QUALITY_PERIOD_MILLIS);
        }
    };

    public FimiVideoView(Context context) {
        this(context, null);
    }

    public FimiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view receives its own surface's create and destroy events, which attach and detach
        // the picture.
        getHolder().addCallback(this);
    }

    /**
     * Android's player chooses its decoder itself, so the type asked for changes nothing.
     */
    public void setDecodeType(int decodeType) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setmMediaQualityListener(IMediaPlayer.MediaQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    /**
     * Opens the source; an empty path leaves the view with nothing to play.
     */
    public void setVideoPath(String path) {
        // false keeps targetPlaying, so a start() asked for before or during an earlier source
        // also starts this one once it is prepared.
        release(false);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The callbacks below hand the listeners this player, captured as a final local.
        final FimiMediaPlayer opened = new FimiMediaPlayer();
        player = opened;
        opened.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before the listener runs, so the listener can already call start, seekTo or
                // getDuration.
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(opened);
                }
                // Playback starts here when start() came before preparation finished; a later
                // start() plays at once.
                if (targetPlaying) {
                    start();
                }
            }
        });
        opened.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && preparedListener != null) {
                    preparedListener.onStartStream();
                }
                return false;
            }
        });
        opened.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer go on to call the completion listener, as
                // Android's MediaPlayer does for unhandled errors.
                return reportError(opened, what, extra);
            }
        });
        opened.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(opened);
                }
            }
        });
        try {
            opened.setDataSource(path);
            // With no surface yet, or while in the background, the display is left unset;
            // surfaceCreated attaches it later.
            if (surfaceHolder != null && !inBackground) {
                opened.setDisplay(surfaceHolder);
            }
            // Returns at once; onPrepared or onError follows later.
            opened.prepareAsync();
        } catch (Exception e) {
            LogUtil.error(TAG, "cannot open " + path + ": " + e);
            // Open failures take the same path as playback errors, so listeners see a single kind
            // of failure.
            reportError(opened, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Clears both flags so that start() and the quality task leave the failed player alone, then
     * returns the listener's answer, or false when none is set.
     */
    private boolean reportError(FimiMediaPlayer failed, int what, int extra) {
        prepared = false;
        targetPlaying = false;
        return errorListener != null && errorListener.onError(failed, what, extra);
    }

    public void start() {
        targetPlaying = true;
        if (player != null && prepared) {
            player.start();
            // Removing first stops repeated start calls from running two report chains at once;
            // the first report comes one period after start.
            handler.removeCallbacks(qualityTask);
            handler.postDelayed(qualityTask, QUALITY_PERIOD_MILLIS);
        }
    }

    public void pause() {
        targetPlaying = false;
        // A player that isn't playing is not paused again; the quality task keeps running but
        // reports nothing until playback resumes.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int millis) {
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getDuration() {
        // Returns -1 while no duration is known yet; getCurrentPosition gives 0 in the same case.
        return player != null && prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Stops the current source before another one is opened.
     */
    public void stopPlay() {
        stopPlayback();
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Frees the player.
     *
     * @param clearTargetState whether a start() asked for earlier is forgotten too
     */
    public void release(boolean clearTargetState) {
        // Stops the report chain before the player goes, so the task never touches a released
        // player.
        handler.removeCallbacks(qualityTask);
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when there is no player, so a later start() waits for the next preparation.
        prepared = false;
        if (clearTargetState) {
            targetPlaying = false;
        }
    }

    /**
     * Goes on playing without a picture, for while the screen is away; the picture comes back
     * with the surface.
     */
    public void enterBackground() {
        inBackground = true;
        if (player != null) {
            // Only the display is dropped; the player, its position and targetPlaying stay.
            player.setDisplay(null);
        }
    }

    /**
     * Ends a play left running in the background.
     */
    public void stopBackgroundPlay() {
        // Does nothing once surfaceCreated has cleared inBackground, so it can't stop a play that
        // is back on screen.
        if (inBackground) {
            release(true);
            inBackground = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a source opened later in setVideoPath can attach to it.
        surfaceHolder = holder;
        inBackground = false;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player stops drawing to a surface that is being destroyed, while playback itself
        // goes on.
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
