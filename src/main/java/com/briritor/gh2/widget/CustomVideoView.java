package com.briritor.gh2.widget;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * The player of the GH2 video screen: a VideoPlayer (play, pause, seek, time shown) that the screen
 * adds to its layout and asks once a second how the play goes, which it reports to its listener.
 */
public class CustomVideoView extends VideoPlayer {

    public interface VideoPlayListener {
        void onVideoPause();

        void onVideoStart();

        void onVideoComplete();

        /** How far the video has played, in percent. */
        void onPlayProgress(int percent);

        void onVideoExit();
    }

    private final Activity activity;
    private VideoPlayListener listener;
    /**
     * Starts idle, so the first call after play begins reports onVideoStart.
     */
    private PlayState reportedState = PlayState.idle;

    public CustomVideoView(Activity activity, RelativeLayout container) {
        super(activity);
        this.activity = activity;
    }

    public void setDataSource(String url) {
        setVideoSource(activity, url);
    }

    public void setListener(VideoPlayListener listener) {
        this.listener = listener;
    }

    /** Tells the listener a start or pause since the last call, and the share of the video played. */
    public void updateProgress() {
        if (listener == null) {
            return;
        }
        // Reported only on a change, so calls made once a second do not repeat start or pause;
        // other states are recorded without a call.
        if (state != reportedState) {
            if (state == PlayState.playing) {
                listener.onVideoStart();
            } else if (state == PlayState.pause) {
                listener.onVideoPause();
            } else if (state == PlayState.error) {
                listener.onVideoExit();
            }
            reportedState = state;
        }
        // Integer division drops the remainder: a progress of 4599 reports 45.
        listener.onPlayProgress(seekBar.getProgress() / 100);
    }
}
