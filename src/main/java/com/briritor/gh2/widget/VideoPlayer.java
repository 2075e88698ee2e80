/*
 * Shows a local video in a SurfaceView, with a cover image, a top bar holding a back button and
 * the file-name title, and a bottom bar holding a play button, time labels and a seek bar running
 * 0–10000. setVideoSource sizes the surface from the screen orientation and the video's rotation
 * metadata, then registers this view as the surface callback. surfaceCreated builds a MediaPlayer
 * and prepares it asynchronously, and surfaceDestroyed releases it. Once prepared, playback starts
 * and a Timer polls the position every 50 ms, posting numbered messages to a Handler that makes
 * the widget changes. Completion finishes the host activity.
 */
package com.briritor.gh2.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.gh2.R;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.player.FermiPlayerUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
    /**
     * Both constructors wire the child views through initView, so the views exist before
     * setVideoSource or any surface callback uses them.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayer(Context context) {
        super(context);
        initView(context);
    }
    /**
     * play sets playing, pause sets pause, completion sets idle and the error listener sets error;
     * togglePlayPause reads the value to choose between play and pause.
     */
    public enum PlayState {
        idle,       //未创建资源
        playing,    //播放中
        pause,      //播放暂停中
        error;      // 错误
    }

    /**
     * Length in milliseconds from the prepared player; it stays 0 until preparation completes, so
     * a seek made earlier targets position 0.
     */
    int duration = 0;
    /**
     * startProgressTimer creates the timer and task together, and stopTimers cancels them
     * together; a null timer tells play that no polling runs.
     */
    Timer progressTimer;
    ProgressTask progressTask;

    private Activity activity;
    private String videoPath;
    SeekBar seekBar;
    ImageView playBtn;
    ImageView bottomPlayBtn;
    private RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    private SimpleDraweeView coverView;
    private TextView titleView;
    TextView startTimeView;
    TextView endTimeView;
    private ImageView backBtn;

    /**
     * Created anew in each surfaceCreated and set to null by release, so the public control
     * methods check it for null first.
     */
    MediaPlayer mediaPlayer;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    WindowManager windowManager;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Rotation in degrees read from the file's metadata; any non-zero value swaps which of the
     * fit-width and fit-height layouts each orientation uses.
     */
    private int videoRotation = 0;
    int screenWidth;    // 屏幕宽

    private boolean userSeeking = false;
    double progressUnit;     // 每个进度条单位代表的播放时长
    /**
     * Last polled position in milliseconds, written by the timer thread and by seek handling and
     * read by the handler to draw progress.
     */
    int currentPosition;    // 当前播放位置
    public PlayState state = PlayState.idle;
    /**
     * stopTimers clears this before cancelling, so a task run already in progress skips the
     * position poll.
     */
    boolean progressEnabled = true;
    /**
     * True after a tap hid the bottom bar; while it is true the auto-hide countdown does not
     * advance.
     */
    boolean controlsHidden = false;
    /**
     * Counts timer ticks since the controls were last touched; -1 restarts the count, and reaching
     * 30 posts the hide message.
     */
    int hideCountdown = -1;

    /**
     * For an unrotated video this uses fit-height in portrait and fit-width in landscape, and the
     * reverse for a rotated one. The surface and cover get the same params so the cover lines up
     * with the picture.
     */
    public void updateLayoutForOrientation(int orientation) {
        this.topLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams layoutParams;
        if (videoRotation == 0) {
            layoutParams = orientation == Configuration.ORIENTATION_PORTRAIT ?
                    getFitHeightLayoutParams() : getFitWidthLayoutParams();
        }else {
            layoutParams = orientation == Configuration.ORIENTATION_PORTRAIT ?
                    getFitWidthLayoutParams() : getFitHeightLayoutParams();
        }
        this.surfaceView.setLayoutParams(layoutParams);
        this.coverView.setLayoutParams(layoutParams);
    }

    /**
     * Must run before the surface is created, because the surface callback is registered only
     * here; without that callback no MediaPlayer is ever built.
     */
    public void setVideoSource(Activity activity, String path) {
        this.activity = activity;
        this.videoPath = path;
        videoRotation = getVideoRotation(path);

        orientation = DensityUtils.getScreenOrientation(activity);
        FrameLayout.LayoutParams layoutParams;
        // 竖屏16:9
        if( orientation == Configuration.ORIENTATION_PORTRAIT && videoRotation == 0) {
            // An unrotated video in portrait gets a 16:9 box: a 1080 px wide screen gives
            // 1080*9/16 = 607 px of height. updateLayoutForOrientation below then replaces these
            // surface params with its own choice.
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (screenWidth * 9) / 16);
        }else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceView.setLayoutParams(layoutParams);
        this.surfaceHolder.setKeepScreenOn(true);
        this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // 更新布局
        updateLayoutForOrientation(orientation);
        if (videoPath != null) {
            // The title is the text after the last slash, e.g. "videos/clip.mp4" becomes
            // "clip.mp4".
            titleView.setText(videoPath.substring(videoPath.lastIndexOf("/") + 1));
        }
    }

    // 获取视频旋转角度
    private int getVideoRotation(String videoPath) {
        // Returns 0 whenever reading fails, including a file with no rotation metadata, where
        // parseInt of a null string throws and is caught.
        int value = 0;
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(videoPath.replace("file://", ""));
            value = Integer.parseInt(
                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A null or empty path skips all player setup but still starts the progress timer. The
     * listeners chain preparation into playback, completion into closing the activity, and a
     * finished seek into restarting the polling.
     */
    private void preparePlayer(String path) {
        try {
            if (path != null && !"".equals(path)) {
                // With a null bitmap, the cover gets a thumbnail generated from the current video
                // while preparation runs.
                setPreviewBitmap(null);
                mediaPlayer.setDataSource(path);
                // 异步加载
                mediaPlayer.prepareAsync();
                playBtn.setVisibility(View.GONE);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        duration = mediaPlayer.getDuration();
                        // Milliseconds per seek-bar unit, since the bar's max is 10000; a 60000 ms
                        // video gives 6 ms per unit.
                        progressUnit = (double) duration / 10000;
                        // After message 3 shows the total time, togglePlayPause starts playback
                        // when the state is idle or pause, and pauses instead if the state is
                        // still playing.
                        handler.sendEmptyMessage(3);

                        // 开始播放
                        togglePlayPause();
                        // Seeks to where the bar sits: progress 2500 of a 120000 ms video gives
                        // 30000 ms, and progress 0 starts at the beginning.
                        int position = (int) (duration * (seekBar.getProgress() / 10000.0F));
                        mediaPlayer.seekTo(position);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        currentPosition = 0;
                        handler.sendEmptyMessage(2);
                        stopTimers();

                        state = PlayState.idle;
                        if (activity != null) {
                            activity.finish();
                        }

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Stops polling and frees the player before recording the error; returning
                        // false tells MediaPlayer the error was not handled here.
                        release();
                        state = PlayState.error;
                        return false;
                    }
                });
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // The seek in onStopTrackingTouch had stopped the timer; restarting it and
                        // clearing userSeeking resumes polling from the new position.
                        startProgressTimer();
                        userSeeking = false;
                    }
                });

            }
            // 启动计时器
            startProgressTimer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private FrameLayout.LayoutParams getFitWidthLayoutParams() {
        FrameLayout.LayoutParams params;
        // Unrotated: full display height with a 16:9 width, so 1080 px of height gives 1920 px of
        // width. Rotated: full width with a height of width*16/9.
        if (videoRotation == 0) {
            // 控件固定比例
            double height = windowManager.getDefaultDisplay().getHeight();
            params = new FrameLayout.LayoutParams((int) (height * (16f / 9f)), FrameLayout.LayoutParams.MATCH_PARENT);
        }
        else {
            // 控件固定比例
            double width = windowManager.getDefaultDisplay().getWidth();
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * (16f / 9f)));
        }

        params.gravity = Gravity.CENTER;

        // This also switches the play-button icons to the large set, matching whether the player
        // is currently playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_pause_btn_selector);
            }else {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
            }
        }
        return params;
    }

    @NonNull
    private FrameLayout.LayoutParams getFitHeightLayoutParams() {
        double height = windowManager.getDefaultDisplay().getHeight();
        double width = windowManager.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params;
        // Unrotated: the height is screenWidth*width/height, which is width²/height, so a
        // 1080x1920 display gives 607 px. Rotated: the width is height²/width, so a 1920x1080
        // display gives 607 px. The icons are refreshed with the small set.
        if (videoRotation == 0) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (screenWidth * (width / height)));
        }else {
            params = new FrameLayout.LayoutParams((int) (height / width * height), FrameLayout.LayoutParams.MATCH_PARENT);

        }

        params.gravity = Gravity.CENTER;

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
            }else {
                playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
            }
        }
        return params;
    }

    /**
     * Reads the orientation from the current resource configuration; the handler uses it to pick
     * large or small icons.
     */
    int getCurScreenDirec() {
        return this.getResources().getConfiguration().orientation;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void initView(Context context) {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Starts out holding the display height; setVideoSource and getFitHeightLayoutParams later
        // overwrite it with the display width.
        screenWidth = windowManager.getDefaultDisplay().getHeight();

        View rootView = LinearLayout.inflate(context, R.layout.play_local_video_layout, null);

        coverView = (SimpleDraweeView) rootView.findViewById(R.id.video_bg_sdv);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        backBtn = (ImageView) rootView.findViewById(R.id.back_iv);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.titleTv);

        surfaceView = (SurfaceView)rootView.findViewById(R.id.surface_view);
        // A tap toggles each bar by its own visibility and resets the auto-hide count;
        // controlsHidden follows only the bottom bar.
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomLayout.getVisibility() != View.VISIBLE) {
                        controlsHidden = false;
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else {
                        controlsHidden = true;
                        bottomLayout.setVisibility(View.GONE);
                    }
                    if( topLayout.getVisibility() != View.VISIBLE) {
                        topLayout.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.GONE);
                    }
                    hideCountdown = -1;
                }
                // Returning true for every event, ACTION_DOWN included, is what lets the surface
                // receive the later ACTION_UP.
                return true;
            }
        });

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        bottomPlayBtn = (ImageView)rootView.findViewById(R.id.bottom_play_btn);
        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
        bottomPlayBtn.setOnClickListener(this);

        startTimeView = (TextView) rootView.findViewById(R.id.start_time);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar_media);
        seekBar.setProgress(0);
        // A max of 10000 is the scale that the progress and seek arithmetic divides by.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(this);
        endTimeView = (TextView) rootView.findViewById(R.id.end_time);

        playBtn = (ImageView)rootView.findViewById(R.id.play_btn);
        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
        playBtn.setOnClickListener(this);


        // The inflated root spans the full width at its own height and is centred vertically in
        // this layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT

        );
        layoutParams.addRule(CENTER_VERTICAL);
        rootView.setLayoutParams(layoutParams);
        this.addView(rootView);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.play_btn) {
            togglePlayPause();
        } else if (viewId == R.id.bottom_play_btn) {
            togglePlayPause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The handler's own setProgress calls also arrive here with fromUser false, which clears
        // userSeeking.
        userSeeking = fromUser;
        if (fromUser) {
            stopTimers();
            hideCountdown = -1;
            // Shows the last polled position, not the dragged one; polling stops just above so the
            // timer does not move the thumb during the drag.
            startTimeView.setText(FermiPlayerUtils.getTimelineString(currentPosition, "HH:mm:ss"));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!userSeeking) {
            return;
        }
        // Progress 5000 of a 90000 ms video gives 45000 ms; polling restarts only once
        // onSeekComplete fires.
        currentPosition = (int) (duration * ((float)seekBar.getProgress() / 10000));
        if (this.mediaPlayer != null) {
            stopTimers();
            this.mediaPlayer.seekTo(currentPosition);
        }
    }

    /**
     * Leaves the timer running, and the poll skips a paused player because isPlaying is false.
     */
    public void pause() {
        if (this.mediaPlayer == null) {
            return;
        }
        this.mediaPlayer.pause();
        state = PlayState.pause;
        handler.sendEmptyMessage(5);
    }

    // 视频播放
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        // Starts polling only when no timer exists, since pause keeps the timer alive.
        if (progressTimer == null) {
            startProgressTimer();
        }
        state = PlayState.playing;
        handler.sendEmptyMessage(6);
    }

    // 切换播放状态
    private void togglePlayPause() {
        // In the error state neither branch runs, so toggling does nothing.
        if (state == PlayState.playing) {
            pause();
        }else if (state == PlayState.pause || this.state == PlayState.idle) {
            play();
        }
    }

    /**
     * Stops polling and frees the player but leaves the state unchanged; callers set it
     * afterwards, as the error listener does.
     */
    public void release() {

        stopTimers();
        if (this.mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException on a player that never started or prepared;
                // catching it lets release() and the null assignment still run.
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        currentPosition = 0;
        userSeeking = false;
    }

    private void stopTimers() {
        this.progressEnabled = false;

        // If the progress counter was running, stop it
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }

        // If the progress timer was running, stop it
        if (this.progressTimer != null) {
            progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    /**
     * Cancels any earlier timer and task first, so at most one poll loop runs; a TimerTask cannot
     * be scheduled twice, so each start builds a new one.
     */
    void startProgressTimer() {
        // Setup and start the progess counter

        progressEnabled = true;
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
        this.progressTask = new ProgressTask();
        this.progressTimer = new Timer();
        // The first run comes after 1000 ms, then one every 50 ms with fixed delay, so 31 ticks
        // from -1 to 30 take about 1.5 s.
        progressTimer.schedule(progressTask, 1000, 50);
    }

    /**
     * A given bitmap wins; otherwise, for a non-null, non-empty path, a mini thumbnail is
     * extracted from the video file.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (coverView != null && bitmap != null) {
            coverView.setBackground(new BitmapDrawable(bitmap));
        } else if (videoPath != null && !"".endsWith(videoPath)) {
            coverView.setBackground(new BitmapDrawable(
                    ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
            ));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaPlayer != null) {
            // Attaches output to the holder saved in setVideoSource, once a player exists.
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface lifetime gets its own player, paired with the release in surfaceDestroyed.
        mediaPlayer = new MediaPlayer();
        preparePlayer(videoPath);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    // 播放器handler
    private Handler handler = new Handler() {
        // The handler is bound to the looper of the thread that builds this view, so messages the
        // Timer thread posts run there, and all widget changes happen on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            long progressValue;

            int orientation = getCurScreenDirec();
            switch (msg.what) {
                case 0: // 进度条变化
                    // Divides by the duration less 50 ms: a 60050 ms duration and position 30000
                    // ms give 30000/6.0 = 5000.
                    progressValue = Math.round(
                            (double) (currentPosition) / (((double) duration - 50) / 10000)
                    );
                    seekBar.setProgress((int) progressValue);
                    startTimeView.setText(FermiPlayerUtils.getTimelineString(currentPosition,"HH:mm:ss"));
                    break;
                case 1: // 隐藏进度条
                    // Both bars are hidden together, but only when the bottom bar is showing.
                    if (bottomLayout.getVisibility()== View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2: // 播放状态变成开始状态
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play);
                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
                    }else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    }
                    playBtn.setVisibility(View.VISIBLE);

                    break;
                case 3: // 初始化播放器
                    endTimeView.setText(FermiPlayerUtils.getTimelineString(duration,"HH:mm:ss"));
                    // Once prepared, the bottom bar and centre button are hidden and the surface
                    // is shown before playback starts.
                    bottomLayout.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    break;
                case 4: // 预览图消失
                    surfaceView.setBackground(null);
                    playBtn.setVisibility(View.GONE);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause);
                    }else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
                    }
                    surfaceView.setBackground(null);
                    break;
                case 5: // 暂停播放
                    playBtn.setVisibility(View.VISIBLE);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    }else {
                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
                        bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                    }
                    break;
                case 6: // 开始播放
                    // The cover is hidden once playback begins; no code in this view makes it
                    // visible again.
                    coverView.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
                    }else {
                        bottomPlayBtn.setImageResource(R.drawable.media_bottom_pause_btn_selector);
                    }

                    surfaceView.setBackground(null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread and hands all UI work to the handler by message code.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // Auto-hide counting runs on every tick, even while paused or while the position poll
            // is disabled.
            if (!controlsHidden) {
                hideCountdown++;
            }
            if (hideCountdown == 30) {
                hideCountdown = -1;
                handler.sendEmptyMessage(1);// 隐藏任务
            }
            if (!progressEnabled) {
                return;
            }
            // Reads the field once, so a release that sets it to null between the null check and
            // the calls does not affect this run; a player that is already released can still
            // throw IllegalStateException, which is caught below.
            MediaPlayer player = mediaPlayer;
            try {
                // Skips polling during a drag, so the handler does not pull the thumb back to the
                // playing position.
                if (player != null && player.isPlaying() && userSeeking == false) {
                    currentPosition = player.getCurrentPosition();
                    handler.sendEmptyMessage(0);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
