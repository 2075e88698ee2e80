/*
 * Hosts the camera preview and its overlays: a zoom bar, a tap-to-focus box, recording timers and
 * a preview that flashes after each shot. Touches on the container drive delayed focus tasks, a
 * long-press focus and exposure lock, and pinch zoom, all scheduled on the shared `handler` using
 * view tokens. Starting a recording records `recordStartTime` and posts `TimerUpdateTask` and
 * `RecordProgressTask`, which read that start time and repost themselves every second while
 * `cameraView` reports recording. `pictureCallback` sends captured JPEG bytes to `saveImage`,
 * which writes the full image in the background and a small thumbnail right away, then hands the
 * thumbnail to `bitmapListener`.
 */
package com.briritor.gh2.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.listener.ListenerRegistry;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.widget.StrokeTextView;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 显示camera视图
 */
public class CameraContainer extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = "CameraContainer";

    /**
     * 回调函数
     */
    public interface BitmapCallback {
        /**
         * `fromThumbnail` is true when the bitmap comes through `thumbnailListener` after stopping
         * or pausing a recording, and false when `saveImage` passes the thumbnail of a still
         * photo.
         */
        public void onBitmapReady(Bitmap bitmap, boolean fromThumbnail);
    }

    /**
     * The progress value is used directly as the camera zoom index, from 0 up to
     * `cameraView.getMaxZoom()`.
     */
    public SeekBar zoomSeekBar;

    RelativeLayout zoomLayout;
    ImageView zoomMinusImage;

    StrokeTextView timerText;
    StrokeTextView recordInfo;

    TextView timeText;
    LinearLayout timeLayout;
    View lineView;

    private CameraView cameraView;
    private TempImageView tempImageView;
    private FocusImageView focusImageView;

    private Handler handler;
    private ImageSaver imageSaver;
    /**
     * Set by `stopRecord` and `setRecordingPaused` before `cameraView` is asked for a thumbnail,
     * so `thumbnailListener` can forward to it.
     */
    private BitmapCallback resultListener;
    /**
     * Set by `takePhoto` and read later by `saveImage` when the picture callback arrives, so it
     * belongs to the most recent `takePhoto` call.
     */
    private BitmapCallback bitmapListener;
    private SimpleDateFormat minuteFormat;
    private SimpleDateFormat hourFormat;

    /**
     * Set per `takePhoto` call and cleared by `WriteFileTask` after one saved path has been added
     * to `panoramaPaths`.
     */
    private boolean panoramaMode;
    /**
     * Wall-clock start in milliseconds; both timer tasks subtract it from
     * `System.currentTimeMillis()`, and resuming from pause resets it.
     */
    private long recordStartTime;
    /**
     * Recording limit in milliseconds (`videoDuration` seconds times 1000); `RecordProgressTask`
     * stops reposting once real elapsed time reaches it.
     */
    private long recordDuration;
    /**
     * Divisor that turns real elapsed milliseconds into the progress value shown in `recordInfo`;
     * 1 means real time.
     */
    private long timeScale;
    private double recordRatio;

    private List<String> panoramaPaths = new ArrayList<String>();

    private float pinchStartDistance;
    /**
     * True only while a two-finger move is being handled as zoom; reset when the finger lifts.
     */
    public boolean zooming;

    Bitmap lastBitmap;
    boolean landscape;
    private Context context;
    boolean autoExposureLock;

    /**
     * 缩略图回调
     */
    BitmapCallback thumbnailListener = new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap, boolean fromThumbnail) {
            // Drops the thumbnail while the visible timer still reads "00:00", so a recording that
            // never advanced gives no result, and always reports `fromThumbnail` as true.
            if (isTimeZero()) return;
            if (bitmap != null) {
                resultListener.onBitmapReady(bitmap, true);
            }
        }
    };


    /**
     * Updates `timerText` with elapsed recording time once a second; it stops rescheduling itself
     * as soon as `cameraView.isRecording()` is false.
     */
    class TimerUpdateTask implements Runnable {
        private long baseTime;

        public TimerUpdateTask(long time) {
            this.baseTime = time;
        }

        @Override
        public void run() {
            if (cameraView.isRecording()) {
                // On low memory it warns and dispatches `delayShootKey` through
                // `ListenerRegistry`, but keeps running and reposting.
                if (ActivityUtils.isMemoryLow(300)) {
                    ToastUtil.showCustomToast(context, context.getString(R.string.gh2_two_memory_hint), Toast.LENGTH_LONG, cameraView.orientation == 0);
                    ListenerRegistry.getInstance().dispatch(AppConstants.delayShootKey, "");
                }

                long currentTime = System.currentTimeMillis();
                // baseTime lets the timer continue from a previously shown value.
                // setRecordingPaused passes the parsed timer text, so the display resumes instead
                // of restarting at zero.
                long showTime = baseTime + (currentTime - recordStartTime);
                setTimeFormat(showTime);
                // Reposted without a token, unlike the first post in `startRecord`, which uses
                // `timerText` as its token.
                handler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Shows progress toward the output length in `recordInfo`, scaling real time down by
     * `timeScale` and ending the recording when `recordDuration` is reached.
     */
    class RecordProgressTask implements Runnable {
        private long baseDuration;

        public RecordProgressTask(long duration) {
            this.baseDuration = 0;
            baseDuration = duration;
        }

        @Override
        public void run() {

            // A stopped recording ends this chain, because the task only reposts itself from
            // inside this method.
            if (!cameraView.isRecording()) return;
            try {

                if (ActivityUtils.isMemoryLow(300)) {
                    ToastUtil.showCustomToast(context, context.getString(R.string.gh2_two_memory_hint), Toast.LENGTH_LONG, cameraView.orientation == 0);
                    ListenerRegistry.getInstance().dispatch(AppConstants.delayShootKey, "");
                }

                long currentTime = System.currentTimeMillis();
                long recordInterval = currentTime - recordStartTime;
                // Example: with `timeScale` 30, 60000 ms of real recording adds 60000 / 30 = 2000
                // ms, so a zero `baseDuration` shows "00:02".
                long showTime = baseDuration + recordInterval / timeScale;
                recordInfo.setText(minuteFormat.format(new Date(showTime)));
                // Once the limit is reached the task stops reposting itself and, half a second
                // later, dispatches `delayShootKey` to end the shoot.
                if (recordInterval >= recordDuration) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ListenerRegistry.getInstance().dispatch(AppConstants.delayShootKey, "");

                        }
                    }, 500);
                } else {
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理变焦条、录像计时和对焦框的界面消息
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
            // `what` 0 carries a zoom index to show on the bar, 1 carries the recording limit in
            // milliseconds when a recording starts, and 2 hides the focus box.
            if (what == 0) {
                showZoomBar();
                int progress = (Integer) msg.obj;
                zoomSeekBar.setProgress(progress);
            } else if (what == 1) {
                // This local copy shadows the field with the same name; it is the millisecond
                // value that `startRecord` sends.
                long recordDuration = (Long) msg.obj;
                timeLayout.setVisibility(View.VISIBLE);
                if (recordDuration > 0) {
                    // The absolute uptime of 1000 ms has already passed, so the progress task runs
                    // on the next loop; `recordInfo` is the token for this post.
                    handler.postAtTime(new RecordProgressTask(0), recordInfo, 1000);
                    lineView.setVisibility(VISIBLE);
                    recordInfo.setVisibility(VISIBLE);
                } else {
                    lineView.setVisibility(GONE);
                    recordInfo.setVisibility(GONE);
                }
                // `landscape` was set by `startRecord` before this message was sent, so the layout
                // matches the recording orientation.
                if (landscape) {
                    setLandscapeLayout();
                } else {
                    setPortraitLayout();
                }

            } else if (what == 2) {
                focusImageView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Every change of the bar's progress, from the user or from code, sets the camera zoom and
     * restarts the two-second auto-hide.
     */
    private final SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            cameraView.setZoom(i);
            // Cancels any hide that is already pending under the `zoomSeekBar` token, so only the
            // newest two-second timer remains.
            handler.removeCallbacksAndMessages(zoomSeekBar);
            hideZoomBarDelayed();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Reports the focus result to the focus box; after a failure `cameraView.setAutoFocus(null)`
     * is called.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusImageView.onFocusSuccess();
            } else {
                focusImageView.onFocusFailed();
                cameraView.setAutoFocus(null);
            }
        }
    };

    /**
     * Runs once the camera delivers the JPEG.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] jpeg, Camera camera) {
            saveImage(jpeg, false);
            // The camera stops its preview after taking a picture, so it is restarted here and the
            // frame listener is attached again.
            camera.startPreview();
            setFrameListener(cameraView.bitmapListener, false);
        }
    };


    /**
     * 拍摄场景太暗
     */
    private boolean lowBright = false;

    /**
     * 触摸类型：1放大，0模式
     */
    private int touchState = 0;
    /**
     * Time of the last `ACTION_DOWN` in wall-clock milliseconds; `onTouch` compares against it
     * with thresholds of 200 ms for a pinch and 800 ms for a tap.
     */
    private long downTime = 0;

    /**
     * 摄像预览触摸X和Y坐标
     */
    float downX = 0, downY = 0;


    /**
     * `initView` uses its own parameter, because the `context` field is only assigned after it
     * returns; the `handler` belongs to the thread that builds this view.
     */
    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.context = context;
        handler = new Handler();
        minuteFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // With a GMT+0 zone, formatting `new Date(ms)` shows a duration instead of a clock time;
        // for example, 125000 becomes "02:05" whatever the device's zone is.
        minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        hourFormat = new SimpleDateFormat("HH:mm:ss");
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        setOnTouchListener(this);
    }

    /**
     * 取两点距离
     *
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it must only be called while at least two pointers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Reads the first colon-separated part as minutes and every later part as seconds; for
     * example, "02:15" gives 2*60000 + 15000 = 135000. Null or empty text gives 0, and a part that
     * is not a number throws `NumberFormatException`.
     */
    private long parseDuration(String durationText) {
        long duration = 0L;
        if (durationText == null || "".equals(durationText))
            return duration;

        String[] durationUnits = durationText.split(":");
        for (int i = 0; i < durationUnits.length; i++) {
            long value = 0;
            if (i == 0) {
                value = Integer.parseInt(durationUnits[i]) * 60 * 1000;
            } else
                value = Integer.parseInt(durationUnits[i]) * 1000;
            duration += value;
        }
        return duration;
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.cameracontainer, this);
        cameraView = (CameraView) findViewById(R.id.cameraView);
        tempImageView = (TempImageView) findViewById(R.id.tempImageView);
        focusImageView = (FocusImageView) findViewById(R.id.focusImageView);

        recordInfo = (StrokeTextView) findViewById(R.id.recordInfo);
        timerText = (StrokeTextView) findViewById(R.id.tv_timer);

        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        lineView = findViewById(R.id.v_line);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
        zoomLayout = (RelativeLayout) findViewById(R.id.rl_zoom_seekbar);
        zoomMinusImage = (ImageView) findViewById(R.id.gh2_iv_minus);

        // The seek bar listener is attached only when the camera reports a zoom range, so with a
        // maximum of 0, moving the bar does not touch the camera.
        int maxZoom = cameraView.getMaxZoom();
        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);
            zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
        }
    }

    private void setTimeFormat(long timeMillis) {
        // 3600000 ms is one hour; from there on "HH:mm:ss" is used, so 3723000 shows as
        // "01:02:03", while 125000 shows as "02:05".
        if (timeMillis >= 3600000) timerText.setText(hourFormat.format(new Date(timeMillis)));
        else timerText.setText(minuteFormat.format(new Date(timeMillis)));
    }

    /**
     * 横屏布局
     */
    public void setLandscapeLayout() {
        // Moves the timer to the left edge and rotates it a quarter turn, and moves the zoom bar
        // to the top, flipped, so the overlays read correctly with the device held sideways.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(55, (int) DensityUtils.dpToPx(context, 150),
                0, 0);
        timeLayout.setLayoutParams(layoutParams);
        timeLayout.setPivotX(0);
        timeLayout.setPivotY(0);
        // Rotation of 270 around the pivot (0,0) at the top-left keeps that corner fixed while the
        // text turns to run upward.
        timeLayout.setRotation(270);
        if (recordInfo.getVisibility() == VISIBLE) {
            timeText.setVisibility(GONE);
        } else {
            timeText.setVisibility(VISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.setMargins((int) DensityUtils.dpToPx(context, 182),
                63,
                (int) DensityUtils.dpToPx(context, 182),
                0);
        zoomLayout.setLayoutParams(layoutParams1);
        zoomLayout.setRotation(180);
        zoomMinusImage.setRotation(90);
        focusImageView.setRotation(-90);
    }

    /**
     * 拍照闪光灯
     *
     * @param mFlashMode
     * @param sound
     */
    public void setFlashMode(CameraView.FlashMode mFlashMode, boolean savePreference) {
        cameraView.setFlashMode(mFlashMode, savePreference);
    }

    /**
     * 开始拍摄
     *
     * @param videoProfile
     * @param shootInterval
     * @param videoDuration
     * @param landscape
     * @return
     */
    public boolean startRecord(int videoProfile, double shootInterval, long videoDuration, boolean landscape) {
        // Refuses to start on low memory and shows the warning, without calling `cameraView`.
        if (ActivityUtils.isMemoryLow(300)) {
            ToastUtil.showCustomToast(context, context.getString(R.string.gh2_two_memory_hint), Toast.LENGTH_LONG, cameraView.orientation == 0);
            return false;
        }
        boolean result = cameraView.startRecording(videoProfile, shootInterval, videoDuration, landscape);
        if (!result) {
            return false;
        }
        // The start time is taken only after `cameraView` has accepted the recording, so the
        // timers measure from the real start.
        recordStartTime = System.currentTimeMillis();
        this.landscape = landscape;

        recordDuration = videoDuration * 1000;
        // `timeScale` reduces to `30 * shootInterval`, cut to a whole number; for example, a
        // `shootInterval` of 2.0 gives 60. The exact value 0.0333 maps to 1, which is real time.
        recordRatio = videoDuration / (30 * shootInterval);
        if (shootInterval == 0.0333) {
            timeScale = 1L;
        } else {
            timeScale = (long) (videoDuration / recordRatio);
        }

        int result2 = Long.compare(videoDuration, 3600L);
        // The overlay setup goes through `uiHandler` message 1, which shows the time layout,
        // starts `RecordProgressTask` only for a positive limit, and applies the layout for the
        // orientation.
        Message msg = uiHandler.obtainMessage();

        msg.what = 1;
        msg.obj = recordDuration;
        uiHandler.sendMessage(msg);
        // This post uses the token `timerText`; an uptime of 1000 is already past, so the first
        // tick runs at once.
        handler.postAtTime(new TimerUpdateTask(0), timerText, 1000L);
        return true;
    }

    public void stopRecord(BitmapCallback listener) {
        resultListener = listener;
        cameraView.setVideoStatus(CameraView.VideoStatus.stop);
        // `resultListener` must be set before this call, because the thumbnail comes back through
        // `thumbnailListener`, which forwards to it.
        cameraView.stopVideoRecording(thumbnailListener);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.tempview_show);
        cameraView.startAnimation(animation);

        // The time overlay is hidden 300 ms later, after the animation has started.
        timeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeLayout.setVisibility(GONE);
            }
        }, 300);

        // Unlike the timer tasks, this posts `delayShootKey` on the `EventBus` instead of
        // `ListenerRegistry`.
        EventBus.getDefault().post(new EventMessage<>(AppConstants.delayShootKey, ""));
    }

    /**
     * Resets the zoom bar and switches the camera.
     */
    public void switchCamera() {
        // When the bar actually moves, the seek bar listener sets zoom 0 on the current camera
        // before the switch.
        zoomSeekBar.setProgress(0);
        cameraView.switchCamera();
    }

    public void takePicture(Camera.PictureCallback pictureCallback, BitmapCallback callback) {
        cameraView.takePicture(pictureCallback, callback);
    }


    /**
     * Stores the callback and the panorama flag for the upcoming `pictureCallback`/`saveImage`
     * pass; on low memory it warns and takes no picture.
     */
    public void takePhoto(BitmapCallback callback, boolean inPanoramaMode) {
        if (ActivityUtils.isMemoryLow(100)) {
            ToastUtil.showCustomToast(context, context.getString(R.string.gh2_one_memory_hint), Toast.LENGTH_LONG, cameraView.orientation == 0);
            return;
        }

        bitmapListener = callback;
        panoramaMode = inPanoramaMode;
        takePicture(this.pictureCallback, callback);
    }

    public void showZoomBar() {
        // While `AppConstants.hasNoMobileNet` is set, the zoom bar is never shown, and pinch zoom
        // and tap focus are skipped in `onTouch`.
        if (AppConstants.hasNoMobileNet) return;
        //避免多次发生，则先删除在发生
        handler.removeCallbacksAndMessages(zoomSeekBar);
        if (zoomLayout.getVisibility() != View.VISIBLE) {
            zoomLayout.setVisibility(View.VISIBLE);
        }
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public int getExposureCompensation() {
        return cameraView.getExposureCompensation();
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public boolean getIsAutoExposureLock() {
        return this.autoExposureLock;
    }

    public int getMaxExposureCompensation() {
        return cameraView.getMaxExposureCompensation();
    }

    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public List getPanoramaPaths() {
        return this.panoramaPaths;
    }

    public CameraView.WhiteBalanceMode getWhiteBalanceMode() {
        return cameraView.getWhiteBalanceMode();
    }

    public int getZoom() {
        return cameraView.getZoom();
    }

    /**
     * 判断是否在预览区域内触摸聚焦
     */
    public boolean isInPreviewArea(float x, float y) {
        // Leaves out a 150-pixel strip along the right and bottom edges; for example, on a
        // 1080-pixel-wide view, x = 950 fails because 950 >= 930.
        return y < getHeight() - 150 && x < getWidth() - 150;
    }

    /**
     * Starts writing the full JPEG in the background, makes the 80x80 thumbnail right away, then
     * shows the flash animation and passes the thumbnail to `bitmapListener`.
     */
    public void saveImage(byte[] data, boolean focusAndMeteringEnabled) {
        if (imageSaver == null) imageSaver = new ImageSaver();
        imageSaver.setBufferSize(7 * 1024);
        String photoName = FileNameUtils.createFileName(".jpg");
        imageSaver.saveAsync(data, photoName);
        // `saveBitmap` also assigns `lastBitmap` itself; it returns null if the thumbnail file
        // could not be written.
        lastBitmap = imageSaver.saveBitmap(data, photoName);
        // `pictureCallback` passes false here, so on that path the listener is handed to
        // `tempImageView` on every shot.
        if (!focusAndMeteringEnabled || !panoramaMode) {
            tempImageView.setListener(bitmapListener);
        }

        tempImageView.display(false);
        AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, R.anim.alpha);
        cameraView.startAnimation(alphaAnimation);
        if (bitmapListener != null) {
            bitmapListener.onBitmapReady(lastBitmap, false);
        }

        // Only this container's reference is dropped; the bitmap object itself is not recycled
        // here.
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap = null;
            System.gc();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking with `ACTION_MASK` removes the pointer index, so `ACTION_POINTER_DOWN` is
        // recognised for any second finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                downX = event.getX();
                downY = event.getY();
                EventBus.getDefault().post(new EventMessage<>(AppConstants.screenClickDownKey, ""));
                downTime = System.currentTimeMillis();
                // In low light, or when `AppConstants.hasNoMobileNet` is set, a press posts only
                // the click-down event and schedules no focus.
                if (lowBright || AppConstants.hasNoMobileNet) {
                    return true;
                }
                // Both tasks are created once. Each press hands them a copy of its MotionEvent,
                // FocusTask also gets the new point, and focusOnTouch is handed that stored copy.
                if (focusTask == null) {
                    focusTask = new FocusTask(event);
                }
                focusTask.event = MotionEvent.obtain(event);
                focusTask.setFocusPoint((int) downX, (int) downY);
                // A hold of 500 ms focuses at the press point; the 1000 ms task below then locks
                // focus and exposure for a long press.
                handler.postDelayed(focusTask, 500);


                if (fixedFocusTask == null) {
                    fixedFocusTask = new FixedFocusTask(event);
                }
                fixedFocusTask.event = MotionEvent.obtain(event);
                // Scheduling the same `Runnable` again does not remove the post from an earlier
                // press; only `ACTION_UP` or a pinch removes them.
                handler.postDelayed(fixedFocusTask, 1000);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 1;
                // A second finger within 200 ms of the first counts as a pinch, so any pending
                // focus tasks are cancelled and the lock cleared, unless the focus box is already
                // locked.
                if ((System.currentTimeMillis() - downTime) < 200) {
                    if (!focusImageView.isLocked()) {
                        if (focusTask != null) {
                            handler.removeCallbacks(focusTask);
                        }
                        if (fixedFocusTask != null) {
                            handler.removeCallbacks(fixedFocusTask);
                        }
                        focusImageView.clearLock();
                        cameraView.setAutoExposureLock(false);
                    }
                }
                if (zoomSeekBar == null) return true;
                showZoomBar();
                pinchStartDistance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    if (AppConstants.hasNoMobileNet) return true;
                    zooming = true;
                    if (event.getPointerCount() < 2) return true;
                    float spacing = spacing(event);
                    // Each 10 pixels of change in finger distance is one zoom step; for example,
                    // spreading from 200 to 235 pixels gives 3, so zoom rises by 3, is capped at
                    // the maximum, and the new distance becomes the baseline.
                    int scale = (int) ((spacing - pinchStartDistance) / 10);
                    if (scale >= 1 || scale <= -1) {

                        int nowZoom = cameraView.getZoom() + scale;
                        if (nowZoom > cameraView.getMaxZoom()) nowZoom = cameraView.getMaxZoom();
                        // Any result below 1, including negatives, is clamped to 0.
                        if (nowZoom < 1) nowZoom = 0;
                        cameraView.setZoom(nowZoom);
                        zoomSeekBar.setProgress(nowZoom);
                        pinchStartDistance = spacing;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a pinch the zoom bar hides two seconds later, posted under the
                // `zoomSeekBar` token so a new zoom change can cancel it.
                if (touchState == 1) {
                    //关闭变焦条
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            zoomLayout.setVisibility(View.GONE);
                        }
                    }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
                    zooming = false;
                }
                // A release within 800 ms counts as a tap; a later release leaves the pending
                // focus tasks scheduled.
                if ((System.currentTimeMillis() - downTime) < 800 && !AppConstants.hasNoMobileNet) {
                    if (fixedFocusTask != null) {
                        handler.removeCallbacks(fixedFocusTask);
                        focusImageView.clearLock();
                        cameraView.setAutoExposureLock(false);
                        if (touchState != 1) {
                            EventBus.getDefault().post(new EventMessage<>(AppConstants.cancelFocusKey, ""));
                        }
                    }
                    // If released before 500 ms, the delayed focus is cancelled and the focus
                    // below happens at once; between 500 and 800 ms the delayed task has already
                    // run and the focus happens again here.
                    handler.removeCallbacks(focusTask);
                    if (isInPreviewArea(downX, downY) && downX > 0 && downY > 0) {
                        Point point = new Point((int) downX, (int) downY);
                        cameraView.focusOnTouch(event, autoFocusCallback);
                        focusImageView.startFocus(point);
                    }
                    // `uiHandler` message 2 hides the focus box one second after the tap.
                    uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
                }
                EventBus.getDefault().post(new EventMessage<>(AppConstants.screenClickKey, ""));
                break;
        }
        return true;
    }

    public void clearPanoramaPaths() {
        if (panoramaPaths != null)
            panoramaPaths.clear();
    }

    /**
     * Also stores the flag so `getIsAutoExposureLock` can report it; the touch handlers call
     * `cameraView` directly and do not update this field.
     */
    public void setAutoExposureLock(boolean autoExposureLock) {
        cameraView.setAutoExposureLock(autoExposureLock);
        this.autoExposureLock = autoExposureLock;
    }

    /**
     * true restores auto focus and hides the focus box; false cancels any focus that is running.
     */
    public void setCameraAutoFocus(boolean autoFocus) {
        if (autoFocus) {
            cameraView.setAutoFocus(null);
            if (focusImageView != null) {
                focusImageView.setVisibility(View.GONE);
            }
            cameraView.setAutoFocus(null);
        } else {
            cameraView.cancelFocus();
        }
    }

    public void setExposureCompensation(int index) {
        cameraView.setExposureCompensation(index);
    }

    public void setLowBright(boolean lowBright) {
        this.lowBright = lowBright;
    }

    public void setPanoramaPictureSize(boolean recording) {
        cameraView.setPanoramaPictureSize(recording);
    }

    public void setWhiteBalance(CameraView.WhiteBalanceMode mode) {
        cameraView.setWhiteBalance(mode);
    }

    public void setZoom(int paramInt) {
        cameraView.setZoom(paramInt);
    }

    /**
     * @param paramInt
     */
    public void setZoomSeekBar(int paramInt) {
        // Clamped to the range 0 to max, then applied through `uiHandler` message 0, which shows
        // the bar and sets its progress; the seek bar listener then applies the zoom when the
        // value changes.
        if (paramInt > cameraView.getMaxZoom()) paramInt = cameraView.getMaxZoom();
        if (paramInt < 0) paramInt = 0;
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = paramInt;
        uiHandler.sendMessage(msg);
    }

    /**
     * `resultListener` is stored before `setPaused`, so a thumbnail that comes back during the
     * pause or resume reaches it through `thumbnailListener`.
     */
    public void setRecordingPaused(BitmapCallback listener, boolean paused) {
        resultListener = listener;
        cameraView.setPaused(thumbnailListener, paused);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.tempview_show);
        cameraView.startAnimation(animation);
        EventBus.getDefault().post(new EventMessage<>(AppConstants.delayShootKey, ""));

        // When pausing, nothing else happens. Only resuming restarts the timers from the currently
        // shown text.
        if (paused) return;
        recordStartTime = System.currentTimeMillis();
        long duration = parseDuration(timerText.getText().toString());
        // The resumed timer starts from the value shown, so "01:30" gives a `baseTime` of 90000
        // ms.
        handler.postAtTime(new TimerUpdateTask(duration), 1000L);
        // Only `recordMode` values 1 and 2 restart `RecordProgressTask`, again continuing from the
        // value parsed out of `recordInfo`.
        if (AppConstants.recordMode == 1 || AppConstants.recordMode == 2) {
            long durationProgress = parseDuration(recordInfo.getText().toString());
            handler.postAtTime(new RecordProgressTask(durationProgress), recordInfo, 1000L);
            lineView.setVisibility(VISIBLE);
            recordInfo.setVisibility(VISIBLE);
        }
    }

    /**
     * Posted under the `zoomSeekBar` token so that `showZoomBar` and later changes to the bar can
     * cancel it before the two seconds pass.
     */
    public void hideZoomBarDelayed() {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                zoomLayout.setVisibility(View.GONE);
            }
        }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
    }

    /**
     * Checks whichever counter is visible: `recordInfo` when shown, otherwise `timerText`. Only
     * the exact text "00:00" counts as zero.
     */
    boolean isTimeZero() {
        if (recordInfo.getVisibility() != VISIBLE) {
            if (timerText.getText().toString().equals("00:00")) return true;
        } else {
            if (recordInfo.getText().toString().equals("00:00")) return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public void releaseCamera() {
        if (focusImageView != null)
            focusImageView.setVisibility(View.GONE);
        cameraView.releaseCamera();
    }

    @SuppressWarnings("deprecation")
    public void setPreviewCallback(Camera.PreviewCallback previewCallback, boolean previewStatus) {
        cameraView.updatePreviewCallback(previewCallback, previewStatus);
    }


    public void setFrameListener(CameraFrameListener listener, boolean centerCropMode) {
        cameraView.setBitmapListener(listener, centerCropMode);
    }


    /**
     * Makes sure the photo folder (media type 1) and thumbnail folder (media type 2) exist when
     * constructed, and is created on first use by `saveImage`.
     */
    private final class ImageSaver {
        private String photoDir;
        private String thumbDir;
        String savedPath;

        public ImageSaver() {
            photoDir = PathUtils.getMediaDir(getContext(), 1);
            thumbDir = PathUtils.getMediaDir(getContext(), 2);
            File destF = new File(photoDir);
            if (!destF.exists()) {
                destF.mkdirs();
            }
            File thumbF = new File(thumbDir);
            if (!thumbF.exists()) {
                thumbF.mkdirs();
            }

        }

        /**
         * Writes the bytes to `paramString`; errors are printed and not rethrown, so the caller
         * cannot tell if the write failed.
         */
        private void writeFile(byte[] pictureData, String paramString) {
            BufferedOutputStream fc1 = null;
            FileOutputStream fc = null;

            try {
                File file = new File(paramString);
                if (!file.exists()) {
                    if (file.isDirectory()) {
                        file.mkdirs();
                    }
                }
                file = new File(paramString);
                fc = new FileOutputStream(file);
                fc1 = new BufferedOutputStream(fc);
                fc1.write(pictureData);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fc1 != null) {
                    try {
                        // Closing the buffered stream flushes it and closes `fc`; the second close
                        // below is then a repeated close of an already closed stream.
                        fc1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public Bitmap saveAsync(byte[] pictureData, String imgPath) {
            if (pictureData != null) {
                // The bytes and the file name travel together as a `byte[][]`; the name is turned
                // back into a `String` in `doInBackground`.
                new WriteFileTask().execute(new byte[][]{pictureData, imgPath.getBytes()});
            }
            return null;
        }

        public Bitmap saveBitmap(byte[] pictureData, String imgName) {
            if (pictureData != null) {
                lastBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                // Cuts the decoded photo down to an 80x80 thumbnail, which is saved under the same
                // file name in `thumbDir` at JPEG quality 50.
                lastBitmap = ThumbnailUtils.extractThumbnail(lastBitmap, 80, 80);
                String filePath = thumbDir + File.separator + imgName;
                File imageFile = new File(filePath);
                try {
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile));
                    lastBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                return lastBitmap;
            }
            return null;
        }

        public void setBufferSize(int size) {

        }

        /**
         * Writes the photo in the background, then triggers a media scan on the UI thread in
         * `onPostExecute`.
         */
        public class WriteFileTask extends AsyncTask<byte[], Void, Bitmap> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Bitmap doInBackground(byte[]... params) {
                // `savedPath` is a field of the outer `ImageSaver`, so `onPostExecute` reads
                // whatever value the most recent task wrote.
                savedPath = photoDir + new String(params[1]);
                if (panoramaMode) panoramaPaths.add(savedPath);
                // Cleared after one path is added, so one `takePhoto` call in panorama mode adds
                // at most one entry.
                panoramaMode = false;
                writeFile(params[0], savedPath);
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                super.onPostExecute(b);
                CameraPhotoHelper.getInstance().scanMediaFile(savedPath, context);
            }
        }
    }

    /**
     * 设置聚焦状态
     */
    class FocusTask implements Runnable {
        /**
         * Replaced on each press with a copy made by `MotionEvent.obtain`, so the event can still
         * be used after the original has been recycled.
         */
        MotionEvent event;
        int x = 0, y = 0;

        public FocusTask(MotionEvent event) {
            super();
            this.event = event;
        }

        public void setFocusPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            // Skips the point (0,0) and any point with both coordinates at or below zero.
            if (x <= 0 && y <= 0) return;
            if (isInPreviewArea(x, y)) {
                Point point = new Point(x, y);
                cameraView.focusOnTouch(event, autoFocusCallback);
                focusImageView.startFocus(point);
            }
        }
    }

    /**
     * Created lazily on the first press and reused afterwards; this is why `ACTION_UP` checks
     * `fixedFocusTask` for null.
     */
    FocusTask focusTask;
    FixedFocusTask fixedFocusTask;

    /**
     * 固定聚焦状态
     */
    class FixedFocusTask implements Runnable {
        /**
         * Updated with a copy of each press's event, the same way as in `FocusTask`.
         */
        MotionEvent event;

        public FixedFocusTask(MotionEvent event) {
            super();
            this.event = event;
        }

        @Override
        public void run() {
            // Runs after a one-second hold: it shows the lock, refocuses at the press point, locks
            // exposure, and switches to fixed focus when the camera lists that mode, then posts
            // `focusLongPressKey`.
            focusImageView.showLock();
            cameraView.cancelFocus();
            cameraView.focusOnTouch(event, autoFocusCallback);
            cameraView.setAutoExposureLock(true);
            Camera.Parameters parameters = cameraView.camera.getParameters();
            if (parameters == null) return;
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            }
            // The parameters are written back even if fixed focus is not supported, in which case
            // only the copy of the current settings is applied.
            cameraView.camera.setParameters(parameters);
            EventBus.getDefault().post(new EventMessage<>(AppConstants.focusLongPressKey, ""));
        }
    }

    /**
     * Restores the upright layout: the timer centred at the top without rotation, the zoom bar at
     * the bottom, and `timeText` hidden.
     */
    public void setPortraitLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 55, 25, 0);
        timeLayout.setLayoutParams(layoutParams);
        timeLayout.setRotation(0);
        timeText.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams1.setMargins((int) DensityUtils.dpToPx(context, 182),
                0,
                (int) DensityUtils.dpToPx(context, 182),
                63);
        zoomLayout.setLayoutParams(layoutParams1);
        zoomLayout.setRotation(0);
        zoomMinusImage.setRotation(0);
        focusImageView.setRotation(0);
    }
}
