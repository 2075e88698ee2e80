/*
 * Plays the single video named by the "video_url" intent extra in a CustomVideoView created in
 * code and added to the layout's root container. The activity finishes when playback completes,
 * when the view reports exit, or when back is pressed. While the activity sits between onResume
 * and onStop, a Handler loop calls updateProgress each second. onDestroy releases the video view
 * and detaches it.
 */
package com.briritor.gh2.ui.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.gh2.widget.CustomVideoView;
import com.briritor.kernel.utils.LogUtil;

/**
 * 视频播放界面
 */
public class VideoPlayActivity extends Activity implements CustomVideoView.VideoPlayListener {
    /**
     * 上层根布局
     */
    private RelativeLayout videoContainer;
    /**
     * 视频控件
     */
    private CustomVideoView videoView;

    /**
     * 视频路径
     */
    private String videoUrl;

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoComplete() {
        finish();
    }

    @Override
    public void onPlayProgress(int percent) {
    }

    @Override
    public void onVideoExit() {
        finish();
    }

    /**
     * 从intent中读取数据
     */
    private void readIntentData() {
        //从intent中获得数据
        videoUrl = getIntent().getStringExtra("video_url");
    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {
        // setContentView must already have run, or the container lookup returns null.
        videoContainer=(RelativeLayout) findViewById(R.id.activity_video_play);
        videoView = new CustomVideoView(this,videoContainer);
        videoView.setDataSource(videoUrl);
        videoView.setListener(this);
        videoContainer.addView(videoView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug("VideoPlayActivity", "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        //从intent中读取数据
        readIntentData();
        //初始化VideoView
        initVideoView();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("VideoPlayActivity", "onDestory");
        // Releases the player before removing its view from the container.
        videoView.release();
        videoContainer.removeView(videoView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("VideoPlayActivity", "onResume");
        // Starts the one-second loop; message 1 is the only what value the handler acts on.
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug("VideoPlayActivity", "onStop");
        // Passing null clears every pending message, which stops the loop until the next onResume.
        progressHandler.removeCallbacksAndMessages(null);
    }

    // Refreshes the video view once per second while the screen is resumed
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (videoView != null) {
                    videoView.updateProgress();
                }
                // Reschedules itself only inside the what == 1 branch, so the loop keeps running
                // until its messages are removed.
                this.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
}
