/*
 * Starts video recording and tracks whether recording is paused. startRecord returns early when
 * the alarm sound is on, passes through two permission checks, chooses a video profile number from
 * the saved resolution preference and the 2160p feature flag, and then asks the CameraContainer to
 * record. The ToggleCallback view is told the result only when the container reports success. The
 * pause flag is kept locally and passed to the container on each toggle.
 */
package com.briritor.gh2.presenter.camera;

import android.content.Context;

import com.briritor.gh2.R;
import com.briritor.gh2.callback.ToggleCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.permission.PermissionManager;

public class VideoRecordPresenter {

    Context context;
    ToggleCallback view;
    CameraPresenter permissionChecker;
    private boolean recording = false;

    public VideoRecordPresenter(Context context, ToggleCallback view, CameraPresenter permissionChecker) {
        this.context = context;
        this.view = view;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Flips the local flag and passes the new value, so each call alternates pause and resume;
     * setRecording resyncs it if the container changes state on its own.
     */
    public void togglePause(CameraContainer container, CameraContainer.BitmapCallback callback) {
        recording = !recording;
        container.setRecordingPaused(callback, recording);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void startRecord(double shootInterval, long videoDuration, CameraContainer container, boolean landscape, boolean isAlarmSound) {
        // Default profile, used when the saved resolution matches video_resolution_one, or when it
        // matches neither resolution and 2160p is not supported.
        int videoProfile = 6;
        if (isAlarmSound) {
            return;
        }
        // Recording goes ahead only when both checkPermissions calls return false.
        if (!permissionChecker.checkPermissions(context, PermissionManager.PERMISSIONS_RECORD_AUDIO
                , R.string.gh2_open_record_permission_hint)) {

            if (!permissionChecker.checkPermissions(context, PermissionManager.PERMISSIONS_EXTERNAL_STORAGE, R.string.fimi_sdk_open_read_write_permission_hint)) {
                // The equals calls are made on the resource strings, so a missing preference does
                // not throw and falls through to the 2160p check.
                if (!context.getString(R.string.video_resolution_one).equals(AppPreferences.getInstance().getString("video_resolution_key"))) {
                    if (context.getString(R.string.video_resolution_two).equals(AppPreferences.getInstance().getString("video_resolution_key"))) {
                        videoProfile = 5;
                    } else {
                        if (AppPreferences.getInstance().getStringOrDefault(FeatureSwitch.SUPPORT_2160P_KEY, "").equals("true")) {
                            videoProfile = 8;
                        } else {
                            videoProfile = 6;
                        }
                    }
                }
                // When startRecord reports failure, the view is not notified.
                if (container.startRecord(videoProfile, shootInterval, videoDuration, landscape)) {
                    //视频录制
                    if (0.0 != shootInterval && 0 != videoDuration) {
                        view.onCheckedChanged(true);
                    } else {
                        view.onCheckedChanged(false);
                    }
                }

            }
        }
    }
}
