/*
 * Plays the MediaInfo passed in the launching intent in a full-screen MediaPlayerController. The
 * controller is built in initData, which also starts playback. Back press only shuts the
 * controller down, and the activity finishes only through onPlayerClosed. onDestroy clears the
 * field before closing the controller, so that callback cannot call finish() again.
 */
package com.briritor.x9.ui.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.briritor.kernel.permission.PermissionManager;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.R;
import com.briritor.x9.player.MediaInfo;
import com.briritor.x9.player.MediaPlayerController;

/**
 * 播放视频
 */
public class X9FimiPlayerActivity extends X9BaseActivity implements MediaPlayerController.PlayerListener {
    /**
     * Set in initData; set to null at the start of onDestroy.
     */
    private MediaPlayerController player;

    @Override
    public void onPlayerClosed() {
        // player is null once onDestroy has begun; finish() there would close a recreated screen.
        if (player != null) {
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_fimi_player;
    }

    @Override
    public void initData() {
        // Runtime permission requests apply only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestFineLocationPermissions();
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }

        // A missing extra gives null, which is passed to the controller as it is.
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra(
                "FmMediaPlayer_FmMediaInfo");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View contentView = findViewById(R.id.media_layout);
        FimiVideoView videoView = (FimiVideoView) findViewById(R.id.fimi_video);
        player = new MediaPlayerController(videoView, mediaInfo, this);

        // The views are initialised before playback starts, and auto-play is switched on
        // afterwards.
        player.initView(this, contentView);
        player.startPlay();
        player.setAutoPlay(true);

    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass handler, so back does not finish the activity directly.
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Keeps a local reference and clears the field first, so a call to onPlayerClosed during
        // shutdown sees null.
        MediaPlayerController closing = player;
        player = null;
        if (closing != null) {
            closing.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void doTrans() {

    }
}
