/*
 * Plays a video from a path with MediaPlayer onto a SurfaceView, under overlay controls: a top
 * bar, a bottom bar with play button, seek bar and time labels, a large center play button and a
 * network retry layout. openVideo or setVideoPath stores the path and registers for surface
 * callbacks. Each surface creation builds a new MediaPlayer and prepares it, and surface
 * destruction releases it. A Timer task samples the position every 50 ms off the main thread and
 * posts numbered messages to a main-thread Handler, which makes most control-view changes.
 * Starting from idle or pause is handed to the listener through onRetry, while startPlayback and
 * pausePlayback drive the player directly.
 */
package com.briritor.gh2.widget;

import android.annotation.TargetApi;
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.gh2.R;
import com.briritor.gh2.teacher.VideoPlayerListener;
import com.briritor.gh2.teacher.VideoPlayerListener.PlayStatus;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.player.FermiPlayerUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, seek bar and surface listener, so all three kinds of callback land in
 * this one object and share its playback fields.
 */
public class VideoOnLinePlayer extends RelativeLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
    /**
     * Receives back, retry, loading and playing events; every call to it is null-checked, so the
     * view works without one.
     */
    private VideoPlayerListener loadListener;

    private SimpleDraweeView videoBg;
    private RelativeLayout topLayout;
    private ImageView backBtn;
    private TextView titleTv;

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    RelativeLayout bottomLayout;
    ImageView bottomPlayBtn;
    TextView startTime;
    SeekBar seekBar;
    TextView endTime;
    ImageView playBtn;

    MediaPlayer mediaPlayer;

    /**
     * Last playback position in milliseconds; written by the timer thread and by seeks, and read
     * by the handler to draw progress. Completion resets it to zero, so the next startPlayback
     * plays from the start.
     */
    int currentPosition;
    /**
     * Total length in milliseconds, zero until onPrepared fills it in; the seek bar maps its 0 to
     * 10000 range onto this.
     */
    int duration = 0;

    Timer progressTimer;
    ProgressTask progressTask;


    String videoPath;

    WindowManager windowManager;
    double screenHeight;



    /**
     * True from the first user-driven progress change until the touch is released, which keeps
     * timer updates from moving the thumb under the finger.
     */
    private boolean seeking = false;
    private VideoPlayerListener.PlayStatus playStatus = VideoPlayerListener.PlayStatus.idle;
    private boolean autoPlay = false;
    /**
     * Set on preparation and cleared on release; a drag that ends while this is false does not
     * seek.
     */
    private boolean prepared = false;

    /**
     * Last buffering percent, 0 to 100, compared with the seek bar position to decide when to
     * report loading.
     */
    private int bufferPercent;

    // 0 刷新进度，1 隐藏控制栏，2 播放完成，3 准备完成，4 开始播放，5 暂停，7 切换控制栏显示
    private Handler handler = new Handler() {
        // The handler was built on the constructing thread's looper, which for a view is the main
        // thread, so messages posted from the timer thread are handled where the views may be
        // touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int direc = getCurScreenDirec();
            switch (msg.what) {
                case 0:
                    // Maps milliseconds onto the 0 to 10000 seek range, using duration minus 50 as
                    // the full length: with duration 100050 and position 50000, the divisor is
                    // 10000.0 and the progress is 5000.
                    double progress = (currentPosition) / ((duration - 50) / 10000.0);

                    long sec = Math.round(progress);
                    // Skipped during a drag so the thumb stays where the finger is.
                    if (!seeking) {
                        seekBar.setProgress((int) sec);
                    }


                    startTime.setText(FermiPlayerUtils.getTimelineString(currentPosition, "HH:mm:ss"));

                    break;
                case 1:
                    bottomLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    break;
                // Playback finished: show the play icons, picking the large or small drawables by
                // orientation.
                case 2:

                    if (direc == Configuration.ORIENTATION_LANDSCAPE) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play);
                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);

                    } else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    }
                    playBtn.setVisibility(View.VISIBLE);


                    break;
                // Preparation done: show the total time and reveal the surface.
                case 3:
                    endTime.setText(FermiPlayerUtils.getTimelineString(duration, "HH:mm:ss"));

                    surfaceView.setVisibility(View.VISIBLE);
                    break;
                // Playback started: clear the surface background and hide the center button and
                // preview image so the video shows.
                case 4:
                    surfaceView.setBackground(null);
                    playBtn.setVisibility(View.GONE);
                    videoBg.setVisibility(View.GONE);

                    if (direc == Configuration.ORIENTATION_LANDSCAPE) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause);
                    } else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
                    }
                    surfaceView.setBackground(null);

                    break;
                // Paused or released: bring back the center button with play icons for the
                // orientation.
                case 5:
                    playBtn.setVisibility(View.VISIBLE);
                    if (direc == Configuration.ORIENTATION_PORTRAIT) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);

                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    } else {

                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
                        bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                    }

                    break;
                // Each bar flips on its own visibility, so if only the top bar is showing, one
                // toggle hides it while showing the bottom bar.
                case 7:
                    if (bottomLayout.getVisibility() != View.VISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    if (topLayout.getVisibility() != View.VISIBLE) {
                        topLayout.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    public VideoOnLinePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoOnLinePlayer(Context context) {
        super(context);
        initViews(context);
    }

    int getCurScreenDirec() {
        int direc = getResources().getConfiguration().orientation;
        return direc;
    }

    public VideoPlayerListener.PlayStatus getPlayStatus() {
        return playStatus;
    }

    /**
     * Pauses when playing and tells the listener. From idle or pause it does not start the player
     * itself but asks the listener to retry, and in any other status it does nothing.
     */
    private void togglePlayback() {
        if (PlayStatus.playing == playStatus) {
            pausePlayback();

            if (loadListener != null) {
                loadListener.onPlayingChanged(false);
            }

        } else if (playStatus == PlayStatus.idle || playStatus == PlayStatus.pause) {
            if (loadListener != null) {
                loadListener.onRetry();
            }
        }
    }

    public SimpleDraweeView getVideoBg() {
        return videoBg;
    }

    /**
     * Nulls both fields after cancelling so startPlayback sees no timer and schedules a new one,
     * since a cancelled Timer cannot take new tasks.
     */
    private void cancelTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Reads the rotation tag from the video's metadata; any exception, including a null path or a
     * missing tag that makes parsing fail, yields 0.
     */
    private int getVideoRotation(String path) {

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String degreesString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            return Integer.parseInt(degreesString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on each surface creation with a fresh player; a null or empty path leaves it
     * unprepared. prepare() is synchronous here, and only IOException is caught.
     */
    private void prepareVideo() {
        try {
            if (videoPath != null && !"".equals(videoPath)) {
                // With no bitmap given, the preview becomes a thumbnail taken from the video file.
                setPreviewBitmap(null);
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();

                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        bufferPercent = percent;
                        Log.i("ljh", "percent : " + percent + " progress : " + seekBar.getProgress() / 100);
                        // Scales the 0 to 100 percent onto the seek bar's 10000 steps, so 37
                        // percent becomes 3700.
                        seekBar.setSecondaryProgress(percent * 10000 / 100);
                    }
                });
                playBtn.setVisibility(GONE);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        duration = mediaPlayer.getDuration();
                        scaledDuration = duration / 10000.0;

                        handler.sendEmptyMessage(3);
                        // autoPlay goes through togglePlayback, so from idle the listener gets
                        // onRetry rather than the player starting here.
                        if (autoPlay) {
                            togglePlayback();
                        }

                        if (loadListener != null) {
                            // Restores the seek bar position on a new player, for example after
                            // the surface was recreated: progress 2500 with duration 200000 seeks
                            // to 50000 ms.
                            int seek_progress = (int) (duration * (seekBar.getProgress() / 10000.f));
                            mediaPlayer.seekTo(seek_progress);
                        }
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reset so a later startPlayback does not seek and plays from the start.
                        currentPosition = 0;
                        handler.sendEmptyMessage(2);
                        cancelTimers();
                        playStatus = VideoPlayerListener.PlayStatus.idle;

                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Releases the player and marks error, after which onClick ignores both
                        // play buttons.
                        releasePlayer();
                        playStatus = VideoPlayerListener.PlayStatus.error;

                        return false;
                    }
                });

                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Timers are cancelled before a user seek, so position polling resumes
                        // only once the seek lands.
                        startProgressTimer();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds per seek bar step, set on preparation: a 120000 ms video gives 12.0.
     */
    double scaledDuration;

    /**
     * Builds one 16:9 frame shared by the surface and the preview, and also sets the bottom and
     * center icons to match whether the player is running.
     */
    private FrameLayout.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams vlp = null;

        // Unrotated video fills the height and takes a 16:9 width: with screenHeight 1080 the
        // width is 1920. Rotated video fills the width and gets a 16:9 height from the display
        // width, so 1080 gives 1920.
        if (getVideoRotation(videoPath) == 0) {
            int width = (int) (screenHeight * (16f / 9f));
            vlp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ((double) windowManager.getDefaultDisplay().getWidth() * (16f / 9f)));

        }
        vlp.gravity = Gravity.CENTER;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_pause_btn_selector);
            } else {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                playBtn.setImageResource(R.drawable.media_big_play_btn_selector);

            }
        }


        return vlp;
    }

    /**
     * Registering the surface callback here is what leads to surfaceCreated and a new player, so a
     * path must be set this way for playback to begin.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setLayoutParams(vlp);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Replaces the MATCH_PARENT params set above with the sized 16:9 frame, reading the video
        // metadata on the calling thread.
        applyLayoutParams();
    }

    @Override
    public void onClick(View v) {
        // In error status both play buttons do nothing until a new surface resets the status to
        // idle.
        if (playStatus == VideoPlayerListener.PlayStatus.error) return;
        switch (v.getId()) {
            case R.id.play_btn:
            case R.id.bottom_play_btn:
                togglePlayback();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Marks a drag by the user so onStopTrackingTouch can tell user seeks from timer updates;
        // timer updates leave the mark as it is.
        if (fromUser) {
            seeking = true;
        }
        if (fromUser) {
            // The label shows currentPosition, which the drag does not change; a new position is
            // only computed when the touch is released.
            startTime.setText(FermiPlayerUtils.getTimelineString(currentPosition, "HH:mm:ss"));
            // Restarts the three-second countdown to hide the bars while the user keeps dragging.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000);
        }

        // 缓冲已完成，不再显示加载状态
        if (bufferPercent >= 99) {
            if (loadListener != null) {
                loadListener.onLoadingChanged(false);
                if (playStatus == VideoPlayerListener.PlayStatus.pause) {
                    playBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // 播放进度接近缓冲进度时显示加载状态
            if (seekBar.getProgress() / 100 >= bufferPercent - 5) {

                // progress / 100 gives a percent by integer division: at 4200 that is 42, so
                // loading is reported when bufferPercent is 47 or less (47 - 5 = 42), and not when
                // it is 60.
                if (loadListener != null) {
                    loadListener.onLoadingChanged(true);
                    playBtn.setVisibility(GONE);
                }
            } else {
                if (loadListener != null) {
                    loadListener.onLoadingChanged(false);
                    if (playStatus == VideoPlayerListener.PlayStatus.pause) {
                        playBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a drag by the user on a prepared player leads to a seek; the drag mark is cleared
        // when tracking ends.
        if (!seeking || !prepared) {
            seeking = false;
            return;
        }
        // Converts the thumb to milliseconds: progress 5000 on a 120000 ms video gives 60000.
        currentPosition = (int) (duration * (seekBar.getProgress() / 10000.f));
        if (mediaPlayer != null) {
            // Polling is stopped so it cannot overwrite the target before the seek ends;
            // onSeekComplete restarts it.
            cancelTimers();
            mediaPlayer.seekTo(currentPosition);
        }
        seeking = false;
    }

    public void openVideo(String videoPath, boolean autoPlay) {
        // Stored before setVideoPath because onPrepared reads it once the surface is created.
        this.autoPlay = autoPlay;
        setVideoPath(videoPath);
    }

    public void applyLayoutParams() {
        FrameLayout.LayoutParams vlp = this.buildLayoutParams();
        surfaceView.setLayoutParams(vlp);
        videoBg.setLayoutParams(vlp);
        // Hides both bars after three seconds.
        handler.sendEmptyMessageDelayed(1, 3000);

    }

    public View netLayout;
    private Button netBtn;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void initViews(final Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen height is read once here and kept for all later sizing.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        View view = LinearLayout.inflate(context, R.layout.play_video_layout, null);
        videoBg = (SimpleDraweeView) view.findViewById(R.id.video_bg_sdv);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        backBtn = (ImageView) view.findViewById(R.id.back_iv);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loadListener != null) {
                    loadListener.onPlayerBack();
                }
            }
        });
        titleTv = (TextView) view.findViewById(R.id.titleTv);

        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);

        // Swallows all touches while the network layout is visible. Otherwise a press toggles the
        // bars and a release restarts the three-second hide.
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (netLayout.getVisibility() == View.VISIBLE)
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.sendEmptyMessage(7);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        handler.sendEmptyMessageDelayed(1, 3000);
                        break;
                }
                return true;
            }
        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        bottomPlayBtn = (ImageView) view.findViewById(R.id.bottom_play_btn);
        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
        bottomPlayBtn.setOnClickListener(this);
        startTime = (TextView) view.findViewById(R.id.start_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar_media);
        seekBar.setProgress(0);
        // 10000 steps give progress a resolution of one ten-thousandth of the video.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(this);
        endTime = (TextView) view.findViewById(R.id.end_time);
        playBtn = (ImageView) view.findViewById(R.id.play_btn);
        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
        playBtn.setOnClickListener(this);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        view.setLayoutParams(lp);
        this.addView(view);

        // Looked up on this view after addView, because the inflated layout only becomes part of
        // this view's hierarchy from then on.
        netLayout = findViewById(R.id.net_layout);
        netBtn = (Button) findViewById(R.id.net_btn);
        netBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the layout stays and nothing plays, but the top bar is
                // still shown.
                if (NetworkUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(GONE);
                    togglePlayback();
                }
                showControlsTemporarily();
            }
        });


    }

    public void setLoadListener(VideoPlayerListener listener) {
        this.loadListener = listener;
    }

    /**
     * A given bitmap wins. Otherwise, for a non-null, non-empty path ("".endsWith(path) holds only
     * for an empty path), a mini-kind thumbnail is made from the file.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (videoBg != null && bitmap != null) {
            videoBg.setBackground(new BitmapDrawable(bitmap));
        } else {

            if (videoPath != null && !"".endsWith(videoPath)) {
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                videoBg.setBackground(new BitmapDrawable(bmp));
            }


        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaPlayer != null) {
            // Attaches the player to the surface; surfaceCreated does not do this, and the
            // platform calls surfaceChanged after surfaceCreated.
            mediaPlayer.setDisplay(surfaceHolder);
        }
        Log.i("ljh", "-----------surfaceChanged---------------");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player per surface. currentPosition and the seek bar keep their values, so
        // onPrepared can seek back when a listener is set.
        mediaPlayer = new MediaPlayer();

        playStatus = PlayStatus.idle;
        prepareVideo();
        Log.i("ljh", "-----------surfaceCreated---------------");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
        Log.i("ljh", "-----------surfaceDestroyed---------------");
    }

    /**
     * Status becomes pause and timers stop even when the player was not playing; only an actual
     * pause posts the UI message.
     */
    public void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.sendEmptyMessage(5);
        }
        playStatus = PlayStatus.pause;
        cancelTimers();
    }

    /**
     * The timer is created only if none exists. A positive currentPosition is sought first, so
     * resuming continues where polling last saw it.
     */
    public void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        if (null == progressTimer) {
            startProgressTimer();
        }

        if (currentPosition > 0) {
            mediaPlayer.seekTo(currentPosition);
        }
        mediaPlayer.start();
        handler.sendEmptyMessage(4);
        playStatus = PlayStatus.playing;
        if (loadListener != null) {
            loadListener.onPlayingChanged(true);
        }

    }

    /**
     * Timers are cancelled first, then the player is torn down under the same lock that
     * ProgressTask holds, so a tick cannot call into a player being released.
     */
    public void releasePlayer() {
        cancelTimers();
        synchronized (this) {
            if (mediaPlayer != null) {
                try {
                    // stop throws IllegalStateException in states that disallow it, such as before
                    // preparation; it is caught so release still happens.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        prepared = false;
        handler.sendEmptyMessage(5);
    }

    /**
     * Replaces any running timer; the first tick comes after one second, then every 50 ms.
     */
    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        progressTask = new ProgressTask();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 1000, 50);
    }

    /**
     * Runs on the Timer's thread and touches only the player and currentPosition, leaving view
     * work to the handler via message 0.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            synchronized (VideoOnLinePlayer.this) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }


    /**
     * Shows only the top bar. Earlier pending hide messages stay queued, so one posted before may
     * hide it sooner than three seconds.
     */
    private void showControlsTemporarily() {

        if (topLayout.getVisibility() != View.VISIBLE) {

            topLayout.setVisibility(View.VISIBLE);

        }

        handler.sendEmptyMessageDelayed(1, 3000);

    }

    /**
     * A null title leaves the text unchanged.
     */
    public void setTitle(String title, String subTitle) {
        if (title != null)
            titleTv.setText(title);
    }

}
