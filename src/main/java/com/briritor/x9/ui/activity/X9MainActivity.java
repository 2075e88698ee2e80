/*
 * Runs the main flight screen for a Wi-Fi drone and turns taps, dialogs and the two on-screen
 * sticks into calls on DronePresenter. initData finds the views and builds the presenters, and
 * doTrans then wires every button and stick listener, so initData must run first. Connection
 * events drive the screen: onStatusChanged starts the drone timers, attaches the video view and
 * enables the controls, while onDisconnected and onSessionEnd undo that and clear shared static
 * flags. The camera state is read from the static CameraStatusMsg.recordStatusCurrent and mapped
 * onto the photo and record buttons. Teardown runs through finish and onDestroy into
 * releaseResources, which unregisters each presenter and sets its field to null.
 */
package com.briritor.x9.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.widget.MediaStrokeTextView;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.preference.X9Preferences;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.player.IMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.widget.DialogManager;
import com.briritor.widget.MedieQualityView;
import com.briritor.x9.R;
import com.briritor.x9.broadcast.WiFiBroadCastReceiver;
import com.briritor.x9.state.ControlState;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.connection.HandshakeController;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.message.CameraStatusMsg;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.state.AircraftState;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.iview.FlightView;
import com.briritor.x9.callback.GestureListener;
import com.briritor.x9.listener.ProgressListener;
import com.briritor.x9.view.SettingView;
import com.briritor.x9.contract.WifiInfoView;
import com.briritor.x9.contract.X9View;
import com.briritor.x9.location.LocationMonitor;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.model.UnitSystem;
import com.briritor.x9.presenter.AttitudeSensorPresenter;
import com.briritor.x9.presenter.DeleteTfCardPresenter;
import com.briritor.x9.presenter.DronePresenter;
import com.briritor.x9.presenter.FirmwareUpdatePresenter;
import com.briritor.x9.presenter.GesturePresenter;
import com.briritor.x9.presenter.GravityCalibrationPresenter;
import com.briritor.x9.presenter.MarqueePresenter;
import com.briritor.x9.presenter.ModelStatusMonitor;
import com.briritor.x9.presenter.UsageTimeRecorder;
import com.briritor.x9.presenter.VisibilityController;
import com.briritor.x9.presenter.WifiStatusPresenter;
import com.briritor.x9.presenter.X9VideoPresenter;
import com.briritor.x9.view.BatteryViewLandscape;
import com.briritor.x9.view.GravityDialog;
import com.briritor.x9.view.NewLeftRemoteControl;
import com.briritor.x9.view.NewRightRemoteControl;
import com.briritor.x9.view.TakeoffDialog;
import com.briritor.x9.warning.WarningMessageList;

import java.util.List;
import java.util.Random;

public class X9MainActivity extends X9BaseActivity implements X9View, WifiInfoView, FlightView,
        X9Preferences.ConnectionListener, SettingView, GestureListener {

    /**
     * Set by the first back tap that needs the delayed exit; while it is true, a later back tap in
     * that case returns before reaching finish.
     */
    private boolean exitRequested;

    /**
     * Tapping it starts the location checks that lead to the Wi-Fi dialog; onResume hides it
     * during a live session, and its text returns to the unconnected label when the link drops.
     */
    Button connectMessageBtn;

    TextView imageGetText;

    private LinearLayout cameraRecordLayout;
    /**
     * Shows the fps and bitrate that the player reports; its pending messages are removed in
     * releasePresenters.
     */
    MedieQualityView qualityView;

    /**
     * Built anew by each showCalibrationDialog call and stays null until the first calibration;
     * calibrateCallback reads it.
     */
    GravityDialog sensorDialog = null;

    private MediaStrokeTextView recordingTimeView;

    /**
     * The gpsDialog field holds the location-permission prompt built by initGpsDialog;
     * showGpsSettingDialog builds its own local dialog under the same name, which does not replace
     * this field.
     */
    private DialogManager gpsDialog, locationDialog;

    /**
     * Created on each takeoff tap in ground mode; setTakeoffEnabled(false) and onSessionEnd
     * dismiss it and set it back to null.
     */
    TakeoffDialog takeOffDialog;
    private ImageButton takeoffBtn;
    private ImageButton handTakeoffBtn;
    /**
     * Created when a takeoff button is tapped outside ground mode; ground mode in setFlightMode
     * and onSessionEnd dismiss it and set it to null.
     */
    DialogManager landDialog;
    private ImageView disconnectBg;
    private RelativeLayout videoContainer;
    ProgressBar loadingBar;
    private ImageButton takePhotoBtn;
    private boolean photoEnabled = true; //is take photo available
    private ImageButton recordVideoBtn;
    FimiVideoView videoView;
    private GravityCalibrationPresenter gravityPresenter;
    private AttitudeSensorPresenter attitudePresenter;
    private BatteryViewLandscape batteryView;
    /**
     * Wraps the connect button with separate busy, menu and panel locks, set from connection
     * events, from the Wi-Fi dialog being shown or dismissed, and from gravity calibration.
     */
    private VisibilityController connectButtonVisibility;
    TextView fwVersionView;

    private NewLeftRemoteControl leftRemote;
    private NewRightRemoteControl rightRemote;
    private PercentRelativeLayout rootLayout;
    private ImageButton settingBtn;
    private ImageButton graphicBtn;
    private ImageButton backBtn;
    private ImageButton irShootBtn;
    ImageButton moreModelBtn;
    ImageButton forwardFlipBtn;
    ImageButton backFlipBtn;
    ImageButton leftFlipBtn;
    ImageButton rightFlipBtn;
    private ImageButton sensorBtn;
    private ImageButton headlessBtn;
    private ImageView flyModelView;
    private ImageView overView;
    private ImageView wifiSignalView;
    private DronePresenter dronePresenter;
    private FirmwareUpdatePresenter settingsPresenter;
    private LocationMonitor locationMonitor;
    private WiFiBroadCastReceiver wifiReceiver;
    ModelStatusMonitor statusPresenter;
    /**
     * The previous flight mode passed to setFlightMode; it is used only to detect a change of mode
     * in factory run mode.
     */
    private int lastMode = ConnectionConstants.MODE_GROUND;

    private GesturePresenter overlayPresenter;
    /**
     * Tracks whether the four flip buttons are shown, so the more-model button can toggle them.
     */
    private boolean moreModelOpen = false;
    /**
     * Whether the headless button can be tapped; headlessMode below holds whether the drone
     * reports headless as on. Keeping them apart lets onHeadlessModeChanged restyle the button
     * without changing whether it is enabled.
     */
    private boolean headlessEnabled;
    /**
     * Initialised true and never reassigned in this class, so the GravityCalibrationPresenter
     * branches are the ones taken; every else-branch relies on attitudePresenter, which
     * initPresenter builds only when this is false.
     */
    private boolean useNewMode = true;
    private MarqueePresenter mediaPresenter;
    /**
     * Time of the last accepted record tap, used for the 2000 ms debounce in the record button
     * listener.
     */
    private long lastClickTime = 0L;
    /**
     * Chooses the action in onRecordTime when the record status is recordStatusNone: false sends
     * the video config, true starts playback.
     */
    private boolean flyReady = false;
    private PlayState state = PlayState.unInit;

    public X9MainActivity() {
        new Random();
        // Refreshes the error list every 50 ms once started; this handler is never started.
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                loadWarnings();
                sendEmptyMessageDelayed(0, 50L);
            }
        };
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.new_x9_main_view;
    }

    /**
     * onRecordTime calls playPresenter.init only from unInit, and calls startPlay only when the
     * state is not already startPlay. onDisconnected, onSessionEnd and releaseResources put it
     * back to unInit; doInit and initFinish are not tested in this class.
     */
    public enum PlayState {unInit, doInit, initFinish, startPlay}

    @Override
    public void setState(PlayState state) {
        this.state = state;
    }

    /**
     * Enabling touches only the photo, record, IR and headless buttons; the takeoff buttons are
     * enabled separately through setTakeoffEnabled. Disabling also turns the takeoff buttons off
     * and clears the photo and record selection.
     */
    private void setControlsEnabled(boolean enabled) {
        takePhotoBtn.setEnabled(enabled);
        recordVideoBtn.setEnabled(enabled);
        if (enabled) {
            takePhotoBtn.getBackground().setAlpha(255);
            recordVideoBtn.getBackground().setAlpha(255);
            irShootBtn.getBackground().setAlpha(255);
            irShootBtn.setEnabled(true);
            // Headless can be enabled only when the shared currentMode is something other than
            // ground, which matches what setFlightMode applies.
            if (ConnectionConstants.currentMode == ConnectionConstants.MODE_GROUND) {
                setHeadlessEnabled(false);
            } else {
                setHeadlessEnabled(true);
            }
        } else {
            takeoffBtn.setEnabled(enabled);
            takeoffBtn.getBackground().setAlpha(100);
            handTakeoffBtn.setEnabled(enabled);
            handTakeoffBtn.getBackground().setAlpha(100);

            recordVideoBtn.setSelected(false);
            takePhotoBtn.setSelected(false);
            irShootBtn.setEnabled(false);
            takePhotoBtn.getBackground().setAlpha(100);
            recordVideoBtn.getBackground().setAlpha(100);
            irShootBtn.getBackground().setAlpha(100);
            setHeadlessEnabled(false);
        }
    }

    WifiConnectDialog wifiDialog;

    /**
     * Uses software decoding. Both the first streamed frame and a player error hide imageGetText,
     * the label shown while the image loads.
     */
    public void initVideoView() {
        videoView.setDecodeType(FimiVideoView.Video_Decode_Type_Soft);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onStartStream() {
                imageGetText.setVisibility(View.GONE);

            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                imageGetText.setVisibility(View.GONE);
                return false;
            }
        });
        videoView.setmMediaQualityListener(new IMediaPlayer.MediaQualityListener() {
            @Override
            public void showMediaQuality(int fps, int bitrate) {
                qualityView.setMediaQuality(fps, bitrate);
            }
        });
    }

    /**
     * Passes dronePresenter to the sensor presenter as its sender, so dronePresenter must already
     * exist; initData creates it before calling this method.
     */
    public void initPresenter() {
        if (useNewMode) {
            gravityPresenter = new GravityCalibrationPresenter(this, calibrateCallback);
            gravityPresenter.setSender(dronePresenter);
        } else {
            attitudePresenter = new AttitudeSensorPresenter(this);
            attitudePresenter.setSender(dronePresenter);
        }

    }

    @Override
    public void onVideoSizeChanged(int hitPlayerId, int hitExtra) {
        // The video size callback is forwarded to the gesture overlay as a track change.
        overlayPresenter.onTrackChange(hitPlayerId, hitExtra);
    }

    @Override
    public void onGestureResult(int first, int second, int third) {
        overlayPresenter.onSlide(first, second, third);
    }

    /**
     * Mirrors the headless state last reported by the drone through onHeadlessModeChanged; the
     * headless button reads it to choose between switching headless off and asking to switch it
     * on.
     */
    private boolean headlessMode = false;

    /**
     * Reads the stored height limit, falls back to 25 when it reads as zero, and pushes the limit
     * and the static sensitivity to the drone presenter. It runs from initData and again on each
     * onResume, so a value changed on the settings screen takes effect on return.
     */
    public void loadRemoteConfig() {
        short mHeight;
        // The zero test is made on the value after it is cast to short: a stored 40 gives 40, a
        // stored 0 gives 25, and a stored 65536 also casts to 0 and gives 25.
        if ((short) AppPreferences.getInstance(PreferenceKeys.shareName).getInt(
                PreferenceKeys.height) == 0) {
            mHeight = (short) 25;
        } else {
            mHeight = (short) AppPreferences.getInstance(PreferenceKeys.shareName).getInt(PreferenceKeys.height);
        }
        dronePresenter.setHeightLimit(mHeight);
        // The same height value is written into DroneCommand.heightLimit, which is a static and
        // is shared by everything that reads it.
        DroneCommand.heightLimit = mHeight;
        // The sensitivity comes from the static DroneCommand.sensitivity, not from the preferences
        // read above.
        dronePresenter.setSensitivity(DroneCommand.sensitivity);
    }

    /**
     * Disabling also dismisses any open takeoff dialog, so a takeoff cannot be confirmed after the
     * button has been turned off.
     */
    @Override
    public void setTakeoffEnabled(boolean enabled) {
        if (enabled) {
            takeoffBtn.setEnabled(true);
            takeoffBtn.getBackground().setAlpha(255);
            handTakeoffBtn.setEnabled(true);
            handTakeoffBtn.getBackground().setAlpha(255);
        } else {
            takeoffBtn.setEnabled(false);
            takeoffBtn.getBackground().setAlpha(100);
            handTakeoffBtn.setEnabled(false);
            handTakeoffBtn.getBackground().setAlpha(100);
            if (takeOffDialog != null) {
                takeOffDialog.dismiss();
                takeOffDialog = null;
            }
        }
    }

    /**
     * Installs every click and stick listener and starts the handshake. It uses wifiDialog and the
     * views found in initData, so initData has to run first.
     */
    @Override
    public void doTrans() {

        WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Starts the handshake chain: once encryption reports ready, HandshakeController.start2
        // runs with this activity.
        registerConnectListener();
        // The flip buttons start disabled and are turned on only when updateFlipButtons finds
        // DroneCommand.flipAllowed set.
        setFlipButtonsEnabled(false);
        // Runtime permission checks exist only from Android M on; checkLocationPermission(true)
        // shows the Wi-Fi dialog only if the location permission is held and Wi-Fi is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.checkRequiredPermission(this);
            checkLocationPermission(true);
        }


        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoEnabled blocks repeated taps until onRecordEvent or onRecordTime sets it
                // back to true.
                if (!photoEnabled) {
                    return;
                }
                // The photo and record buttons are both greyed out while a photo is pending, so a
                // recording cannot start mid-capture.
                loadingBar.setVisibility(View.VISIBLE);
                playPresenter.takePhoto();
                photoEnabled = false;
                takePhotoBtn.setEnabled(false);
                takePhotoBtn.getBackground().setAlpha(100);
                recordVideoBtn.setEnabled(false);
                recordVideoBtn.getBackground().setAlpha(100);
            }
        });
        recordVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap at t=0 ms is accepted, a tap at 1500 ms is ignored without moving
                // lastClickTime, and a tap at 2100 ms is accepted.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                loadingBar.setVisibility(View.VISIBLE);
                // A selected record button means recording is shown as running, so the tap sends
                // stop; otherwise it sends start. The selection itself is changed later by
                // onRecordTime.
                if (recordVideoBtn.isSelected()) {
                    playPresenter.sendStopRecord();

                } else {
                    playPresenter.sendStartRecord();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 8.1 and later, when StatusBarUtils asks for a delayed exit, the first
                // tap waits before finishing and exitRequested makes any later tap return early.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (StatusBarUtils.needDelayExit(X9MainActivity.this)) {
                        if (exitRequested) {
                            return;
                        }
                        exitRequested = true;
                        // Forty sleeps of 10 ms block the UI thread for about 400 ms; an interrupt
                        // only prints its stack trace and the loop goes on.
                        for (int i = 0; i < 40; i++) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The isFinishing guard keeps finish, and the releaseResources it triggers, from
                // running twice.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // Each stick percentage is mapped onto an inverted 0 to 1024 scale centred on 512, with
        // the elevator passed to setAxis1 before the aileron.
        leftRemote.setmIProgressView(new ProgressListener() {
            @Override
            public void onProgressChanged(int aileron, int elevator,
                                          UnitSystem handModel, ControlMode mode) {
                // Worked values: 100 gives 1024 - (51200/100 + 512) = 0, 0 gives 512, -100 gives
                // 1024, and 50 gives 1024 - (256 + 512) = 256.
                short aileronValue = (short) (1024 - (short) (aileron
                        * 512 / 100 + 512));
                short elevatorValue = (short) (1024 - (short) (elevator
                        * 512 / 100 + 512));
                if (dronePresenter != null) {
                    dronePresenter.setAxis1(elevatorValue, aileronValue);
                }
            }

            @Override
            public void onModeChanged(int flyModel) {
            }
        });
        rightRemote.setmIProgressView(new ProgressListener() {
            @Override
            public void onProgressChanged(int aileron, int elevator,
                                          UnitSystem handModel, ControlMode mode) {
                short aileronValue = (short) (1024 - (short) (aileron
                        * 512 / 100 + 512));
                short elevatorValue = (short) (1024 - (short) (elevator
                        * 512 / 100 + 512));
                if (dronePresenter != null) {
                    // The right stick sends its axes only in ENTITY mode; in GRAVITY mode nothing
                    // is sent from this listener.
                    if (mode == ControlMode.ENTITY) {
                        dronePresenter.setAxis2(elevatorValue, aileronValue);
                    } else if (mode == ControlMode.GRAVITY) {

                    }

                }
            }

            @Override
            public void onModeChanged(int flyModel) {
                // The stick's mode change goes to whichever sensor presenter useNewMode selected
                // in initPresenter.
                if (useNewMode) {
                    gravityPresenter.setMode(flyModel);
                } else {
                    attitudePresenter.setMode(flyModel);
                }

            }
        });
        takeoffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In ground mode the tap opens the takeoff dialog, whose last argument is 0 here
                // and 1 for the hand-takeoff button; in any other mode it asks to confirm a
                // landing instead.
                if (ConnectionConstants.currentMode == ConnectionConstants.MODE_GROUND) {
                    takeOffDialog = new TakeoffDialog(X9MainActivity.this,
                            R.style.take_off_dialog,
                            dronePresenter,
                            0);

                    takeOffDialog.show();
                } else {
                    landDialog = new DialogManager(mContext, "",
                            getString(R.string.landMsg),
                            getString(R.string.ensure),
                            getString(R.string.cancel));
                    landDialog
                            .setOnDiaLogListener(new DialogManager.OnDialogListener() {

                                @Override
                                public void dialogBtnLeftListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                }

                                @Override
                                public void dialogBtnRightOrSingleListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                    // Only the right (ensure) button sends the land command; the
                                    // left (cancel) button does nothing.
                                    dronePresenter.sendLand();
                                }
                            });
                    landDialog
                            .setTitleColor(getResources().getColor(R.color.x9_main_dialog_title));
                    landDialog.showDialog();
                }
            }
        });

        handTakeoffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionConstants.currentMode == ConnectionConstants.MODE_GROUND) {
                    takeOffDialog = new TakeoffDialog(X9MainActivity.this,
                            R.style.take_off_dialog,
                            dronePresenter,
                            1);
                    takeOffDialog.show();
                } else {
                    landDialog = new DialogManager(mContext, "",
                            getString(R.string.landMsg),
                            getString(R.string.ensure),
                            getString(R.string.cancel));
                    landDialog
                            .setOnDiaLogListener(new DialogManager.OnDialogListener() {
                                @Override
                                public void dialogBtnLeftListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                }

                                @Override
                                public void dialogBtnRightOrSingleListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                    dronePresenter.sendLand();
                                }
                            });
                    landDialog
                            .setTitleColor(getResources().getColor(R.color.x9_main_dialog_title));
                    landDialog.showDialog();
                }
            }
        });

        connectMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services off, the GPS settings dialog is shown; with them on but
                // the permission missing, the location-permission dialog is shown. With the
                // permission held, checkLocationPermission(false) shows the Wi-Fi dialog.
                if (!PermissionManager.isLocationEnabled(X9MainActivity.this)) {
                    showGpsSettingDialog();
                } else {
                    if (!checkLocationPermission(false)) {
                        if (gpsDialog != null) {
                            gpsDialog.showDialog();
                        }
                    }
                }
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(X9SettingActivity.class);
            }
        });
        graphicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(X9GraphicProgrammingActivity.class);
            }
        });
        if (useNewMode) {
            sensorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IDLE opens calibration and CONTROL drops back to stick control; taps in any
                    // other state, such as during calibration, are ignored.
                    if (gravityPresenter.getState() == ControlState.IDLE) {
                        showCalibrationDialog();
                    } else if (gravityPresenter.getState() == ControlState.CONTROL) {
                        resetToEntityMode();
                    }
                }
            });
        } else {
            sensorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attitudePresenter.isIdle()) {
                        enableGravityMode();
                    } else if (!attitudePresenter.isIdle()) {
                        enableEntityMode();
                    }
                }
            });
        }
        headlessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching headless off is sent at once, but switching it on needs the
                // single-button confirmation. headlessMode itself changes only when the drone
                // reports back through onHeadlessModeChanged.
                if (headlessMode) {
                    dronePresenter.setHeadless(false);
                } else {
                    headlessDialog = new DialogManager(mContext,
                            X9MainActivity.this.getString(R.string.x9_main_headless_model_title),
                            X9MainActivity.this.getString(R.string.x9_main_headless_model_message),
                            X9MainActivity.this.getString(R.string.ensure));
                    headlessDialog
                            .setOnDiaLogListener(new DialogManager.OnDialogListener() {

                                @Override
                                public void dialogBtnLeftListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                }

                                @Override
                                public void dialogBtnRightOrSingleListener(
                                        View view,
                                        DialogInterface dialogInterface,
                                        int returnCode) {
                                    dronePresenter.setHeadless(true);
                                }
                            });
                    headlessDialog.showDialog();
                }

            }
        });

        moreModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreModelOpen) {
                    setMoreModelExpanded(false);
                } else {
                    setMoreModelExpanded(true);
                }
            }
        });

        forwardFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dronePresenter.sendFlipForward();
            }
        });

        backFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dronePresenter.sendFlipBack();
            }
        });

        rightFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dronePresenter.sendFlipRight();
            }
        });

        leftFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dronePresenter.sendFlipLeft();
            }
        });
        // While the Wi-Fi dialog is shown, the connect button's menu lock is held, and it is
        // released on dismissal.
        wifiDialog.setDialogListener(new WifiConnectDialog.WifiDialogListener() {
            @Override
            public void onDismissed() {
                connectButtonVisibility.setMenuLocked(false);
            }

            @Override
            public void onShown() {
                connectButtonVisibility.setMenuLocked(true);
            }
        });
        irShootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting IR shoot hides the record, photo and graphic buttons and turns the
                // gesture overlay on; a second tap restores them through resetPlayButtons.
                if (!irShootBtn.isSelected()) {
                    recordVideoBtn.setVisibility(View.GONE);
                    takePhotoBtn.setVisibility(View.GONE);
                    irShootBtn.setSelected(true);
                    overlayPresenter.setEnabled(true);
                    graphicBtn.setVisibility(View.GONE);
                } else {
                    resetPlayButtons();
                }
            }
        });
    }

    /**
     * Also called from onSessionEnd, so a lost connection always leaves the IR gesture mode.
     */
    @Override
    public void resetPlayButtons() {
        irShootBtn.setSelected(false);
        overlayPresenter.setEnabled(false);
        recordVideoBtn.setVisibility(View.VISIBLE);
        takePhotoBtn.setVisibility(View.VISIBLE);
        graphicBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The flip buttons are dimmed through the view's alpha (1 or 0.3), unlike the other buttons,
     * which dim their background drawable to 100 of 255.
     */
    private void setFlipButtonsEnabled(boolean enabled) {
        forwardFlipBtn.setEnabled(enabled);
        backFlipBtn.setEnabled(enabled);
        rightFlipBtn.setEnabled(enabled);
        leftFlipBtn.setEnabled(enabled);
        forwardFlipBtn.setAlpha(enabled ? 1F : 0.3F);
        backFlipBtn.setAlpha(enabled ? 1F : 0.3F);
        rightFlipBtn.setAlpha(enabled ? 1F : 0.3F);
        leftFlipBtn.setAlpha(enabled ? 1F : 0.3F);
    }

    /**
     * The argument is ignored, and the buttons follow the static DroneCommand.flipAllowed instead.
     */
    @Override
    public void updateFlipButtons(boolean enabled) {
        if (DroneCommand.flipAllowed) {
            setFlipButtonsEnabled(true);
        } else {
            setFlipButtonsEnabled(false);
        }
    }

    /**
     * releaseResources runs after super.finish on every finish path, including the back key and
     * the forced-update dialog; onDestroy calls releaseResources again later.
     */
    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    /**
     * Resets the play state and the handshake context, stops the sensor presenter and the
     * HandshakeController, then releases the presenters.
     */
    public void releaseResources() {
        state = PlayState.unInit;
        HandshakeContext.reset();
        if (useNewMode) {
            gravityPresenter.stopListening();
        } else {
            attitudePresenter.stop();
        }
        HandshakeController.getInstance().stop();

        releasePresenters();
    }

    /**
     * Each released presenter field is set to null, so a second call skips it; qualityView and
     * statusPresenter are not nulled, so their stop calls run on every call.
     */
    public void releasePresenters() {
        if (playPresenter != null) {
            playPresenter.unregister();
            // playPresenter.updateForeground(true) is called both here and in onSessionEnd
            // before the video is torn down.
            playPresenter.updateForeground(true);
            playPresenter = null;
        }
        if (wifiPresenter != null) {
            wifiPresenter.unregister();
            wifiPresenter = null;
        }
        if (dronePresenter != null) {
            dronePresenter.stopTimers();
            dronePresenter.removeListener(this);
            dronePresenter.unregister();
            dronePresenter = null;
        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
        if (settingsPresenter != null) {
            settingsPresenter.unregister();
            settingsPresenter = null;
        }
        if (qualityView != null) {
            qualityView.removeMessage();
        }
        if (statusPresenter != null) {
            statusPresenter.stopMonitor();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the field is nulled to keep the second call from finish and onDestroy
        // from doing it again.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }


    X9VideoPresenter playPresenter;
    DeleteTfCardPresenter tfCardEraser;
    UsageTimeRecorder usageRecorder;
    WifiStatusPresenter wifiPresenter;
    Intent serviceIntent;

    /**
     * Finds the views and builds the presenters in an order the later calls depend on: the video
     * view is configured before the video presenter takes it, and dronePresenter exists before
     * initPresenter, loadRemoteConfig and the gesture overlay use it.
     */
    @Override
    public void initData() {
        locationMonitor = new LocationMonitor(this);
        locationMonitor.start();
        LinearLayout moreModelLayout = (LinearLayout) findViewById(R.id.ll_more_model);
        moreModelBtn = (ImageButton) findViewById(R.id.ibtn_more_model);
        forwardFlipBtn = (ImageButton) findViewById(R.id.ibtn_forward_flip);
        backFlipBtn = (ImageButton) findViewById(R.id.ibtn_back_flip);
        leftFlipBtn = (ImageButton) findViewById(R.id.ibtn_left_flip);
        rightFlipBtn = (ImageButton) findViewById(R.id.ibtn_right_flip);

        sensorBtn = (ImageButton) findViewById(R.id.grivaty_sensor_btn);

        headlessBtn = (ImageButton) findViewById(R.id.ibtn_headless_model);
        takePhotoBtn = (ImageButton) findViewById(R.id.img_take_photo);
        recordVideoBtn = (ImageButton) findViewById(R.id.img_record_video);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        batteryView = (BatteryViewLandscape) findViewById(R.id.battery_view);
        disconnectBg = (ImageView) findViewById(R.id.img_disconnect_bg);
        videoContainer = (RelativeLayout) findViewById(R.id.video_view_containt);
        // The video view is created in code rather than taken from the layout; onStatusChanged
        // adds it to videoContainer on each connection.
        videoView = new FimiVideoView(this);
        initVideoView();
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        playPresenter = new X9VideoPresenter(this);
        playPresenter.setVideoView(videoView);
        connectMessageBtn = (Button) findViewById(R.id.connect_message);
        connectButtonVisibility = new VisibilityController(connectMessageBtn);
        imageGetText = (TextView) findViewById(R.id.tv_image_get);
        playPresenter.setStatusView(imageGetText);
        FontUtils.applyFont(getAssets(),
                connectMessageBtn,
                imageGetText);
        wifiSignalView = (ImageView) findViewById(R.id.wifi_signal);
        takeoffBtn = (ImageButton) findViewById(R.id.takeoff_btn);
        handTakeoffBtn = (ImageButton) findViewById(R.id.hand_takeoff_btn);
        irShootBtn = (ImageButton) findViewById(R.id.ibtn_ir_shoot_model);
        overView = (ImageView) findViewById(R.id.iv_over);
        // The Wi-Fi dialog is given the overView image; doTrans, onResume and
        // checkLocationPermission all use this field.
        wifiDialog = new WifiConnectDialog(this, overView);
        leftRemote = (NewLeftRemoteControl) findViewById(R.id.leftremote);
        rightRemote = (NewRightRemoteControl) findViewById(R.id.rightremote);

        rightRemote.setmIChangeViewFront(this);
        // The activity registers itself as a drone listener here and removes itself in
        // releasePresenters before unregistering the presenter.
        dronePresenter = new DronePresenter(this);
        dronePresenter.addListener(this);
        wifiPresenter = new WifiStatusPresenter(this);
        wifiPresenter.setWifiView(this);
        usageRecorder = new UsageTimeRecorder(this);

        settingsPresenter = new FirmwareUpdatePresenter(this);
        flyModelView = (ImageView) findViewById(R.id.flyModel);
        settingBtn = (ImageButton) findViewById(R.id.img_setting);
        graphicBtn = (ImageButton) findViewById(R.id.img_graphic);
        rootLayout = (PercentRelativeLayout) findViewById(R.id.viewgroup);
        qualityView = (MedieQualityView) findViewById(R.id.quality_view);
        fwVersionView = (TextView) findViewById(R.id.tv_fw_version);

        statusPresenter = new ModelStatusMonitor(this);
        // The controls start disabled and are enabled by onStatusChanged or by onResume after a
        // finished handshake.
        setControlsEnabled(false);
        cameraRecordLayout = (LinearLayout) findViewById(R.id.camera_recode_layout);
        recordingTimeView = (MediaStrokeTextView) findViewById(R.id.tv_recoding_time);
        // initPresenter and loadRemoteConfig must come after dronePresenter is built above, since
        // both pass values to it.
        initPresenter();
        loadRemoteConfig();
        overlayPresenter = new GesturePresenter();
        overlayPresenter.init(this, rootLayout, dronePresenter, this);

        tfCardEraser = new DeleteTfCardPresenter(this);
        mediaPresenter = new MarqueePresenter(rootLayout);

        initLocationDialog();
        initGpsDialog();
        // Registered here and unregistered in releasePresenters; onResume also hands this receiver
        // to the Wi-Fi dialog.
        wifiReceiver = new WiFiBroadCastReceiver();
        wifiReceiver.addListener(this);
        registerWifiReceiver();
        // Only starts loading the firmware update list; checkFirmwareUpdate reads the list again
        // later.
        FirmwareRepository.getUpdateList();
    }

    /**
     * Adds one two-digit time field, with a colon unless it is the last field: 5 gives "05:", 12
     * as the last field gives "12", and 0 gives "00:" or "00".
     */
    private void appendTimeUnit(int unit, StringBuffer sbu, boolean isTail) {
        if (unit != 0) {
            if (unit < 10) {
                sbu.append("0").append(unit);
            } else {
                sbu.append(unit);
            }
            if (!isTail) {
                sbu.append(":");
            }
        } else {
            if (isTail) {
                sbu.append("00");
            } else {
                sbu.append("00:");
            }
        }
    }

    /**
     * Listens for Wi-Fi state, network state, scan result and supplicant state broadcasts, all
     * delivered to wifiReceiver.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The location prompt can be cancelled by tapping outside it; its right button opens the
     * general system settings screen with request code 0.
     */
    public void initLocationDialog() {
        locationDialog = new DialogManager(this,
                null,
                getString(R.string.fimi_sdk_open_location_permission_hint),
                getString(R.string.ensure),
                getString(R.string.fimi_sdk_update_ignore));
        locationDialog.setClickOutIsCancle(true);
        locationDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View dialog, DialogInterface proxyDialog,
                                              int buttonId) {
            }

            @Override
            public void dialogBtnRightOrSingleListener(View dialog, DialogInterface proxyDialog,
                                                       int buttonId) {
                Intent intent = new Intent();
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);

            }
        });
    }

    /**
     * Shown from the connect button when location is on but the permission is missing; its right
     * button opens the general system settings with request code 0.
     */
    public void initGpsDialog() {
        gpsDialog = new DialogManager(mContext, null,
                mContext.getString(R.string.fimi_sdk_open_location_permission_hint),
                mContext.getString(R.string.fimi_sdk_go_setting),
                mContext.getString(R.string.fimi_sdk_update_ignore));
        gpsDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View dialog, DialogInterface proxyDialog,
                                              int buttonId) {
            }

            @Override
            public void dialogBtnRightOrSingleListener(View dialog, DialogInterface proxyDialog,
                                                       int buttonId) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationMonitor is started in initData and is stopped only here.
        if (locationMonitor != null) {
            locationMonitor.stop();
        }
        if (useNewMode) {
            GravityCalibrationPresenter presenter = gravityPresenter;
            if (presenter != null) {
                presenter.stopListening();
            }
        } else {
            AttitudeSensorPresenter sensorPresenter = attitudePresenter;
            if (sensorPresenter != null) {
                sensorPresenter.stop();
            }
        }
        // The sensor presenter is stopped above and again inside releaseResources, which also
        // repeats the teardown already done by finish.
        releaseResources();
        if (mediaPresenter != null) {
            mediaPresenter.reset();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key goes through finish and returns false, so it is reported as unhandled
        // instead of reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                finish();
            }

            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("X9MainActivity", "start onPause~~~");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Request code 9 is absorbed without calling super; every other code goes to the base
        // class.
        switch (requestCode) {
            case 9:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("X9MainActivity", "start onRestart~~~");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("X9MainActivity", "start onRestoreInstanceState~~~");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Wi-Fi dialog is given the activity's receiver on each resume; after
        // releasePresenters the receiver is null.
        wifiDialog.registerReceiver(getWifiReceiver());
        // Only a live session restarts the drone timers, re-requests firmware versions and hides
        // the connect button.
        if (SessionManager.getInstance().isConnected()) {
            if (playPresenter != null) {
                updateVideoLayout();
            }
            if (dronePresenter != null) {
                dronePresenter.setActive(true);
                dronePresenter.startStatusTimer();
                dronePresenter.startControlTimer();
                settingsPresenter.requestVersions();
            }

            connectMessageBtn.setVisibility(View.GONE);
            // The stream is restarted on resume when the record status is Error, Pause or Stop.
            if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusError
                    || CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusPause
                    || CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusStop) {
                playPresenter.startPlay();
            }
        }
        updateRemoteModel();
        // After a finished handshake, the button selection is rebuilt from the shared record
        // status and the controls are enabled; otherwise both selections are cleared.
        if (HandshakeContext.isHandshakeFinished()) {
            if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusStop) {
                recordVideoBtn.setSelected(true);
            }
            if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusPause) {
                takePhotoBtn.setSelected(true);
            }
            setControlsEnabled(true);

        } else {
            takePhotoBtn.setSelected(false);
            recordVideoBtn.setSelected(false);
        }
        loadRemoteConfig();
        // Registered here and unregistered in onStop and onSessionEnd.
        X9Preferences.getInstance(mContext).register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e("X9MainActivity", "start onSaveInstanceState~~~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("X9MainActivity", "start onStart~~~");
    }

    @Override
    protected void onStop() {
        // Undoes the registration made in onResume, so preference changes are only delivered while
        // the screen is visible.
        super.onStop();
        X9Preferences.getInstance(mContext).unregister();
    }

    /**
     * Acknowledges commands in the data group: a photo or start-record acknowledgement hides the
     * spinner, and only a photo acknowledgement re-enables the photo and record buttons.
     */
    @Override
    public void onRecordEvent(int atomGroup, int atomType, BaseResponse response) {
        if (atomGroup == DroneCommand.groupData) {
            if (atomType == DroneCommand.typeTakePhoto || atomType == DroneCommand.typeStartRecord) {
                loadingBar.setVisibility(View.GONE);
                if (atomType == DroneCommand.typeTakePhoto) {
                    photoEnabled = true;
                    takePhotoBtn.setEnabled(true);
                    takePhotoBtn.getBackground().setAlpha(255);
                    recordVideoBtn.setEnabled(true);
                    recordVideoBtn.getBackground().setAlpha(255);
                }
            }
        }

    }

    /**
     * Reports a data-group result as a toast: success, the x9_tf_fail text for result 9, or a
     * general failure text.
     */
    @Override
    public void onCaptureResult(int atomGroup, int atomType, int result) {
        if (atomGroup == DroneCommand.groupData) {
            loadingBar.setVisibility(View.GONE);
            if (atomType == DroneCommand.typeTakePhoto) {
                if (result == DroneCommand.resultSuccess) {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_takephoto_success,
                            Toast.LENGTH_SHORT);

                } else if (result == 9) {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_tf_fail,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_takephoto_failed,
                            Toast.LENGTH_SHORT);

                }
            }
            if (atomType == DroneCommand.typeStopRecord) {
                if (result == DroneCommand.resultSuccess) {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_video_success, Toast.LENGTH_SHORT);
                    // After a recording stops successfully, the drone is queried again, but not
                    // while a handshake is in progress.
                    if (!HandshakeContext.inProgress) {
                        if (dronePresenter != null) {
                            dronePresenter.sendQuery();
                        }
                    }
                } else {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_video_fail,
                            Toast.LENGTH_SHORT);
                }
            }
            // A start-record success shows no toast here; only failures are reported, with result
            // 9 again mapped to the x9_tf_fail text.
            if (atomType == DroneCommand.typeStartRecord && result != DroneCommand.resultSuccess) {
                if (result == 9) {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_tf_fail,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(X9MainActivity.this,
                            R.string.x9_video_fail, Toast.LENGTH_SHORT);
                }
            }
        }

    }

    /**
     * Reused across calls; loadWarnings clears it before adding to it.
     */
    WarningMessageList warningList = new WarningMessageList();

    /**
     * Reloads the warnings with warning 3 and passes them on with error flags 0.
     */
    public void loadWarnings() {
        warningList.clearWarnings();
        warningList.addWarning(this, 3);
        onMediaList(warningList.getWarnings(), 0L);
    }

    /**
     * Makes the window fullscreen after the base class has set the status bar colour.
     */
    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * A DroneCommand.remoteMode value of 0 selects the USA stick layout and any other value selects
     * JAP. Both sticks and the drone presenter are set together so they stay consistent.
     */
    public void updateRemoteModel() {

        if (DroneCommand.remoteMode == 0) {

            leftRemote.setmHandModel(UnitSystem.USA);
            rightRemote.setmHandModel(UnitSystem.USA);
            dronePresenter.setStickMode(UnitSystem.USA);
        } else {

            leftRemote.setmHandModel(UnitSystem.JAP);
            rightRemote.setmHandModel(UnitSystem.JAP);
            dronePresenter.setStickMode(UnitSystem.JAP);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void setMediaVisible(boolean isVisible) {
        // mediaPresenter is created near the end of initData, so calls that arrive before then are
        // dropped.
        if (mediaPresenter != null) {
            mediaPresenter.setPlaying(isVisible);
        }
    }

    @Override
    public void onErrorText(String error) {
    }

    @Override
    public void onMediaList(List<ErrorEntity> lists, long delayTime) {
        if (mediaPresenter != null) {
            mediaPresenter.updateItems(lists, delayTime);
        }
    }

    /**
     * Updates the buttons and the elapsed-time label from the shared
     * CameraStatusMsg.recordStatusCurrent and starts or initialises playback when needed.
     */
    @Override
    public void onRecordTime(int recordTime) {

        // In this class, recordStatusStop is the state where recording is shown as running: the
        // record button is selected, photo is disabled and the elapsed time is displayed. onResume
        // and onStatusChanged apply the same mapping.
        if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusStop) {
            recordVideoBtn.setSelected(true);
            takePhotoBtn.setEnabled(false);
            takePhotoBtn.getBackground().setAlpha(100);
            // A record time of 0 or below leaves the previous time text and the layout's
            // visibility unchanged.
            if (recordTime > 0) {
                int hour = 0;
                int minute = 0;
                int second = 0;
                StringBuffer recordText = new StringBuffer();
                // For 3725 s: hour = 1 leaves 125; minute = 2 leaves 5; second = 5; the text
                // becomes "01:02:05".
                if (recordTime >= 3600) {
                    hour = recordTime / 3600;
                    recordTime -= hour * 3600;
                }
                // For exactly 60 s: minute = 1 leaves 0, so second stays 0 and the text is
                // "00:01:00".
                if (recordTime >= 60 && recordTime < 3600) {
                    minute = recordTime / 60;
                    recordTime -= minute * 60;
                }
                if (recordTime < 60 && recordTime > 0) {
                    second = recordTime;
                }
                appendTimeUnit(hour, recordText, false);
                appendTimeUnit(minute, recordText, false);
                appendTimeUnit(second, recordText, true);
                recordingTimeView.setText(recordText.toString());
                cameraRecordLayout.setVisibility(View.VISIBLE);
            }
            if (state != PlayState.startPlay) {
                playPresenter.startPlay();
            }
        } else if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusError) {
            recordVideoBtn.setSelected(false);
            recordVideoBtn.setEnabled(true);
            recordVideoBtn.getBackground().setAlpha(255);
            photoEnabled = true;
            takePhotoBtn.setSelected(false);
            takePhotoBtn.setEnabled(true);
            takePhotoBtn.getBackground().setAlpha(255);
            cameraRecordLayout.setVisibility(View.GONE);
            recordingTimeView.setText("");
            loadingBar.setVisibility(View.GONE);
            if (state != PlayState.startPlay) {
                playPresenter.startPlay();
            }
        } else if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusPause) {
            photoEnabled = false;
            takePhotoBtn.setEnabled(false);
            takePhotoBtn.setSelected(true);
            takePhotoBtn.getBackground().setAlpha(100);
            if (state != PlayState.startPlay) {
                playPresenter.startPlay();
            }
        } else if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusStart
                || CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusBusy) {
            if (state == PlayState.unInit) {
                playPresenter.init();
            }
        } else if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusNone) {
            if (!flyReady) {
                playPresenter.sendVideoConfig();
            } else {
                if (state != PlayState.startPlay) {
                    playPresenter.startPlay();
                }
            }
        }
    }

    @Override
    public void onWifiSignalChanged(WifiStatusPresenter.SignalLevel signalLevel) {
        // Maps the four signal levels onto icons; any level not tested here falls into the strong
        // icon.
        if (signalLevel == WifiStatusPresenter.SignalLevel.Not) {
            wifiSignalView.setImageResource(R.drawable.wifi_signal_empty);
        } else if (signalLevel == WifiStatusPresenter.SignalLevel.Week) {
            wifiSignalView.setImageResource(R.drawable.wifi_level_weak);
        } else if (signalLevel == WifiStatusPresenter.SignalLevel.Middle) {
            wifiSignalView.setImageResource(R.drawable.wifi_signal_mid);
        } else {
            wifiSignalView.setImageResource(R.drawable.wifi_level_strong);
        }
    }

    /**
     * Returns whether the location permission is held. With the permission, true shows the Wi-Fi
     * dialog only if Wi-Fi is on, while false shows it regardless; without it, nothing is shown.
     */
    public boolean checkLocationPermission(boolean isCheckPermission) {
        boolean hasPermissions = PermissionManager.hasLocaltionPermissions();
        if (hasPermissions) {
            if (isCheckPermission) {
                if (wifiDialog.isWifiEnabled()) {
                    wifiDialog.show();
                }
            } else {
                wifiDialog.show();
            }
        }
        return hasPermissions;
    }

    @Override
    public void setBatteryPercent(int percent) {
        batteryView.setCurrentPrecent(percent);
    }

    @Override
    public void onConnected(WifiInfo wifiInfo) {
        super.onConnected(wifiInfo);
        // A connected network whose SSID contains the fixed prefix locks the connect button as
        // busy.
        if (wifiInfo != null && wifiInfo.getSSID().contains("MiDroneMini_")) {
            connectButtonVisibility.setBusyLocked(true);
        }
    }

    /**
     * Resets only the handshake, the connect-button lock and the signal and battery display. The
     * fuller teardown happens in onSessionEnd.
     */
    @Override
    public void onDisconnected() {
        HandshakeContext.resetHandshake();
        connectButtonVisibility.setBusyLocked(false);
        connectMessageBtn.setText(R.string.unconnect_device);
        setBatteryPercent(0);
        wifiSignalView.setImageResource(R.drawable.new_wifi_signal_empty);
        // Back to unInit so that the next Start or Busy status initialises the player again.
        state = PlayState.unInit;
    }

    /**
     * Runs when the drone link comes up; it enables the controls, restarts the drone timers and
     * reattaches the video.
     */
    @Override
    public void onStatusChanged() {
        disconnectBg.setVisibility(View.GONE);
        // The usage timer starts here and stops in onSessionEnd.
        usageRecorder.startUse();
        connectButtonVisibility.setBusyLocked(true);
        statusPresenter.setDismissMode(ModelStatusMonitor.MODE_NONE);
        setControlsEnabled(true);
        // stopTimers runs before the timers start so that a reconnect restarts them rather than
        // leaving one already running.
        if (dronePresenter != null) {
            dronePresenter.stopTimers();
            dronePresenter.startControlTimer();
            dronePresenter.startStatusTimer();
            settingsPresenter.requestVersions();
            // The remote mode is asked for with -1 (0xFF) here and wifiPresenter.setLastState(-1)
            // is called below, before the first real reading arrives.
            dronePresenter.setRemoteMode((byte) -1);
            dronePresenter.requestInfo();
        }
        if (playPresenter != null) {
            // The video view is attached to the container before startTimer() and setVideoView().
            // onSessionEnd removes all children, so the view is re-added on each connection.
            videoContainer.addView(videoView);
            playPresenter.startTimer();
            playPresenter.setVideoView(videoView);
            updateVideoLayout();
        }
        // The same status-to-selection mapping as in onResume restores the buttons after a
        // reconnect.
        if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusStop) {
            recordVideoBtn.setSelected(true);
        }
        if (CameraStatusMsg.recordStatusCurrent == CameraStatusMsg.recordStatusPause) {
            takePhotoBtn.setSelected(true);
        }
        if (wifiPresenter != null) {
            wifiPresenter.setLastState(-1);
        }
    }

    /**
     * Full teardown when the session ends: it stops the timers and the video, resets shared static
     * flags, greys out the controls and dismisses any open flight dialogs.
     */
    @Override
    public void onSessionEnd(String msg) {
        disconnectBg.setVisibility(View.VISIBLE);
        resetPlayButtons();
        if (dronePresenter != null) {
            dronePresenter.stopTimers();
        }
        if (usageRecorder != null) {
            usageRecorder.stopUse();
        }
        if (playPresenter != null) {
            playPresenter.updateForeground(true);
            videoContainer.removeAllViews();
        }
        // Clearing flipAllowed makes any later updateFlipButtons call disable the flip buttons
        // until it is set again.
        DroneCommand.flipAllowed = false;
        connectButtonVisibility.setBusyLocked(false);
        connectMessageBtn.setText(R.string.unconnect_device);
        cameraRecordLayout.setVisibility(View.GONE);
        wifiSignalView.setImageResource(R.drawable.new_wifi_signal_empty);
        batteryView.setCurrentPrecent(0);
        setControlsEnabled(false);
        // The shared record status is set to Start, so onRecordTime on the next connection takes
        // the initialise path.
        CameraStatusMsg.recordStatusCurrent = CameraStatusMsg.recordStatusStart;
        // The preference listener is dropped on session end as well as on stop; onResume registers
        // it again.
        X9Preferences.getInstance(mContext).unregister();
        updateVideoLayout();
        FlightErrorMonitor.getInstance(this).reset();
        if (mediaPresenter != null) {
            mediaPresenter.reset();
        }
        // The shared aircraft state is forced back to ground, matching the ground-mode button
        // styling applied below.
        AircraftState.getInstance().setMode(ConnectionConstants.MODE_GROUND);
        flyModelView.setBackgroundResource(R.drawable.n_a);
        imageGetText.setVisibility(View.GONE);
        setFlipButtonsEnabled(false);

        DroneCommand.headlessRequested = false;
        headlessBtn.setBackgroundResource(R.drawable.x9_headless_model_selector);
        setHeadlessEnabled(false);
        state = PlayState.unInit;
        // Flight dialogs are dismissed so that a land, headless or takeoff confirmation cannot be
        // sent on a dead link.
        if (landDialog != null) {
            landDialog.getDialog().dismiss();
            landDialog = null;
        }
        if (headlessDialog != null) {
            headlessDialog.getDialog().dismiss();
            headlessDialog = null;
        }
        if (takeOffDialog != null) {
            takeOffDialog.dismiss();
            takeOffDialog = null;
        }

    }

    /**
     * Gives the video view zero-by-zero layout params with an END_OF rule; called on resume, on
     * connect and on session end.
     */
    private void updateVideoLayout() {
        if (videoView != null) {
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(0, 0);
            videoParams.addRule(RelativeLayout.END_OF);
            videoView.setLayoutParams(videoParams);
        }
    }

    /**
     * Records the drone's flight mode and restyles the screen: ground mode shows takeoff buttons
     * and disables headless, while any other mode shows land buttons and enables headless.
     */
    @Override
    public void setFlightMode(int flightMode) {
        // In factory run mode, a change into ground mode from any other mode asks to delete the TF
        // card.
        if (lastMode != flightMode && RunMode.isFactory()) {
            if (flightMode == ConnectionConstants.MODE_GROUND) {
                tfCardEraser.confirmDeleteTfCard();
            }
        }
        lastMode = flightMode;
        // The static currentMode is what the takeoff buttons and setControlsEnabled test.
        ConnectionConstants.currentMode = flightMode;
        if (flightMode == ConnectionConstants.MODE_GROUND) {
            usageRecorder.endFlight();
            setHeadlessEnabled(false);
            takeoffBtn.setBackgroundResource(R.drawable.new_takeoff_selector);
            handTakeoffBtn.setBackgroundResource(R.drawable.new_hand_takeoff_selector);
            flyModelView.setBackgroundResource(R.drawable.n_a);
            DroneCommand.headlessRequested = false;

            if (landDialog != null) {
                landDialog.getDialog().dismiss();
                landDialog = null;
            }
            if (headlessDialog != null) {
                headlessDialog.getDialog().dismiss();
                headlessDialog = null;
            }

        } else {
            usageRecorder.startFlight();
            // ATTI and VPU modes each set their own mode icon; any other airborne mode keeps the
            // icon already shown.
            if (flightMode == ConnectionConstants.MODE_ATTI_A
                    || flightMode == ConnectionConstants.MODE_ATTI_B) {
                flyModelView.setBackgroundResource(R.drawable.atti);
                flyModelView.setVisibility(View.VISIBLE);
            }
            if (flightMode == ConnectionConstants.MODE_VPU_A
                    || flightMode == ConnectionConstants.MODE_VPU_B
                    || flightMode == ConnectionConstants.MODE_VPU_C
                    || flightMode == ConnectionConstants.MODE_VPU_D) {
                flyModelView.setBackgroundResource(R.drawable.vpu);
                flyModelView.setVisibility(View.VISIBLE);
            }
            setHeadlessEnabled(true);
            takeoffBtn.setBackgroundResource(R.drawable.land_selector_bg);
            handTakeoffBtn.setBackgroundResource(R.drawable.land_selector_bg);
        }
    }

    /**
     * Stores the flag and applies it with an alpha of 255 or 100 on the current background
     * drawable.
     */
    private void setHeadlessEnabled(boolean enabled) {
        headlessEnabled = enabled;
        headlessBtn.setEnabled(enabled);
        headlessBtn.getBackground().setAlpha(enabled ? 255 : 100);
    }

    @Override
    public void onHeadlessModeChanged(boolean enabled) {
        // Repeated reports of the same state are ignored, so the button's background is replaced
        // only on a real change.
        if (enabled == headlessMode) {
            return;
        }
        headlessMode = enabled;
        if (enabled) {
            headlessBtn.setBackgroundResource(R.drawable.x9_headless_model_active_selector);
        } else {
            headlessBtn.setBackgroundResource(R.drawable.x9_headless_model_selector);
        }
        // Re-applies the stored enabled flag and its alpha to the newly set background, without
        // changing the flag.
        setHeadlessEnabled(headlessEnabled);
    }

    /**
     * Collapsing uses INVISIBLE, so the hidden flip buttons keep their space in the layout.
     */
    private void setMoreModelExpanded(boolean expanded) {
        if (expanded) {
            moreModelBtn
                    .setBackgroundResource(R.drawable.x9_selector_more_model_select);
            forwardFlipBtn.setVisibility(View.VISIBLE);
            backFlipBtn.setVisibility(View.VISIBLE);
            rightFlipBtn.setVisibility(View.VISIBLE);
            leftFlipBtn.setVisibility(View.VISIBLE);

            moreModelOpen = true;
        } else {
            moreModelBtn
                    .setBackgroundResource(R.drawable.x9_selector_more_model_unselect);
            forwardFlipBtn.setVisibility(View.INVISIBLE);
            backFlipBtn.setVisibility(View.INVISIBLE);
            rightFlipBtn.setVisibility(View.INVISIBLE);
            leftFlipBtn.setVisibility(View.INVISIBLE);
            moreModelOpen = false;
        }
    }

    @Override
    public void onRemoteChanged(int remoteModel) {
        super.onRemoteChanged(remoteModel);
        // After the base handling, the stick layout is re-applied and both sticks are redrawn.
        updateRemoteModel();
        leftRemote.invalidate();
        rightRemote.invalidate();
    }


    /**
     * Opens the calibration dialog, binds its gravity views to the presenter and starts
     * calibrating, locking the connect-button panel until calibration ends or is backed out.
     */
    public void showCalibrationDialog() {
        sensorDialog = new GravityDialog(this, R.style.SensorCustomDialog);
        sensorDialog.setListener(new GravityDialog.GravityDialogListener() {
            @Override
            public void onBack() {
                resetToEntityMode();
            }

            @Override
            public void onDismiss() {
                // Dismissal during CALIBRATION falls back to stick control; in CONTROL_CONFIRM
                // with a finished calibration, it switches the drone to GRAVITY mode, updates the
                // sticks and starts sensor control.
                if (useNewMode) {
                    if (gravityPresenter.getState() == ControlState.CALIBRATION) {
                        resetToEntityMode();
                    } else if (gravityPresenter.getState() == ControlState.CONTROL_CONFIRM) {
                        if (gravityPresenter.isCalibrated()) {
                            dronePresenter.setControlMode(ControlMode.GRAVITY);
                            calibrateCallback.onComplete();
                            gravityPresenter.startControl();
                            connectButtonVisibility.setPanelLocked(false);
                        }
                    }
                }
            }
        });
        // The views are bound before calibration starts, so the first readings have somewhere to
        // draw.
        gravityPresenter.bindView(sensorDialog.getGravityView(), sensorDialog.getGravityText());
        gravityPresenter.startCalibration(true);
        connectButtonVisibility.setPanelLocked(true);
    }

    /**
     * Leaves gravity control: it clears the sensor button, tells the presenter to exit control,
     * returns both sticks to ENTITY and releases the panel lock.
     */
    public void resetToEntityMode() {
        sensorBtn.setSelected(false);
        gravityPresenter.exitControl();
        leftRemote.setRemoteModel(ControlMode.ENTITY);
        rightRemote.setRemoteModel(ControlMode.ENTITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        connectButtonVisibility.setPanelLocked(false);
    }

    /**
     * Lists the local firmware versions, one per line, then offers an update unless the aircraft
     * is in the air or there is nothing to update.
     */
    @Override
    public void checkFirmwareUpdate() {
        List<LocalFwEntity> localFwEntity = HostConstants.getLocalFwEntitys();
        if (localFwEntity.size() > 0) {
            StringBuffer text = new StringBuffer();
            // Each version ends with a newline, so two versions give "v1\nv2\n".
            for (LocalFwEntity fwEntity : localFwEntity) {
                text.append(fwEntity.getUserVersion() + "\n");
            }
            fwVersionView.setText(text.toString());
        }
        if (settingsPresenter.isNotInSky() || FirmwareRepository.getUpdateList().size() <= 0) {
            return;
        }
        // A forced update's left button finishes this screen instead of only closing the dialog.
        if (FirmwareRepository.isForceUpdate()) {
            DialogManager disgestDialog = new DialogManager(this,
                    getString(R.string.x9_update_firmware),
                    getString(R.string.x9_update_tip),
                    getString(R.string.fimi_sdk_update_now),
                    getString(R.string.fimi_sdk_update_return));

            disgestDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnLeftListener(View dialog, DialogInterface proxyDialog, int buttonId) {
                    if (!isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void dialogBtnRightOrSingleListener(View dialog, DialogInterface proxyDialog, int buttonId) {
                    readyGo(UpdateDetailActivity.class);
                }
            });
            disgestDialog.setClickOutIsCancle(true);
            if (!isFinishing()) {
                disgestDialog.showDialog();
            }
        } else {
            DialogManager disgestDialog = new DialogManager(this,
                    getString(R.string.x9_update_firmware),
                    getString(R.string.x9_update_tip),
                    getString(R.string.fimi_sdk_update_now),
                    getString(R.string.fimi_sdk_update_ignore));

            disgestDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnLeftListener(View dialog, DialogInterface proxyDialog, int buttonId) {
                    proxyDialog.dismiss();
                }

                @Override
                public void dialogBtnRightOrSingleListener(View dialog, DialogInterface proxyDialog, int buttonId) {
                    readyGo(UpdateDetailActivity.class);
                }
            });
            if (!isFinishing()) {
                disgestDialog.showDialog();
            }
        }
    }

    /**
     * The attitude-presenter path: it selects the sensor button, switches both sticks to GRAVITY
     * and starts the presenter.
     */
    public void enableGravityMode() {
        sensorBtn.setSelected(true);
        leftRemote.setRemoteModel(ControlMode.GRAVITY);
        rightRemote.setRemoteModel(ControlMode.GRAVITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        attitudePresenter.start();
    }

    /**
     * The reverse of enableGravityMode: both sticks go back to ENTITY and the presenter stops.
     */
    public void enableEntityMode() {
        sensorBtn.setSelected(false);
        leftRemote.setRemoteModel(ControlMode.ENTITY);
        rightRemote.setRemoteModel(ControlMode.ENTITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        attitudePresenter.stop();
    }

    public void registerConnectListener() {
        HandshakeController.getInstance().initEncrypt(new HandshakeController.ReadyCallback() {
            @Override
            public void onReady() {
                HandshakeController.getInstance().start2(X9MainActivity.this);
            }
        });
    }


    DialogManager headlessDialog;

    /**
     * Builds a new GPS prompt on each call; its right button opens the location source settings.
     */
    public void showGpsSettingDialog() {
        DialogManager gpsDialog = new DialogManager(mContext, null,
                mContext.getString(R.string.fimi_sdk_open_gps_permission_hint),
                mContext.getString(R.string.fimi_sdk_go_setting),
                mContext.getString(R.string.x9_setting_dialog_fine));
        gpsDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View dialog, DialogInterface proxyDialog,
                                              int buttonId) {

            }

            @Override
            public void dialogBtnRightOrSingleListener(View dialog, DialogInterface proxyDialog,
                                                       int buttonId) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        gpsDialog.showDialog();
    }

    /**
     * Returns null after releasePresenters has run.
     */
    public WiFiBroadCastReceiver getWifiReceiver() {
        return wifiReceiver;
    }

    @Override
    public void setFlyReady(boolean flyReady) {
        this.flyReady = flyReady;
    }

    @Override
    public void onUpdateCheck(boolean enabled, int value) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRecordChanged(boolean recording) {
    }

    /**
     * Shared by initPresenter, which passes it to GravityCalibrationPresenter, and by the
     * calibration dialog's dismiss handler, which calls onComplete directly.
     */
    private GravityCalibrationPresenter.CalibrationCallback calibrateCallback = new GravityCalibrationPresenter.CalibrationCallback() {

        @Override
        public void onComplete() {
            sensorDialog.isShowing();
            // Completion selects the sensor button and switches both sticks to GRAVITY, then
            // redraws them.
            sensorBtn.setSelected(true);
            leftRemote.setRemoteModel(ControlMode.GRAVITY);
            rightRemote.setRemoteModel(ControlMode.GRAVITY);
            leftRemote.invalidate();
            rightRemote.invalidate();
        }
    };


}
