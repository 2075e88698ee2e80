/*
 * Turns incoming packets for subsystem 0x09 into calls on a ViewCallback, and provides helpers for
 * the camera screen: update and fault dialogs, toolbar layout, view animations, the latest-photo
 * preview, saving frames to a CameraContainer and starting a BLE connection. The constructor
 * registers the presenter with MessageDispatcher, and unregisterBus removes it, so each presenter
 * should be unregistered when its screen goes away. Packet handling shares state across calls:
 * 0x32 stores preferences that steer 0x01, 0x34 stores gimbalStatus that 0x02 reads, and the
 * static yuntaiPending flag set by 0x01 is cleared by the next 0x34. followMode, set by
 * setFollowMode, picks both the fault text style and the rotated toolbar layout.
 */
package com.briritor.gh2.presenter.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.callback.ViewCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.protocol.command.message.FaultCodeResponse;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.protocol.command.message.NibbleDataMessage;
import com.briritor.gh2.protocol.command.message.SingleByteResponse;
import com.briritor.gh2.command.upgrade.FirmwareHeaderCommand;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.listener.Refreshable;
import com.briritor.gh2.presenter.FaultItem;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.ui.upgrade.Gh2UpdateDetailActivity;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.gh2.widget.DialogView;
import com.briritor.host.HostConstants;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.MessageFormatter;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.upgrade.model.FirmwareInfo;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.gh2.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Of the two BaseFragmentView callbacks, only notifyTarget does work; notifyPacket is empty. The
 * other public methods are stateless helpers apart from the fields below.
 */
public class CameraPresenter extends BasePresenter implements BaseFragmentView {

    /**
     * Receives every view callback the packet handlers and background tasks produce.
     */
    private ViewCallback cameraView;
    /**
     * When true, getFaultText is asked for single-line text, and both panel methods rotate the
     * toolbar.
     */
    private boolean followMode = false;
    /**
     * Written by LoadPhotoTask.doInBackground on a worker thread and read in onPostExecute on the
     * UI thread. It keeps its old value when a task returns early.
     */
    List<File> photoFiles;
    private Context context;
    /**
     * Last seen value of bit 4 of status2 from session 0x02, used to act only when that bit
     * changes.
     */
    private int lastFlag = 0;
    /**
     * Latest 0x34 packet; null until the first one arrives.
     */
    private FaultCodeResponse gimbalStatus;
    /**
     * Time in milliseconds of the last accepted throttleRequest. Starting at 0 lets the first call
     * pass, because the current time is far above 2000.
     */
    private long lastActionTime = 0;
    /**
     * Static, so it is shared by all presenters. It is set when a 0x01 packet arrives while
     * stateKey is 1, and cleared by the next 0x34 after the mode is reported.
     */
    public static boolean yuntaiPending = false;

    /**
     * Cleared while the update dialog is prepared and shown, and set true again only by that
     * dialog's right button.
     */
    public boolean canTrigger = true;
    /**
     * Reset to -1 by showUpdateDialog; showFaultDialog ignores any negative code.
     */
    public int lastFaultCode = -1;

    public CameraPresenter(ViewCallback cameraView, Context context) {
        new Handler();
        this.context = context;
        this.cameraView = cameraView;
        // Registration happens here, so every presenter built must be paired with unregisterBus,
        // or the dispatcher keeps calling it.
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void notifyTarget(int subSystemId, int sessionId, BasePacket packet) {

        // Packets from other subsystems are ignored. Each session ID casts the packet to a fixed
        // type, so a packet of another type under that ID throws ClassCastException.
        if (subSystemId == 0x09) {

            switch (sessionId) {
                case 0x01:
                    NibbleDataMessage message1 = (NibbleDataMessage) packet;
                    // high0 == 1 takes precedence over low0, so a packet with both set only calls
                    // onStart.
                    if (message1.getHigh0() == 1) {
                        cameraView.onStart();
                    } else if (message1.getLow0() == 1) {
                        // Repeats within 2000 ms of the last accepted request are dropped inside
                        // throttleRequest.
                        throttleRequest();
                    }

                    // This chain is independent of the high0/low0 check above. high1 values 1 and
                    // 5 report false, and 2 and 6 report true. Any other value falls through to
                    // the low1 checks.
                    if (message1.getHigh1() == 1) {
                        cameraView.onSelectionChanged(false);
                    } else if (message1.getHigh1() == 2) {
                        cameraView.onSelectionChanged(true);
                    } else if (message1.getHigh1() == 5) {
                        cameraView.onSelectionChanged(false);
                    } else if (message1.getHigh1() == 6) {
                        cameraView.onSelectionChanged(true);
                    } else {
                        // The return ends notifyTarget entirely, which is harmless only because
                        // nothing follows the switch. A double-click state of 0 or 2 calls
                        // onFinish; any other stored value does nothing.
                        if (message1.getLow1() == 3) {
                            if (AppConstants.hasNoMobileNet) {
                                return;
                            }
                            int state = AppPreferences.getInstance().getInt(AppConstants.dblClickStateKey);
                            if (state == 2 || state == 0) {
                                cameraView.onFinish();
                            }

                        } else if (message1.getLow1() == 2) {
                            // onCancel is called before onPause.
                            cameraView.onCancel();
                            cameraView.onPause();
                        } else if (message1.getLow1() == 1) {
                            if (AppConstants.hasNoMobileNet) {
                                return;
                            }
                            // A stateKey value of 1 defers the decision to the next 0x34 packet
                            // through yuntaiPending. A value of 2 starts, 3 goes through the
                            // throttle, and any other value does nothing.
                            int state = AppPreferences.getInstance().getInt(AppConstants.stateKey);
                            if (state == 1) {
                                yuntaiPending = true;
                            } else if (state == 2) {
                                cameraView.onStart();
                            } else if (state == 3) {
                                throttleRequest();
                            }
                        }
                    }
                    break;
                case 0x02:
                    final SingleByteResponse singleByteResponse = (SingleByteResponse) packet;
                    // Isolates bit 4 of status2. For example, status2 0x35 (0011 0101) shifted
                    // right by 4 gives 0x03, and masking with 1 gives flag 1.
                    int flag = (singleByteResponse.getStatus2() >> 4) & 0x01;
                    // Only changes of the bit are handled. Resetting lastFlag to 0 after a flag of
                    // 1 with a fault makes the next packet with flag 1 count as a change again.
                    if (flag != lastFlag) {
                        lastFlag = flag;
                        if (flag == 1) {
                            // gimbalStatus is assigned only by a 0x34 packet. If 0x02 reports flag
                            // 1 before any 0x34 has arrived, no fault is assumed.
                            if (gimbalStatus != null && gimbalStatus.hasFault()) {
                                lastFlag = 0;
                            }
                        } else {
                            lastFlag = 0;
                        }
                    }
                    break;
                case 0x32:
                    GhScenarioMessage ghScenarioMessage = (GhScenarioMessage) packet;
                    switch (ghScenarioMessage.getStatus()) {
                        case 0x0f:
                            // Sub-command 0x0f stores data2 and sub-command 0x10 stores data1. These
                            // preferences drive the 0x01 handling above.
                            AppPreferences.getInstance().put(AppConstants.stateKey, ghScenarioMessage.getData2());
                            break;
                        case 0x10:
                            AppPreferences.getInstance().put(AppConstants.dblClickStateKey, ghScenarioMessage.getData1());
                            break;
                        default:
                            break;
                    }

                    // Position updates are forwarded only when courseX1 is 0 and the sub-command is
                    // 0x0c.
                    if (ghScenarioMessage.getCourseX1() == 0) {
                        if (ghScenarioMessage.getStatus() == 0x0c) {
                            float pPitch = ghScenarioMessage.getCalibration();
                            // accuPitch is 0 only when the calibration is +0.0 or -0.0. Math.abs
                            // then turns -0.0 into 0.0, so the first argument is never negative
                            // zero, while the second argument stays the raw value.
                            float accuPitch = Math.abs(pPitch) - 0.0f;
                            if (accuPitch == 0) {
                                pPitch = Math.abs(pPitch);
                            }

                            cameraView.onPositionChanged(pPitch, ghScenarioMessage.getCalibration());
                        }
                    }
                    break;
                case 0x34:
                    // Kept so that later 0x02 packets can check hasFault.
                    gimbalStatus = (FaultCodeResponse) packet;

                    // Updated on every 0x34 packet, whether or not a mode change is pending.
                    AppConstants.isFocusing = gimbalStatus.isBit5Flag();

                    // Both branches clear the pending flag and post the same event; only the mode
                    // passed to onModeChanged differs, taken from bit 5.
                    if(yuntaiPending) {
                        if(gimbalStatus.isBit5Flag()) {
                            cameraView.onModeChanged(true);
                            yuntaiPending = false;
                            EventBus.getDefault().post(new EventMessage<>("event_bus_yuntai_state",""));
                        }else {
                            cameraView.onModeChanged(false);
                            yuntaiPending = false;
                            EventBus.getDefault().post(new EventMessage<>("event_bus_yuntai_state",""));
                        }
                    }

                    // The order is raw data first, then fault text, then the index, which is sent
                    // only when there is no fault.
                    cameraView.onDataReceived(gimbalStatus);

                    // followMode is passed as isSingleLine. An unknown category yields an empty
                    // string, but hasFault is still passed through.
                    cameraView.onFaultTextChanged(getFaultText(gimbalStatus.getFaultCategory(), followMode),
                            gimbalStatus.hasFault());

                    if (!gimbalStatus.hasFault()) {
                        cameraView.onIndexChanged(gimbalStatus.getTypeCode());
                    }

                    break;
                case 0xC1:
                    LogUtil.debug("Samwell","xxx........"+ SessionManager.getInstance().running);
                    // onStop runs for every 0xC1 packet, including those that arrive during an
                    // upgrade.
                    cameraView.onStop();

                    // While a firmware upgrade runs, firmware header packets only stop the view.
                    // They are not logged or registered, and onResume is not called for them.
                    if (FeatureSwitch.updating) return;
                    FirmwareHeaderCommand cmd = (FirmwareHeaderCommand) packet;
                    // Packs the source address, target address and key into 12 bytes at offsets 0,
                    // 4 and 8 for the log line. arraycopy throws if any of the three arrays is
                    // shorter than 4.
                    byte[] payload = new byte[12];
                    System.arraycopy( cmd.getSourceAddress(), 0, payload, 0, 4);
                    System.arraycopy( cmd.getTargetAddress(), 0, payload, 4, 4);
                    System.arraycopy( cmd.getPayloadKey(), 0, payload, 8, 4);
                    String readable = "version " + cmd.getChecksum() + " " + cmd.getLength() + " " + cmd.getSequence() + " " + MessageFormatter.format(payload);
                    AppLogger.getInstance().logCommunication(readable);
                    // The last argument is null, so the stored FirmwareInfo carries no extra
                    // payload from this packet.
                    FirmwareInfo firmwareInfo = new FirmwareInfo(cmd.getLength(), cmd.getSequence(),
                            cmd.getTotalLength(), cmd.getChecksum(), cmd.getSourceAddress(),
                            cmd.getTargetAddress(), cmd.getPayloadKey(), null);
                    FirmwareManager.getInstance().addFirmware(firmwareInfo);

                    // onResume is reached only after the firmware entry has been registered.
                    cameraView.onResume();
                    // The checksum value is stored as a version: length 3 sets the cloud version,
                    // length 8 sets the hand version, and any other length sets neither.
                    if (cmd.getLength() == 3) {
                        HostConstants.setCloudVersion(cmd.getChecksum());
                    } else if (cmd.getLength() == 8) {
                        HostConstants.setHandVersion(cmd.getChecksum());
                    }

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 功    能：更新提示dialog
     */
    public synchronized void showUpdateDialog(final DialogView dialogCommon, final MainMenuActivity activity) {
        // Both resets happen even when the firmware list is empty. In that case no dialog appears
        // and canTrigger stays false until something else sets it.
        canTrigger = false;
        lastFaultCode = -1; // 重置故障码

        // The dialog is built only when FirmwareManager has at least one firmware entry.
        if(FirmwareManager.getInstance().loadFirmwareList().size() > 0) {
            dialogCommon.setRoot_Id(0);
            dialogCommon.setLyoautBgColor(true);
            dialogCommon.setTitleText(activity.getString(R.string.fimi_sdk_update_firmware),ContextCompat.getColor(activity,R.color.setting_item_font));
            dialogCommon.setMessageText(activity.getString(R.string.fimi_sdk_update_tip),ContextCompat.getColor(activity,R.color.setting_item_font));
            dialogCommon.setRightButtonText(activity.getString(R.string.fimi_sdk_update_now),ContextCompat.getColor(activity,R.color.setting_item_font));
            // The left button's label is chosen now, but its listener checks hasUpgradeAvailable
            // again at click time. If availability changes in between, the label and the action
            // can disagree.
            if (FirmwareManager.getInstance().hasUpgradeAvailable()) {
                dialogCommon.setLeftButtonText(activity.getString(R.string.gh2_update_return), ContextCompat.getColor(activity, R.color.setting_item_font));
            } else {
                dialogCommon.setLeftButtonText(activity.getString(R.string.fimi_sdk_update_ignore),ContextCompat.getColor(activity,R.color.setting_item_font));
            }
            dialogCommon.setSignalBtn(false);
            dialogCommon.setInfoIconVisible(false);
            dialogCommon.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FirmwareManager.getInstance().hasUpgradeAvailable()) {
                        activity.returnToMain();
                    } else {
                        AppConstants.isRecording = true;
                        activity.setFullScreen();
                        dialogCommon.setVisibility(View.GONE);
                    }
                }
            });
            dialogCommon.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the dialog, then re-enables canTrigger before opening the update
                    // detail screen.
                    dialogCommon.setVisibility(View.GONE);
                    canTrigger = true;
                    activity.openActivity(Gh2UpdateDetailActivity.class);
                }
            });
            // The dialog is not shown over a finishing activity. The method is synchronized on the
            // presenter, so two calls cannot interleave their setup.
            if (!activity.isFinishing()) {
                dialogCommon.setVisibility(View.VISIBLE);
                canTrigger = false;
            }
        }
    }

    /**
     * Views that are already VISIBLE are skipped, so this method can only change views that are
     * not visible. For example, passing GONE leaves a VISIBLE view as it is, while a view that is
     * INVISIBLE becomes GONE.
     */
    public void setViewsVisibility(int visibility, View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.VISIBLE)
                continue;
            view.setVisibility(visibility);
        }
    }

    /**
     * In follow mode, a visible toolbar is rotated 270 degrees about its top-left corner and laid
     * out at full screen width. For example, with a 1920 px screen height, a 1080 px width and a
     * 100 px record button, the left margin is 182 - 100 = 82 and the bottom margin is -167.
     * Outside follow mode, only the record button changes, to GONE.
     */
    public void adjustLeftPanel(View recordButton, View toolbar) {
        if (followMode) {
            recordButton.setVisibility(View.INVISIBLE);
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setPivotX(0);
                toolbar.setPivotY(0);
                toolbar.setRotation(270f);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(context), RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
                // getMeasuredHeight is 0 before the button has been measured, so calling this
                // before layout uses a margin of 9.5% of the height alone.
                lp.setMargins(((int) (DensityUtils.getScreenHeight(context) * 0.095) - recordButton.getMeasuredHeight()), 0, 0, -((int) (DensityUtils.getScreenWidth(context) * 0.155)));
                toolbar.setLayoutParams(lp);
            }
        } else {
            recordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the left panel, the margin here adds the record button height to 8.5% of the screen
     * height, and the record button is always made VISIBLE, whatever the mode.
     */
    public void adjustRightPanel(View recordButton, View toolbar) {
        if (toolbar.getVisibility() == View.VISIBLE) {
            if (followMode) {
                toolbar.setPivotX(0);
                toolbar.setPivotY(0);
                toolbar.setRotation(270f);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(context), RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
                lp.setMargins(((int) (DensityUtils.getScreenHeight(context) * 0.085) + recordButton.getMeasuredHeight()), 0, 0, -((int) (DensityUtils.getScreenWidth(context) * 0.155)));
                toolbar.setLayoutParams(lp);
            }
        }
        recordButton.setVisibility(View.VISIBLE);
    }

    private class LoadPhotoTask extends AsyncTask<String, View, Bitmap> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap image = null;
            // The existence and emptiness check is made on media directory 1, while the files
            // listed come from the path passed in, params[0]. If directory 1 is missing or empty,
            // that path is deleted and no bitmap is returned.
            File dir = new File(PathUtils.getMediaDir(context, 1));
            if (dir.exists() && dir.isDirectory()) {
                // When dir.list() returns null, this check fails and the code goes on to list
                // files.
                if (dir.list() != null && dir.list().length <= 0) {
                    FileUtils.deleteFile(params[0]);
                    return null;
                }
                photoFiles = FileNameUtils.getFilesByExtension(params[0], ".jpg");
                if (photoFiles != null && photoFiles.size() > 0) {
                    // Only the first .jpg returned by getFilesByExtension is decoded; its order
                    // decides which file is previewed.
                    image = BitmapFactory.decodeFile(photoFiles.get(0).getAbsolutePath());
                }
            } else {
                FileUtils.deleteFile(params[0]);
                return null;
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            // When files exist but decoding failed, no callback is made at all. When no files were
            // found, a null preview is sent so the view can clear itself.
            if (photoFiles != null && photoFiles.size() > 0) {
                if (image != null) {
                    // The video flag is true whenever the file's absolute path contains "video".
                    if (photoFiles.get(0).getAbsolutePath().contains("video")) {
                        cameraView.onPreviewBitmap(image, true);
                    } else {
                        cameraView.onPreviewBitmap(image, false);
                    }
                }
            } else {
                cameraView.onPreviewBitmap(null, false);
            }

        }
    }

    public void loadLatestPhoto() {
        // Media directory 2 becomes params[0] of the task. execute runs it off the UI thread and
        // delivers the result back on the UI thread.
        String path = PathUtils.getMediaDir(context, 2);
        LoadPhotoTask loadPhotoTask = new LoadPhotoTask();
        loadPhotoTask.execute(path);
    }

    /**
     * Only visible views are animated. Each view's rotation property is reset to 0, then the view
     * animates from 0 to the given degrees about its centre. fillAfter keeps the final angle
     * shown, although the rotation property itself stays 0.
     */
    public void rotateViews(int durationMillis, final float degrees, View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setRotation(0);
                RotateAnimation rotate = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                if (view != null) {
                    view.clearAnimation();
                    rotate.setDuration(durationMillis);
                    rotate.setFillAfter(true);
                    view.startAnimation(rotate);
                }
            }
        }
    }

    /**
     * 判断当前activity是否处于前端
     */
    public boolean isActivityTop(MainMenuActivity activity) {
        if (ActivityUtils.isTopActivity(MainMenuActivity.class.getName(), activity)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Views are matched by ID, so every view sharing the shown view's ID becomes visible. A null
     * showingObj hides every view in the list.
     */
    public void showOnlyView(View showingObj, List<View> allObj) {
        for (int i = 0; i < allObj.size(); i++) {
            if (showingObj != null && allObj.get(i).getId() == showingObj.getId()) {
                allObj.get(i).setVisibility(View.VISIBLE);
            } else
                allObj.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true, and shows a toast keyed by requestCode, when any permission is missing on API
     * 23 or later. Below API 23 it always returns false.
     */
    public boolean checkPermissions(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionManager.lacksPermissions(permissions)) {
            ToastUtil.show(context, requestCode, 1);
            return true;
        }
        return false;
    }

    public boolean throttleRequest() {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        //2000ms内只响应一次
        if (currentTimeMillis - lastActionTime > 2000) {
            lastActionTime = currentTimeMillis;
            cameraView.onThrottled();
            return true;
        }
        return false;
    }

    public void unregisterBus() {
        // Undoes the registration made in the constructor.
        MessageDispatcher.getInstance().removeListener(this);
    }

    public float aspectRatio(int width, int height) {
        // Returns height divided by width; for example, 1080 x 1920 gives about 1.778. A width of
        // 0 gives Infinity, or NaN when the height is also 0.
        return (float) height / (float) width;
    }

    public boolean testBit(int num, int index) {
        // Shifts the chosen bit down to position 0. For example, num 10 (1010) with index 3 gives
        // mark 8, value 8, and 8 >> 3 = 1, so the result is true. For index 31 the arithmetic
        // shift yields -1, which Math.abs turns positive.
        int mark = 0x01 << index;
        int value = num & mark;
        return Math.abs((value >> index)) > 0;
    }

    public void stopFollow(View followingView, final ImageView startFollowButton, String msg, MainMenuActivity activity) {
        // Does nothing unless the following view is visible. The toast appears only when the main
        // activity is on top and no popup is showing.
        if (followingView.getVisibility() == View.VISIBLE) {
            startFollowButton.setImageResource(R.drawable.iocn_follow_stop);
            followingView.setVisibility(View.INVISIBLE);
            if (isActivityTop(activity) && !activity.popupShowing) {
                com.briritor.gh2.util.ToastUtil.showCustomToast(context, msg,
                        Toast.LENGTH_LONG, followMode);
            }
        }
    }

    /**
     * Codes 1 to 10 are handled; any other code returns an empty string. Multi-line text joins two
     * strings with a comma, except code 7, which uses one string, codes 8 and 9, which ignore
     * isSingleLine, and code 10, which joins two strings with no separator. For example, code 2
     * with isSingleLine false gives faultcode4 + "," + faultcode4_2.
     */
    public String getFaultText(int code, boolean isSingleLine) {
        String faultCode = "";
        if (code == 0x01) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode3);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode3) + "," + context.getString(R.string.gh1_faultcode2_2);
            }
        } else if (code == 0x02) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode4);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode4) + "," + context.getResources().getString(R.string.gh1_faultcode4_2);
            }
        } else if (code == 0x03) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode6);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode6) + "," + context.getResources().getString(R.string.gh1_faultcode2_2);
            }
        } else if (code == 0x04) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode5);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode5) + "," + context.getResources().getString(R.string.gh1_faultcode5_2);
            }
        } else if (code == 0x05) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode1);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode1) + "," + context.getResources().getString(R.string.gh1_faultcode1_2);
            }
        } else if (code == 0x06) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode2);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode2) + "," + context.getResources().getString(R.string.gh1_faultcode2_2);
            }
        } else if (code == 0x07) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode7);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode7);
            }
        } else if (code == 0x08) {
            faultCode = context.getString(R.string.gh1_faultcode8);
        } else if (code == 0x09) {
            faultCode = context.getString(R.string.gh1_faultcode9);
        } else if (code == 0x0A) {
            if (isSingleLine) {
                faultCode = context.getString(R.string.gh1_faultcode10);
            } else {
                faultCode = context.getResources().getString(R.string.gh1_faultcode10_1) + context.getResources().getString(R.string.gh1_faultcode10_2);
            }
        }
        return faultCode;
    }

    public void saveYuvAsync(final byte[] data, final Camera.Size previewSize, final CameraContainer cameraContainer, final boolean isRecording, final boolean isFront) {
        // Each call starts a new thread. data is read there later, so the caller must not
        // overwrite the array before the thread has finished using it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The whole NV21 frame is compressed at quality 100. If compression fails,
                    // nothing is saved and the caller is not told.
                    if (!image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100, stream)) {
                        return;
                    }
                    // While recording, the JPEG is decoded, rotated 270 degrees for the front
                    // camera or 90 degrees otherwise, and re-encoded. Otherwise the first JPEG is
                    // saved as it is.
                    if (isRecording) {
                        Bitmap scaledBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().length);
                        if (isFront) {
                            Bitmap newBitmap = CameraPhotoHelper.getInstance().rotateBitmap(270, scaledBitmap);
                            byte[] array = CameraPhotoHelper.getInstance().toJpegBytes(newBitmap);
                            cameraContainer.saveImage(array, true);
                        } else {
                            Bitmap newBitmap = CameraPhotoHelper.getInstance().rotateBitmap(90, scaledBitmap);
                            byte[] array = CameraPhotoHelper.getInstance().toJpegBytes(newBitmap);
                            cameraContainer.saveImage(array, true);
                        }
                    } else {
                        byte[] array = stream.toByteArray();
                        cameraContainer.saveImage(array, true);
                    }
                } catch (Exception e) {
                    // Any failure is only printed, so callers get no signal that saving failed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void saveBitmapAsync(final Bitmap bitmap, final Camera.Size previewSize, final CameraContainer cameraContainer, final boolean isRecording, final boolean isFront) {
        // Follows the same path as saveYuvAsync, but starts from a Bitmap. While recording, the
        // bitmap is encoded, decoded back, rotated 270 degrees for the front camera or 90 degrees
        // otherwise, and encoded again before saving.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    if (isRecording) {
                        byte[] bytes = CameraPhotoHelper.getInstance().toJpegBytes(bitmap);
                        Bitmap newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (isFront) {
                            Bitmap rotateBitmap = CameraPhotoHelper.getInstance().rotateBitmap(270, newBitmap);
                            byte[] tmp = CameraPhotoHelper.getInstance().toJpegBytes(rotateBitmap);
                            cameraContainer.saveImage(tmp, true);
                        } else {
                            Bitmap rotateBitmap = CameraPhotoHelper.getInstance().rotateBitmap(90, newBitmap);
                            byte[] tmp = CameraPhotoHelper.getInstance().toJpegBytes(rotateBitmap);
                            cameraContainer.saveImage(tmp, true);
                        }
                    } else {
                        byte[] bytes = CameraPhotoHelper.getInstance().toJpegBytes(bitmap);
                        cameraContainer.saveImage(bytes, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void connectBleDevice(Refreshable listener) {
        // The order is init with the listener, register the state receiver, set the last connected
        // address from preferences, then resume scanning, so the scan already knows which device
        // to look for.
        BleManagerProxy.getInstance().init(context, listener);
        BleManagerProxy.getInstance().registerStateReceiver(context);
        String address = AppPreferences.getInstance().getString("ble_device_last_connection_key");
        BleManagerProxy.getInstance().setTargetAddress(address);
        BleManagerProxy.getInstance().resumeScan();
    }

    public void setFollowMode(boolean followMode) {
        // Only affects later fault text and panel layout calls; nothing already shown is redrawn
        // here.
        this.followMode = followMode;
    }

    /**
     * Responses delivered through this callback are ignored; all packet handling happens in
     * notifyTarget.
     */
    @Override
    public void notifyPacket(int subSystemId, int sessionId, BaseResponse packet) {

    }

    public void showFaultDialog(int faultCode, Context context, final DialogView toastCommon) {

        // Negative codes, including the -1 set by showUpdateDialog, return before the dialog is
        // touched.
        if (faultCode < 0) {
            return;
        }

        String title = "";
        List<FaultItem> list = new ArrayList<>();

        // Codes 1 to 7 each add a first line in the dialog_title colour and, except for code 7, a
        // second line in the fault_code_title colour. Any other code returns without changing the
        // dialog.
        if (faultCode == 1) {
            title = context.getString(R.string.gh1_faultcode3);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_1), R.color.dialog_title));
            list.add(new FaultItem(context.getString(R.string.gh1_faultcode2_2),
                    R.color.fault_code_title));
        } else if (faultCode == 2) {
            title = context.getString(R.string.gh1_faultcode4);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode4_1), R.color.dialog_title));
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode4_2),
                    R.color.fault_code_title));
        } else if (faultCode == 3) {
            title = context.getString(R.string.gh1_faultcode6);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode6_1), R.color.dialog_title));
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_2),
                    R.color.fault_code_title));
        } else if (faultCode == 4) {
            title = context.getString(R.string.gh1_faultcode5);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode5_1), R.color.dialog_title));
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode5_2),
                    R.color.fault_code_title));
        } else if (faultCode == 5) {
            title = context.getString(R.string.gh1_faultcode1);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode1_1), R.color.dialog_title));
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode1_3),
                    R.color.fault_code_title));
        } else if (faultCode == 6) {
            title = context.getString(R.string.gh1_faultcode2);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_1), R.color.dialog_title));
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_2),
                    R.color.fault_code_title));
        } else if (faultCode == 7) {
            title = context.getString(R.string.gh1_faultcode7);
            list.add(new FaultItem(context.getResources().getString(R.string.gh1_faultcode7_1), R.color.dialog_title));
        } else {
            // unknown codes show no dialog
            return;
        }

        // The dialog is made visible before the signal button's colours and click listener are
        // set. That button only hides the dialog again.
        toastCommon.setTitleText(title, ContextCompat.getColor(context, R.color.fault_code_title));
        toastCommon.setColoredMessage(list, context);
        toastCommon.setSignalBtn(true);
        toastCommon.setInfoIconVisible(true);
        toastCommon.setVisibility(View.VISIBLE);
        toastCommon.setSignalButtonColors(context.getString(R.string.gh2_fine), new int[]{context.getResources().getColor(R.color.white_100), context.getResources().getColor(R.color.white_50)});
        toastCommon.setSignalButtonClickListern(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastCommon.setVisibility(View.GONE);
            }
        });
        toastCommon.setLyoautBgColor(false);
        toastCommon.setBtnSecondColor(null);

    }

}
