package com.briritor.gh2.player;

import android.app.Activity;
import android.view.View;

import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.player.MediaPlayerController;

/**
 * The GH2 album's full-screen player: the X9 player's controller, told by the GH2 screen's names.
 */
public class PlayerPresenter extends MediaPlayerController {

    public interface PlayerCallback {
        void onFinishRequested();
    }

    public PlayerPresenter(FimiVideoView videoView, VideoInfo videoInfo, final PlayerCallback callback) {
        // Closing the player becomes the GH2 screen's finish request.
        super(videoView, videoInfo, new PlayerListener() {
            @Override
            public void onPlayerClosed() {
                // The callback is only used here, so a null callback fails when the player closes,
                // not at construction.
                callback.onFinishRequested();
            }
        });
    }

    public void attach(Activity activity, View contentView) {
        initView(activity, contentView);
    }

    public void start() {
        startPlay();
    }

    /** Hides (true) or shows the status and navigation bars over the video. */
    public void setFullScreen(boolean fullScreen) {
        // SYSTEM_UI_FLAG_VISIBLE clears both flags and brings the bars back.
        contentView.setSystemUiVisibility(fullScreen
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
