/*
 * Shows a full-screen pager of media items and the controls that act on the item shown. initData
 * finds the views, builds a MediaDetailPresenter and a MediaPagerAdapter over it, opens the page
 * given by the intent, and attaches a hidden MediaShareFragment. doTrans then wires the buttons
 * and the page listener, so it needs the presenter and views that initData sets. User actions
 * (delete, download, page change, play) are passed to the presenter together with the pager's
 * current index, and the getters let other code reach the views. Video callbacks lock or unlock
 * paging, and the end of a session asks the presenter to notify and finish.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDetailDownloadStateView;
import com.briritor.album.widget.MediaDownloadProgressView;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.player.MediaInfo;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.settings.MediaShareFragment;
import com.briritor.x9.presenter.MediaDetailPresenter;
import com.briritor.x9.view.CustomVideoView;

import app.album.ui.MediaPagerAdapter;

/**
 * Implements VideoCallback so video playback can lock the pager, and ShareCallback so closing the
 * share overlay brings the controls back.
 */
public class X9MediaDetailActivity extends X9BaseActivity implements CustomVideoView.VideoCallback, MediaShareFragment.ShareCallback {

    // 顶部的栏
    private ImageView topBarImage;

    // 文件名
    private TextView photoNameView;

    // 返回 按钮
    private ImageButton backButton;

    // 删除 按钮
    private ImageButton deleteButton;

    // 播放最大的 按钮
    private Button playMaxButton;

    // 左滑动按钮
    private ImageButton leftSlideButton;

    // 右滑动按钮
    private ImageButton rightSlideButton;

    // 底部下载状体显示
    private RelativeLayout downloadLayout;

    // 文件名字
    private TextView fileNameView;

    // 百分比
    private TextView percentView;

    // 下载 布局
    private RelativeLayout mediaDownloadLayout;


    // 下载 底部box
    private RelativeLayout bottomBarLayout;


    // 下载按钮
    private ImageButton downloadButton;

    // 底部下载标题
    private TextView bottomDownloadText;

    // 底部删除标题
    private TextView bottomDeleteText;

    // 分享 fragment
    private MediaShareFragment shareFragment;

    // 底部进度条
    private MediaDownloadProgressView progressView;

    // 开始按钮
    private Button startButton;

    /**
     * The pager's swiping can be switched off with setScrollble, which onVideoPause uses while a
     * video is active.
     */
    private HackyViewPager viewPager;

    // 当前显示的位置
    private int selectPosition;

    /**
     * Its pages come from the presenter, and its getCount sets the upper bound for the starting
     * position taken from the intent.
     */
    private MediaPagerAdapter adapter;

    private FragmentManager fragmentManager;

    /**
     * Created in initData; every click handler and key handler calls it, so none of them may run
     * before initData.
     */
    private MediaDetailPresenter presenter;

    /**
     * Returns the large play button, whose click starts the player through the presenter.
     */
    public Button getPlayButton() {
        return playMaxButton;
    }

    @Override
    public void onVideoLoadComplete() {
        LogUtil.log("X9MediaDetailActivity", "onVideoLoadComplete: ");
    }

    /**
     * Returns startButton, not downloadButton, though both call the same toggleDownload.
     */
    public Button getDownloadButton() {
        return startButton;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    @Override
    public void doTrans() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only asks for the activity to close, so clearListener still runs after it
                // in this same call.
                X9MediaDetailActivity.this.finish();
                presenter.clearListener();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses the action with a toast when a connection exists but its handshake has
                // not finished; with no connection at all, the dialog still opens.
                if (HandshakeContext.isConnected()&&!HandshakeContext.isHandshakeFinished()) {
                    ToastUtil.show(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                    return;
                }
                DialogManager dialogManager = new DialogManager(mContext,
                        null, mContext.getString(R.string.album_dialog_delete_title),
                        mContext.getString(R.string.media_delete), mContext.getString(R.string.media_cancel));
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {

                    }

                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {
                        // Checked again on confirm because the connection state can change while
                        // the dialog is open.
                        if (HandshakeContext.isConnected()&&!HandshakeContext.isHandshakeFinished()) {
                            ToastUtil.show(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                            return;
                        }
                        // Reads the current item at confirm time, so the item deleted is the one
                        // on screen when the button is pressed.
                        presenter.deleteItem(viewPager.getCurrentItem());
                    }
                });
                dialogManager.showDialog();
            }
        });


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HandshakeContext.isConnected()&&!HandshakeContext.isHandshakeFinished()) {
                    ToastUtil.show(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                    return;
                }
                // Same toggle as startButton: the presenter decides from the item's state whether
                // to start or stop its download.
                presenter.toggleDownload(viewPager.getCurrentItem());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Asks the presenter to show the new item first, then reports the page change to
                // it.
                presenter.showItem(position);
                presenter.onPageStateChanged(position);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        leftSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one page back with a smooth scroll; any resulting page change reaches the
                // presenter through onPageSelected.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        rightSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        playMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startPlayer();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HandshakeContext.isConnected()&&!HandshakeContext.isHandshakeFinished()) {
                    ToastUtil.show(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                    return;
                }
                presenter.toggleDownload(viewPager.getCurrentItem());
            }
        });
    }

    public ImageView getTopBar() {
        return topBarImage;
    }

    public MediaPagerAdapter getPagerAdapter() {
        return adapter;
    }

    public MediaDownloadProgressView getProgressView() {
        return progressView;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_media_detial;
    }


    /**
     * 设置控件是否可见
     *
     * @param isClick true 时显示控件，false 时隐藏
     */
    @Override
    public void onMediaTap(boolean isClick) {
        // Showing the controls also runs showItem for the current position again, so the panels
        // for that item are refreshed; hiding touches only visibility.
        if (isClick) {
            setControlsVisible(true);
            presenter.showItem(presenter.getCurrentPosition());
        } else {
            setControlsVisible(false);
        }
    }

    public FragmentManager getDetailFragmentManager() {
        return fragmentManager;
    }

    /**
     * 视频状态变化时切换左右滑动按钮和翻页
     *
     * @param isVisible true: 隐藏滑动按钮并禁止翻页， false: 显示滑动按钮并允许翻页
     */
    @Override
    public void onVideoPause(boolean isVisible) {
        rightSlideButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        leftSlideButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        // Swiping is the opposite of the flag, so the pager and the slide buttons are always
        // locked or unlocked together.
        viewPager.setScrollble(!isVisible);
        LogUtil.log("X9MediaDetailActivity", "onVideoPause: ");
    }

    public TextView getTitleView() {
        return photoNameView;
    }

    @Override
    public void initData() {

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        topBarImage = (ImageView) findViewById(R.id.iv_top_bar);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);
        playMaxButton = (Button) findViewById(R.id.btn_play_max);
        leftSlideButton = (ImageButton) findViewById(R.id.ibtn_left_slide);
        rightSlideButton = (ImageButton) findViewById(R.id.ibtn_right_slide);
        MediaDetailDownloadStateView stateView = (MediaDetailDownloadStateView) findViewById(R.id.download_state_view);

        photoNameView = (TextView) findViewById(R.id.tv_photo_name);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        percentView = (TextView) findViewById(R.id.tv_percent);

        // 下面的刪除
        RelativeLayout downloadRelativeLayout = (RelativeLayout) findViewById(R.id.rl_delete);

        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);

        deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);

        bottomDeleteText = (TextView) findViewById(R.id.tv_bottom_delete);

        downloadButton = (ImageButton) findViewById(R.id.ibtn_download);

        bottomDownloadText = (TextView) findViewById(R.id.tv_bottom_download);
        mediaDownloadLayout = (RelativeLayout) findViewById(R.id.rl_media_download);

        bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_bottom_bar);

        progressView = (MediaDownloadProgressView) findViewById(R.id.pv_progress);
        startButton = (Button) findViewById(R.id.btn_start);
        FontUtils.applyFont(getAssets(), photoNameView);
        // Both bottom actions and their labels start fully opaque and enabled for every item.
        deleteButton.setAlpha(1f);
        deleteButton.setEnabled(true);

        downloadButton.setAlpha(1f);
        downloadButton.setEnabled(true);


        bottomDeleteText.setAlpha(1f);
        bottomDeleteText.setEnabled(true);

        bottomDownloadText.setAlpha(1f);
        bottomDownloadText.setEnabled(true);


        // Opaque ARGB front colour; with a maximum of 100, progress values are given out of 100.
        progressView.setFrontColor(0xFFFF581E);
        progressView.setMaxCount(100.0f);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is missing.
            selectPosition = intent.getIntExtra("selectPosition", 0);
        }
        // A negative index is clamped to 0: -3 becomes 0.
        selectPosition = selectPosition < 0 ? 0 : selectPosition;
        presenter = new MediaDetailPresenter<>(this,viewPager);
        adapter = new MediaPagerAdapter(presenter);
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(adapter);
        // Only an index inside the adapter's range is applied; with 3 items and selectPosition 5,
        // the title is not set and the pager stays on its first page.
        if (selectPosition < adapter.getCount()) {
            presenter.updateTitle(selectPosition);
            // Called after setAdapter so the pager already has pages to move to.
            viewPager.setCurrentItem(selectPosition);
            // Called directly because the page listener is only attached later, in doTrans, so it
            // does not see this first selection.
            presenter.showItem(selectPosition);
        }
        fragmentManager = getSupportFragmentManager();
        // Reuses a share fragment already held in fl_share, for example after the activity is
        // recreated, so a second one is not added.
        shareFragment = (MediaShareFragment) fragmentManager.findFragmentById(R.id.fl_share);
        if (null == shareFragment) {
            shareFragment = new MediaShareFragment();
            // A new fragment is added hidden under the tag "share"; commitAllowingStateLoss lets
            // the commit go through even after state is saved.
            fragmentManager.beginTransaction().add(R.id.fl_share, shareFragment, "share").hide(shareFragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().hide(shareFragment).commit();
        }

        // Set in both branches so onClosed always reaches this activity.
        shareFragment.setListener(this);
    }


    public RelativeLayout getDownloadingLayout() {
        return downloadLayout;
    }

    public RelativeLayout getDownloadPanel() {
        return mediaDownloadLayout;
    }


    public RelativeLayout getActionLayout() {
        return bottomBarLayout;
    }

    public TextView getDownloadNameView() {
        return fileNameView;
    }

    public TextView getProgressText() {
        return percentView;
    }

    public MediaShareFragment getOverlayFragment() {
        return shareFragment;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the share overlay is visible, Back only restores the controls and the event is
            // consumed, so the activity stays open; otherwise the listener is cleared and default
            // Back handling runs.
            if (shareFragment.isVisible()) {
                presenter.showControls();
                return true;
            } else {
                presenter.clearListener();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVideoLoadSuccess() {
        LogUtil.log("X9MediaDetailActivity", "onVideoLoadSuccess: ");
    }

    /**
     * 显示或者隐藏 控件
     */
    public void setControlsVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps each view's layout space, so the other views do not
        // move when the controls toggle.
        topBarImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        bottomBarLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        mediaDownloadLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        photoNameView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onVideoLoadFailed() {
        LogUtil.log("X9MediaDetailActivity", "onVideoLoadFailed: ");
    }


    public boolean isControlsVisible() {
        // Only the top bar is checked; setControlsVisible always sets it together with the other
        // controls.
        return topBarImage.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setStatusBarColor() {
        // Hides the status bar with the full-screen flag instead of colouring it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * 播放视频
     */
    @Override
    public void onPlayClick(MediaInfo mediaInfo) {
        LogUtil.log("X9MediaDetailActivity", "onClickPlay: ");
        // The current item's name serves as the thumbnail path; if it is null or empty, the player
        // is not started.
        String thumbnailPath = presenter.getCurrentName();
        if (null != thumbnailPath && !thumbnailPath.equals("")) {
            Intent intent = new Intent(this,
                    X9FimiPlayerActivity.class);
            // The passed MediaInfo is changed in place before it is put into the intent.
            mediaInfo.setThumbnailPath(thumbnailPath);
            intent.putExtra("FmMediaPlayer_FmMediaInfo", mediaInfo);
            startActivity(intent);

        }
    }

    /**
     * 关闭分享 fragment
     */
    @Override
    public void onClosed() {
        // Same restore as pressing Back while the overlay is showing.
        presenter.showControls();
    }

    @Override
    public void onSessionEnd(String address) {
        // The base handling runs first, then the presenter is told to notify and close the screen.
        super.onSessionEnd(address);
        presenter.notifyAndFinish();
    }
}
