/*
 * Plays the video whose address arrives in the "video_url" extra, using a VideoPlayer, with the
 * screen kept on and full screen. Lifecycle steps drive the player: pause stops it, resume
 * restarts only a paused player, destroy releases it. Orientation changes pass through to its
 * layout.
 */
package com.briritor.gh2.ui.media;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.widget.VideoPlayer;

public class PreviewActivity extends BaseGHTwoActivity {
    VideoPlayer player;

    String videoUrl;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.video_player_layout;
    }

    @Override
    public void initData() {
        // Null when the extra is absent; it is passed to the player unchanged.
        videoUrl = getIntent().getStringExtra("video_url");
        player = (VideoPlayer) findViewById(R.id.media_play_v);
        player.setVideoSource(this, videoUrl);
    }


    @Override
    public void initView() {

    }

    @Override
    protected void initParams() {
        // Keeps the screen awake during playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player rearrange its layout for the new orientation.
        player.updateLayoutForOrientation(newConfig.orientation);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here makes the player's state pause, which onResume then checks.
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setFullScreen();
        player.setVisibility(View.VISIBLE);
        // Only a paused player is restarted, so resume does not call play in any other state.
        if (player.state == VideoPlayer.PlayState.pause) {
            player.play();
        }
    }
}
