/*
 * Shows a full-screen list of device settings and sends each tap on a row to another screen or a
 * drone command. initData builds one observed SettingModel for each SettingAdapter.SettingItem
 * that is not in hiddenItems. doTrans creates the DronePresenter. Each onResume registers this
 * activity as the presenter's listener, sets the firmware row, refreshes the labels from
 * DroneCommand's static values and requests device info, and onStop unregisters it. A plane reset
 * is tracked by the resetPending flag, which is settled by onResetResult, a 1500 ms handler
 * timeout or the end of the session, whichever comes first.
 */
package com.briritor.x9.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.host.HostConstants;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.DialogManager;
import com.briritor.widget.NetworkLoadManage;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.model.SettingModel;
import com.briritor.x9.presenter.DronePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements OnItemClickListener for the rows, and receives the presenter's callbacks through its
 * base class.
 */
public class X9SettingActivity extends X9BaseActivity implements AdapterView.OnItemClickListener {

    private ImageButton returnButton;

    private TextView titleText;
    private ListView listView;
    private SettingAdapter adapter;
    private List<SettingModel> settingModels;
    private DronePresenter presenter;
    /**
     * Set by onWifiInfoChanged and passed on to IndexSettingActivity; null until that callback
     * arrives.
     */
    private String ssidName;
    private String password;
    /**
     * Any model that notifies its observers makes the whole list be set on the adapter again; the
     * null check covers notifications sent before the adapter exists.
     */
    private Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (adapter != null) {
                adapter.setItems(settingModels);
            }
        }
    };
 /**
  * Reset confirmation dialog, built on the first request and reused after that.
  */
 private    DialogManager dialogManager;

    private void refreshStatus() {
        // Asks the presenter for fresh device state; called at the end of every onResume.
        presenter.requestInfo();
    }


    private void initList() {
        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The header takes list position 0, which is why onItemClick subtracts 1 before indexing
        // settingModels.
        View headerView = View.inflate(this, R.layout.setting_list_header, null);
        listView.addHeaderView(headerView);
        ViewStub viewStub = new ViewStub(this);
        listView.addFooterView(viewStub);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingModels = new ArrayList<>();
        // Models are added in enum order, skipping any item found by a linear scan of hiddenItems,
        // so settingModels holds only the visible items.
        for (SettingAdapter.SettingItem item : SettingAdapter.SettingItem.values()) {
            boolean isNotHidden = true;
            for (int i = 0; i < SettingAdapter.hiddenItems.length; i++) {
                if (item == SettingAdapter.hiddenItems[i]) {
                    isNotHidden = false;
                    break;
                }
            }
            if (isNotHidden) {
                SettingModel model = new SettingModel();
                // The observer is attached before the setters run, so any notification they send
                // already reaches modelObserver.
                model.addObserver(modelObserver);
                model.setEnabled(true);
                model.setMode(item);
                settingModels.add(model);
            }
        }
        adapter.setItems(settingModels);
    }

    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_item_title);
        listView = (ListView) findViewById(R.id.listview);
        FontUtils.applyFont(getAssets(), titleText);
    }

    private void showResetDialog() {
        // The reset dialog is built once and reused.
        if (dialogManager == null) {
             dialogManager = new DialogManager(mContext,
                    mContext.getString(R.string.x9_plane_reset_title),
                    mContext.getString(R.string.x9_plane_reset_tip),
                    mContext.getString(R.string.ensure), mContext.getString(R.string.cancel));
            dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                @Override
                public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {
                    // Cancel only dismisses; no state changes.
                    dialogManager.getDialog().dismiss();
                }

                @Override
                public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {
                    // Marks a reset as in flight before anything is sent, so the timeout, the
                    // reset result and the end of the session can each tell whether to report.
                    resetPending = true;
                    NetworkLoadManage.show(X9SettingActivity.this);
                    // With the handshake finished, the reset command is sent; otherwise message 1
                    // is posted for 1500 ms later and reports failure if the reset is still
                    // pending by then.
                    if (HandshakeContext.isHandshakeFinished()) {
                        NetworkLoadManage.outCancel(false);
                        presenter.sendPlaneReset();
                    } else {
                        resetHandler.sendEmptyMessageDelayed(1, 1500);
                    }
                }
            });
        }
        if (dialogManager != null) {
            dialogManager.showDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        initList();
    }

    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    X9SettingActivity.this.finish();
                }
            }
        });
        // The presenter is created here, not in initData; onResume checks for null before using
        // it.
        presenter = new DronePresenter(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_setting;
    }


    private void updateSettingItems() {
        if (settingModels != null && settingModels.size() > 0) {
            for (SettingModel model : settingModels) {
                SettingAdapter.SettingItem mode = model.getMode();
                // GALLERY rows keep their label; the firmware row is labelled in onResume, and
                // CUSTOM_OPERATION is left as it is.
                if (mode == SettingAdapter.SettingItem.GALLERY) {
                    continue;
                } else if (mode == SettingAdapter.SettingItem.WIFI_MANAGE) {
                    model.setName(ssidName);
                } else if (mode == SettingAdapter.SettingItem.FIRMWARE_UPDATE) {
                } else if (mode == SettingAdapter.SettingItem.REMOTE_SENSING_SENSITIVITY) {
                    // sensitivity 1, 2 and 3 map to high, middle and low; any other value leaves
                    // the label unchanged.
                    short value = DroneCommand.sensitivity;
                    if (value == 1) {
                        model.setName(getString(R.string.sensitity_hight));
                    } else if (value == 2) {
                        model.setName(getString(R.string.sensitity_middle));
                    } else if (value == 3) {
                        model.setName(getString(R.string.sensitity_low));
                    }
                } else if (mode == SettingAdapter.SettingItem.SWITCH_REMOTE_MODE) {
                    byte mode1 = DroneCommand.remoteMode;
                    // remoteMode 0 and 2 select the two stick-mode labels; other values keep the
                    // old label.
                    if (mode1 == 0) {
                        model.setName(getString(R.string.amercan_hand));
                    } else if (mode1 == 2) {
                        model.setName(getString(R.string.japan_hand));
                    }
                } else if (mode == SettingAdapter.SettingItem.HEIGHT_LIMIT) {
                    // The stored limit is divided by 10 for display: 250 becomes "25.0".
                    float value = DroneCommand.heightLimit/10.0f;
                    model.setName(String.format(getString(R.string.cur_hight), String.valueOf(value)));
                } else if (mode == SettingAdapter.SettingItem.CUSTOM_OPERATION) {

                }
            }
        }
        // Notified even when the list is null or empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.addListener(this);
        }
        // With firmware updates listed, the firmware row is enabled and labelled as a new upgrade;
        // otherwise it is disabled and shows either a blank label or the up-to-date text,
        // depending on compareVersion for the system version.
        if (FirmwareRepository.getUpdateList().size() > 0) {
            // positionOf gives the firmware row's index, which is used directly as an index into
            // settingModels.
            settingModels.get(adapter.positionOf(SettingAdapter.SettingItem.FIRMWARE_UPDATE)).setEnabled(true);
            settingModels.get(adapter.positionOf(SettingAdapter.SettingItem.FIRMWARE_UPDATE)).setName(mContext.getResources().getString(R.string.x9_setting_new_firmware_upgrade));
        } else {
            settingModels.get(adapter.positionOf(SettingAdapter.SettingItem.FIRMWARE_UPDATE)).setEnabled(false);
            if(FirmwareRepository.compareVersion(HostConstants.getSysVersion())<0&&FirmwareRepository.compareVersion(HostConstants.getSysVersion())<0&&FirmwareRepository.compareVersion(HostConstants.getSysVersion())<0){
                settingModels.get(adapter.positionOf(SettingAdapter.SettingItem.FIRMWARE_UPDATE)).setName("");
            }else {
                settingModels.get(adapter.positionOf(SettingAdapter.SettingItem.FIRMWARE_UPDATE)).setName(mContext.getResources().getString(R.string.x9_setting_last_version));
            }

        }
        // Labels are refreshed from the current values before new device info is requested.
        updateSettingItems();
        refreshStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with addListener in onResume, so callbacks only arrive between resume and stop.
        presenter.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header; position 3, for example, maps to settingModels.get(2).
        if (position <= 0) {
            return;
        }
        SettingAdapter.SettingItem item = settingModels.get(position - 1).getMode();
        if (item == SettingAdapter.SettingItem.GALLERY) {
            // checkPermissions returns true when storage permission is missing; it has already
            // shown its dialog, so the gallery is not opened.
            if (checkPermissions(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE, R.string.fimi_sdk_open_read_write_permission_hint, this))
                return;
            readyGo(X9MediaActivity.class);
        } else if (item == SettingAdapter.SettingItem.CALIBRATION) {
            startCalibration();
        } else if (item == SettingAdapter.SettingItem.CAMERASETTING) {
            readyGo(X9CameraSettingActivity.class);
        } else if(item == SettingAdapter.SettingItem.CALIBRATIONSIXDIRECTIONS){
            readyGo(X9CalibrationSixDirectionsActivity.class);
        } else if(item == SettingAdapter.SettingItem.WIFIFREQUENCY){
            presenter.sendSetFrequency();
        }
         else if (item == SettingAdapter.SettingItem.BEGINNER_GUIDE) {
            // Sets the revisit flag before the guide is opened.
            AppPreferences.getDefault().putBoolean(FeatureSwitch.KEY_GUIDE_REVISIT, true);
            readyGo(X9BeginnerGuideActivity.class);
        } else if (item == SettingAdapter.SettingItem.FAQ) {
            readyGo(X9FaqWebActivity.class);
        } else if (item == SettingAdapter.SettingItem.RESET_PLANE) {
            // A reset is offered only when the connection state is ready and the handshake has
            // finished; otherwise the tap does nothing.
            if (ConnectionConstants.currentState == ConnectionConstants.readyState) {
                if (HandshakeContext.isHandshakeFinished())
                    showResetDialog();
            }
        }else {
            // Any other row opens the generic settings screen with the item and the current Wi-Fi
            // name and password.
            Intent intent = new Intent(this, IndexSettingActivity.class);
            intent.putExtra("setting_index", item);
            intent.putExtra(PreferenceKeys.ssidName, ssidName);
            intent.putExtra(PreferenceKeys.password, password);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    @Override
    public void onWifiInfoChanged(String ssidPass, String ssidName) {
        this.ssidName = ssidName;
        this.password = ssidPass;
        // The Wi-Fi name and password are also saved to the shareName preferences, and the Wi-Fi
        // row's label is then refreshed.
        AppPreferences.get(PreferenceKeys.shareName).putString(PreferenceKeys.ssidName, this.ssidName);
        AppPreferences.get(PreferenceKeys.shareName).putString(PreferenceKeys.password, this.password);
        updateSettingItems();
    }

    @Override
    public void onWifiSetResult(boolean isUpdated) {

    }

    /**
     * Returns true when any of the permissions is missing on API 23 or later, and false on older
     * versions. A messageId of 0 skips the dialog. The dialog's right button opens the system
     * settings with request code 0; its left button does nothing.
     */
    public boolean checkPermissions(String[] permission, final int messageId, final Activity activity) {

        boolean isDeine = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionManager.lacksPermissions(permission)) {
                isDeine = true;
                if (messageId != 0) {

                    DialogManager permissionDialog = new DialogManager(mContext, null, mContext.getString(messageId),
                            mContext.getString(R.string.fimi_sdk_go_setting), mContext.getString(R.string.x9_setting_dialog_fine));
                    permissionDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                        @Override
                        public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {

                        }

                        @Override
                        public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {

                            Intent intent = new Intent(
                                    Settings.ACTION_SETTINGS
                            );
                            activity.startActivityForResult(intent, 0);
                        }
                    });

                    permissionDialog.showDialog();
                }
            }

        }
        return isDeine;
    }


    public void startCalibration() {
        // An accelerometer calibration code from 0 to 100 with a finished handshake opens
        // calibration directly; any other case, such as -1 or no handshake, opens the preparation
        // screen.
        int type = ConnectionConstants.accelCalibrationCode;
        if (HandshakeContext.isHandshakeFinished() && type >= 0 && type <= 100) {
            readyGo(X9CalibrationActivity.class);
        } else {
            readyGo(X9CalibrationReadyActivity.class);
        }
    }

    /**
     * Shared by the handler, onResetResult and onSessionEnd; whichever handles the reset first
     * clears it, so the result toast is shown only once.
     */
    boolean resetPending = false;
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so
     * handleMessage runs there.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the reset timeout posted by the reset dialog.
            if (msg.what == 1) {
                if (resetPending) {
                    NetworkLoadManage.dismiss();
                    ToastUtil.show(X9SettingActivity.this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
                    resetPending = false;
                }
            }
        }
    };

    @Override
    public void onResetResult(boolean isOk) {
        super.onResetResult(isOk);
        if (isOk) {

            // On success the defaults are written both to the drone and to preferences: middle
            // sensitivity (2) and a height limit of 25.
            DroneCommand.sensitivity = 2;
            presenter.setSensitivity((short) 2);
            // The sensitivity just set is stored as well, so the drone and the saved preference
            // both hold 2.
            AppPreferences.get(PreferenceKeys.shareName).putInt(PreferenceKeys.sensitivity, DroneCommand.sensitivity);

            presenter.setHeightLimit((short) 25);
            AppPreferences.get(PreferenceKeys.shareName).putInt(PreferenceKeys.height, 25);
            // Camera defaults after a reset: video shown and a resolution of 720.
            AppPreferences.getDefault().putBoolean(PreferenceKeys.cameraVideoVisible, true);
            AppPreferences.getDefault().putInt(PreferenceKeys.cameraResolution, 720);

            // The saved Wi-Fi credentials are cleared and graphicReset is set before the screen
            // closes.
            AppPreferences.get(PreferenceKeys.shareName).remove(PreferenceKeys.ssidName);
            AppPreferences.get(PreferenceKeys.shareName).remove(PreferenceKeys.password);
            AppPreferences.get(PreferenceKeys.shareName).putBoolean(PreferenceKeys.graphicReset, true);
            ToastUtil.show(X9SettingActivity.this, R.string.x9_plane_reset_success,  Toast.LENGTH_SHORT);
            NetworkLoadManage.dismiss();
            resetPending = false;
            // The screen closes only on success; on failure it stays open so the user can try
            // again.
            X9SettingActivity.this.finish();
        } else {
            ToastUtil.show(X9SettingActivity.this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
            NetworkLoadManage.dismiss();
            resetPending = false;
        }
    }


    @Override
    public void onDeviceNameChanged(String s) {

    }


    @Override
    public void onSessionEnd(String s) {
        super.onSessionEnd(s);
        // Redraws the list when the session ends, and counts a reset still pending at that moment
        // as failed.
        adapter.notifyDataSetChanged();
        if (resetPending) {
            NetworkLoadManage.dismiss();
            ToastUtil.show(X9SettingActivity.this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
            resetPending = false;
        }

    }

    @Override
    public void onStatusChanged() {
        super.onStatusChanged();
        // Any status change redraws every row from the current models.
        adapter.notifyDataSetChanged();
    }
}
