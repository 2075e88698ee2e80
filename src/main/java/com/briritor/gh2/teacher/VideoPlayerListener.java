/*
 * Callbacks from the video player view to TeacherPlayActivity, plus the player states it reports.
 */
package com.briritor.gh2.teacher;

public interface VideoPlayerListener {

    void onLoadingChanged(boolean open);

    void onPlayerBack();

    void onRetry();

    void onPlayingChanged(boolean playing);

    enum PlayStatus{
        idle,playing,pause,error
    }

}
