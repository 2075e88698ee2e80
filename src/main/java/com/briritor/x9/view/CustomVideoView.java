package com.briritor.x9.view;

import com.briritor.x9.player.MediaInfo;

/**
 * The video on a page of the X9 album's detail screen. The screen hears its events through
 * VideoCallback; the video itself plays in the full-screen player.
 */
public class CustomVideoView {

    /**
     * Implemented by the detail screen. Playback itself is only asked for through onPlayClick.
     */
    public interface VideoCallback {
        /** The video played to its end. */
        void onVideoLoadComplete();

        /** The page was tapped: show (true) or hide the controls. */
        void onMediaTap(boolean isClick);

        /** Playing (true): paging is locked while the video plays. */
        void onVideoPause(boolean isVisible);

        void onVideoLoadSuccess();

        void onVideoLoadFailed();

        /** The full-screen player is asked for. */
        void onPlayClick(MediaInfo mediaInfo);
    }
}
