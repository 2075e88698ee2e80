/*
 * Hosts one settings page inside R.id.content_layout, chosen by the "setting_index" intent extra.
 * initData gets the FragmentManager and creates only the fragment for that item. doTrans, which
 * relies on initData having run first, then binds views, shows the fragment, sets the title and
 * save button, and creates the DronePresenter and FirmwareUpdatePresenter. The Wi-Fi and
 * remote-mode fragments report back through the listener interfaces implemented here, which drive
 * the save button. A save tap pushes the change through the DronePresenter and closes the screen.
 * The presenter listener is attached in onResume and detached in onStop.
 */
package com.briritor.x9.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.presenter.DronePresenter;
import com.briritor.x9.presenter.FirmwareUpdatePresenter;
import com.briritor.x9.settings.FirmwareUpdateFragment;
import com.briritor.x9.settings.HeightLimitFragment;
import com.briritor.x9.settings.RemoteModeFragment;
import com.briritor.x9.settings.SensitivitySettingFragment;
import com.briritor.x9.settings.WifiSettingFragment;
import com.briritor.x9.view.SettingView;

/**
 * 查看，配制入口
 */
public class IndexSettingActivity extends X9BaseActivity implements WifiSettingFragment.WifiConfirmListener,
        RemoteModeFragment.OnModeChangeListener, SettingView {

    private ImageButton backButton;
    private TextView titleView;
    private TextView saveView;
    private FragmentManager fragmentManager;
    /**
     * initData creates only the fragment matching settingIndex; the other fragment fields stay
     * null for that screen.
     */
    WifiSettingFragment wifiFragment;
    SensitivitySettingFragment sensitivityFragment;
    RemoteModeFragment remoteModeFragment;
    HeightLimitFragment heightLimitFragment;
    FirmwareUpdateFragment firmwareFragment;
    /**
     * Read from the intent in both initData and doTrans, so both see the same item.
     */
    SettingAdapter.SettingItem settingIndex;
    private DronePresenter settingPresenter;
    private String settingExtra;
    private String settingExtraTwo;
    private FirmwareUpdatePresenter updatePresenter;
    private ProgressBar loadingBar;
    /**
     * Last mode reported by RemoteModeFragment. It starts at 0, and only the remote-mode page
     * sends it when save is tapped.
     */
    private byte remoteMode = 0;

    /**
     * Must run before any use of the view fields; doTrans calls it first.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_setting_save);
        loadingBar = (ProgressBar) findViewById(R.id.modify_loading);
        FontUtils.applyFont(getAssets(), titleView, saveView);
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            saveView.setEnabled(true);
        } else {
            saveView.setEnabled(false);
        }
    }

    @Override
    public void onSsidChanged(String ssid) {

    }

    @Override
    public void checkFirmwareUpdate() {

    }

    @Override
    public void onSwitchWifiChanged(boolean isSlave) {

    }

    @Override
    public void onWifiInfoChanged(String password, String ssid) {

    }

    @Override
    public void onUpdateCheck(boolean chekOk, int reason) {

    }

    /**
     * Forwards to the DronePresenter created in doTrans; calling this before doTrans would hit a
     * null presenter.
     */
    public void setSensitivity(short mId) {
        settingPresenter.setSensitivity(mId);
    }

    public void setHeightLimit(short mId) {
        settingPresenter.setHeightLimit(mId);
    }

    /**
     * Does nothing on pages where the Wi-Fi fragment was never created.
     */
    public void destroyWifiFragment() {
        if (wifiFragment != null) {
            wifiFragment.stopPresenter();
        }
    }

    @Override
    public void onModeChanged(byte modeCode) {
        // Stored even when save stays disabled, so a later save tap sends the latest choice.
        remoteMode = modeCode;
        if (HandshakeContext.isHandshakeFinished()) {
            // Save is enabled only for a mode other than the drone's while the link is
            // connected; before the handshake finishes, the button keeps whatever state it had.
            if (DroneCommand.remoteMode != modeCode && ConnectionConstants.currentState == ConnectionConstants.stateConnected) {
                saveView.setEnabled(true);
            }
            else {
                saveView.setEnabled(false);
            }
        }

    }

    @Override
    public void onWifiSetResult(boolean result) {
        // Only success hides the loading bar. On failure a toast is shown and the bar is left as
        // it is.
        if (result) {
            Toast.makeText(this, getResources().getString(R.string.wifi_set_successful), Toast.LENGTH_SHORT).show();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

        }
        else {
            Toast.makeText(this, getResources().getString(R.string.wifi_set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_index_setting_layout;
    }

    @Override
    public void doTrans() {
        initViews();
        // Save starts hidden and disabled. Only the Wi-Fi and remote-mode branches make it
        // visible, and enabling it is left to their listener callbacks.
        saveView.setVisibility(View.GONE);
        saveView.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that arrive while the activity is already finishing.
                if (IndexSettingActivity.this.isFinishing()) return;
                finish();
            }
        });

        // The replace calls below use the fragment and fragmentManager set in initData. If
        // initData has not run, these fields are null and the transaction would throw.
        settingIndex = (SettingAdapter.SettingItem) getIntent().getSerializableExtra("setting_index");
        if (settingIndex == SettingAdapter.SettingItem.GALLERY) {
        }
        else if (settingIndex == SettingAdapter.SettingItem.WIFI_MANAGE) {
            titleView.setText(getResources().getString(R.string.wifi_set_title));
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved; the cost is that the change may not be restored.
            fragmentManager.beginTransaction().replace(R.id.content_layout, wifiFragment).commitAllowingStateLoss();
            wifiFragment.setConfirmListener(this);
            saveView.setVisibility(View.VISIBLE);
        }
        else if (settingIndex == SettingAdapter.SettingItem.FIRMWARE_UPDATE) {
            titleView.setText(getResources().getString(R.string.x9_setting_update));
            fragmentManager.beginTransaction().replace(R.id.content_layout, firmwareFragment).commitAllowingStateLoss();
        }
        else if (settingIndex == SettingAdapter.SettingItem.REMOTE_SENSING_SENSITIVITY) {
            titleView.setText(getResources().getString(R.string.sensitity_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, sensitivityFragment).commitAllowingStateLoss();
        }
        else if (settingIndex == SettingAdapter.SettingItem.SWITCH_REMOTE_MODE) {
            titleView.setText(getResources().getString(R.string.hand_mode_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, remoteModeFragment).commitAllowingStateLoss();
            saveView.setVisibility(View.VISIBLE);
            remoteModeFragment.setModeListener(this);
        }
        else if (settingIndex == SettingAdapter.SettingItem.HEIGHT_LIMIT) {
            titleView.setText(getResources().getString(R.string.hight_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, heightLimitFragment).commitAllowingStateLoss();
        }
        else if (settingIndex == SettingAdapter.SettingItem.CUSTOM_OPERATION) {
        }

        // The listener reads settingIndex and remoteMode at tap time, so it sees values set after
        // it was attached.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingIndex == SettingAdapter.SettingItem.WIFI_MANAGE) {
                    wifiFragment.saveWifiConfig(settingPresenter);
                    if (loadingBar != null) {
                        // The loading bar is shown just before the screen closes.
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    finish();
                }
                else if (settingIndex == SettingAdapter.SettingItem.SWITCH_REMOTE_MODE) {
                    // Sends the mode last reported through onModeChanged, or 0 if none was
                    // reported.
                    settingPresenter.setRemoteMode(remoteMode);
                }

                finish();
            }
        });

        // Created after the save listener is attached, which is safe because the listener reads it
        // only when tapped. The Wi-Fi fragment is bound to this presenter so its save can send the
        // config.
        settingPresenter = new DronePresenter(this);
        updatePresenter = new FirmwareUpdatePresenter(this);
        if (wifiFragment != null) {
            wifiFragment.bindDrone(settingPresenter);
        }
    }

    @Override
    public void initData() {
        // Makes the window full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = getSupportFragmentManager();
        settingIndex = (SettingAdapter.SettingItem) getIntent().getSerializableExtra("setting_index");
        if (settingIndex == SettingAdapter.SettingItem.GALLERY) {

        }
        else if (settingIndex == SettingAdapter.SettingItem.WIFI_MANAGE) {
            wifiFragment = new WifiSettingFragment();
        }
        else if (settingIndex == SettingAdapter.SettingItem.FIRMWARE_UPDATE) {
            firmwareFragment = new FirmwareUpdateFragment();
        }
        else if (settingIndex == SettingAdapter.SettingItem.REMOTE_SENSING_SENSITIVITY) {
            sensitivityFragment = new SensitivitySettingFragment();
        }
        else if (settingIndex == SettingAdapter.SettingItem.SWITCH_REMOTE_MODE) {
            remoteModeFragment = new RemoteModeFragment();
        }
        else if (settingIndex == SettingAdapter.SettingItem.HEIGHT_LIMIT) {
            heightLimitFragment = new HeightLimitFragment();
        }
        else if (settingIndex == SettingAdapter.SettingItem.CUSTOM_OPERATION) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the original SSID and password from the intent to the Wi-Fi fragment. This only
        // happens if wifiFragment already exists when super.onCreate returns.
        settingExtra = getIntent().getStringExtra(PreferenceKeys.ssidName);
        settingExtraTwo = getIntent().getStringExtra(PreferenceKeys.password);
        if (wifiFragment != null) {
            wifiFragment.setSsidOriginal(settingExtra);
            wifiFragment.setPwdOriginal(settingExtraTwo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are unregistered without null checks, so this assumes doTrans created
        // them.
        settingPresenter.unregister();
        updatePresenter.unregister();
        destroyWifiFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null-checked because the presenter only exists once doTrans has run.
        if (settingPresenter != null) {
            settingPresenter.addListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (settingPresenter != null) {
            settingPresenter.removeListener(this);
        }
    }
}
