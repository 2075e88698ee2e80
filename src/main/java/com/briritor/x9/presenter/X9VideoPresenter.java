/*
 * Drives the camera setup handshake and the live preview. requestInit sends the camera init
 * request. An OK init reply triggers the preview configuration, and an OK preview reply triggers
 * the photo and exposure configuration and marks the drone ready to fly, so each stage starts only
 * after the previous one is acknowledged. Capture and recording replies go to the X9View, and
 * status replies update the recording time. A Timer polls status once a second until
 * updateForeground(true) cancels it and releases the video view.
 */
package com.briritor.x9.presenter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.x9.core.DroneAddress;
import com.briritor.player.FimiMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.contract.X9View;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.AckMsg;
import com.briritor.x9.message.CameraPhotoParamsMsg;
import com.briritor.x9.message.CameraPreviewParamsMsg;
import com.briritor.x9.message.CameraStatusMsg;
import com.briritor.x9.message.CameraVideoParamsMsg;
import com.briritor.x9.message.NoopMsg;
import com.briritor.x9.ui.activity.X9MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class X9VideoPresenter extends BasePresenter {

    /**
     * Must be set before startPlay whenever the camera video preference is on, since startPlay
     * makes it visible without a check.
     */
    TextView statusView;
    FimiVideoView videoView;
    X9View view;
    private Timer timer = new Timer();

    public X9VideoPresenter(X9View view) {
        this.view = view;
        register();
    }

    @Override
    public void notifyTarget(int groupId, int setId, BasePacket msgData) {
        if (groupId == DroneCommand.groupData) {
            if (setId == DroneCommand.setIdInit) {
                // The preview config is queued through ThreadUtils.execute instead of being
                // dispatched inside this callback, while the view state is updated at once in both
                // branches.
                if (((NoopMsg) msgData).getType() == DroneCommand.resultOk) {
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendVideoConfig();
                        }
                    });

                    view.setState(X9MainActivity.PlayState.initFinish);
                } else {
                    view.setState(X9MainActivity.PlayState.unInit);
                }
            }
            if (setId == DroneCommand.setIdPreviewParams) {//Preview param
                if (((CameraPreviewParamsMsg) msgData).getType() == DroneCommand.resultOk) {
                    // Blocks the calling thread for 200 ms before queuing the photo and exposure
                    // commands.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendCameraConfig();
                            sendExposureConfig();
                        }
                    });
                    view.setFlyReady(true);
                } else {
                    view.setFlyReady(false);
                }
            }
            if (setId == DroneCommand.setIdPhotoParams) {//Photo param
                CameraPhotoParamsMsg msg = (CameraPhotoParamsMsg) msgData;
            }
            if (setId == DroneCommand.setIdTakePhoto) {//Photo taking
                AckMsg ackMsg = (AckMsg) msgData;
                // Each capture or recording reply is reported to the view together with its group,
                // set id and result type.
                view.onCaptureResult(groupId, setId, ackMsg.getType());
            }
            if (setId == DroneCommand.setIdTakeVideo) {//Video taking
                CameraVideoParamsMsg msg = new CameraVideoParamsMsg();
                view.onCaptureResult(setId, groupId, msg.getType());
            }
            if (setId == DroneCommand.setIdRecordStart) {//Recording start
                NoopMsg msg = (NoopMsg) msgData;
                view.onCaptureResult(groupId, setId, msg.getType());
            }
            if (setId == DroneCommand.setIdRecordEnd) {//Recording end
                NoopMsg msg = (NoopMsg) msgData;
                view.onCaptureResult(groupId, setId, msg.getType());
            }
            if (setId == DroneCommand.setIdStatus) {//Status query
                // Keeps the latest status packet and forwards its recording time when a view is
                // attached.
                CameraStatusMsg info = (CameraStatusMsg) msgData;
                lastInfo = info;
                if (view != null) {
                    view.onRecordTime(info.getRecordingTime());
                }
            }
        }
    }
    /**
     * The most recent status packet; only the status branch above writes it.
     */
    CameraStatusMsg lastInfo;

    /**
     * The camera status query is resent every second, starting immediately, until
     * updateForeground(true) cancels the timer; a cancelled Timer cannot be reused, which is why a
     * fresh one is made when the field is null.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dispatch(new CommandBuilder().buildCameraStatusQuery());
            }
        }, 0, 1000);
    }

    public void init() {
        requestInit();
    }

    public void requestInit() {
        dispatch(new CommandBuilder().requestCameraInit());
        // The state becomes doInit as soon as the request is dispatched, before any reply arrives.
        view.setState(X9MainActivity.PlayState.doInit);
    }

    @Override
    public void notifyPacket(int groupId, int setId, BaseResponse response) {
        super.notifyPacket(groupId, setId, response);
        // Every raw response reaches the view after the base presenter has handled it.
        view.onRecordEvent(groupId, setId, response);
    }

    public void updateForeground(boolean isForeground) {
        // A true argument stops and releases the video view, ends the native player profile, and
        // cancels the polling timer. Nulling the timer lets startTimer build a new one later. A
        // false argument only moves the video view into background mode.
        if (isForeground) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.stopBackgroundPlay();
                videoView.release(true);
                videoView = null;
                FimiMediaPlayer.getIntance().native_profileEnd();
            }
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        } else {
            if (videoView != null) {
                videoView.enterBackground();
            }
        }
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setVideoView(FimiVideoView videoView) {
        this.videoView = videoView;
    }

    public void sendVideoConfig() {
        int res, w, h, imageSize, frameRate, pts;
		/* Resolution */
        res = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);

        // Any stored resolution other than 480 selects 720p: 480 gives a 640x480 preview and 720
        // gives 1280x720. Frame rate 30, pts 0 and image size 2000 are fixed, and each value fits
        // the short or byte cast it passes through.
        if (res == 480) {
            w = 640;
            h = 480;
        } else {
            w = 1280;
            h = 720;
        }
        imageSize = 2000;
        frameRate = 30;
        pts = 0;
        dispatch(new CommandBuilder().buildPreviewParamsCommand((short) w
                , (short) h
                , (byte) frameRate
                , (byte) pts
                , (short) imageSize
        ));

    }

    public void sendCameraConfig() {
        int res, w, h, direction, mode, effect;
		/* Resolution */
        res = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);

        // Photo size follows the same preference: 480 gives 1600x1200 and any other value
        // 1280x720; direction 90 still fits in a signed byte.
        if (res == 480) {
            w = 1600;
            h = 1200;
        } else {
            w = 1280;
            h = 720;
        }
        direction = 90;
        mode = 1;
        effect = 0;

        dispatch(new CommandBuilder().buildPhotoParamsCommand((short) w
                , (short) h
                , (byte) direction
                , (byte) mode
                , (byte) effect
        ));
    }

    public void sendExposureConfig() {
        int res, mode, triggerRate, ex, gain;
        res = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);
        // The same preference picks mode 11 for 480 and 7 otherwise; the other values are
        // constants passed through buildVideoParamsCommand with a trailing 0.
        if (res == 480) {
            mode = 11;
        } else {
            mode = 7;
        }

        triggerRate = 3;

        ex = 2;
        gain = 16;

        dispatch(new CommandBuilder().buildVideoParamsCommand((byte) mode
                , (byte) triggerRate
                , (byte) ex
                , (byte) gain
                , (byte) 0
        ));
    }


    public void startPlay() {
        // The startPlay state is set even when no video view is attached; in that case the method
        // returns before touching playback.
        view.setState(X9MainActivity.PlayState.startPlay);
        // -1 is MATCH_PARENT, so the video view fills its RelativeLayout parent in both
        // directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.END_OF);
        if (videoView == null) {
            return;
        }
        // Stops any current playback before the layout and the source are replaced.
        videoView.stopPlay();
        videoView.setLayoutParams(params);
        videoView.invalidate();
        // With the preference on (default true), the stream is read over RTSP from
        // DroneAddress.host at the fpvview path. With it off, an empty path is set and start is
        // still called.
        if (AppPreferences.getInstance().getBoolean(PreferenceKeys.cameraVideoVisible, true)) {
            statusView.setVisibility(View.VISIBLE);
            videoView.setVideoPath("rtsp://" + DroneAddress.host + "/fpvview");
        } else {
            videoView.setVideoPath("");
        }
        videoView.start();
    }

    /**
     * A single status query; startTimer repeats the same command every second.
     */
    public void sendStatusQuery() {
        dispatch(new CommandBuilder().buildCameraStatusQuery());
    }

    /**
     * Replies arrive in notifyTarget under setIdRecordStart and setIdRecordEnd and are passed on
     * to the view.
     */
    public void sendStartRecord() {
        dispatch(new CommandBuilder().requestStartRecord());
    }

    public void sendStopRecord() {
        dispatch(new CommandBuilder().requestStopRecord());
    }

    public void takePhoto() {
        dispatch(new CommandBuilder().buildTakePhotoCommand());
    }

}
