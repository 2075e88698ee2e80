/*
 * Plays one video full screen: initData reads a VideoInfo from the launching intent and wraps the
 * layout's FimiVideoView and media layout in a PlayerPresenter, then starts playback. The
 * presenter field also marks teardown, because onDestroy clears it before releasing the presenter.
 */
package com.briritor.gh2.ui.media;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.player.PlayerPresenter;
import com.briritor.gh2.player.VideoInfo;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.player.widget.FimiVideoView;

public class Gh2FimiPlayerActivity extends HostFragmentActivity implements PlayerPresenter.PlayerCallback {

    /**
     * Set in initData and cleared at the start of onDestroy; null afterwards.
     */
    private PlayerPresenter presenter;


    @Override
    public void onFinishRequested() {
        // presenter is null once onDestroy has begun; finish() there would close a recreated screen.
        if (presenter != null) {
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gh2_fimi_player;
    }

    @Override
    public void initData() {
        // Runtime permission requests apply only from API 23 on; older devices grant them at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }
        // Null when the intent lacks this extra.
        VideoInfo videoInfo = (VideoInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* view initialize */
        View mediaLayout = findViewById(R.id.media_layout);
        FimiVideoView videoView = (FimiVideoView) findViewById(R.id.fimi_video);

        /* initialize presenter */
        presenter = new PlayerPresenter(videoView, videoInfo, this);
        // The presenter must be attached to its host and layout before start() runs.
        presenter.attach(this, mediaLayout);

        /* start playing media */
        presenter.start();
        presenter.setFullScreen(true);

    }


    /**
     * Never calls super, so back does not finish the activity here; it only releases the
     * presenter.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        PlayerPresenter closing = presenter;
        // Clearing the field before the presenter is released makes a finish request raised during
        // that release see null and do nothing.
        presenter = null;
        if (closing != null) {
            closing.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void doTrans() {

    }

}
