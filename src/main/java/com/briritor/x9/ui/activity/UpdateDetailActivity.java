/*
 * Shows the list of firmware to install and lets the user start an update once the checks pass.
 * initData reads the current versions, binds views, fills UpdateDetailAdapter from
 * FirmwareRepository, creates the FirmwareUpdatePresenter and registers a local broadcast
 * receiver. The presenter reports back through onUpdateCheck and onErrorMessage. Start works only
 * after a successful check arrives while handshakeFinished is true. The receiver sets that flag
 * and refreshes the list, and an error message clears it. A start tap opens X9UpdatingActivity
 * when the list has items, and otherwise shows a dialog that closes the screen.
 */
package com.briritor.x9.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.UpdateDetailAdapter;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.presenter.FirmwareUpdatePresenter;
import com.briritor.x9.view.SettingView;

public class UpdateDetailActivity extends X9BaseActivity implements SettingView {

    TextView titleView;
    TextView firmwareDetailView;
    TextView warningView;
    TextView reasonView;

    ListView contentListView;
    Button startUpdateButton;
    UpdateDetailAdapter contentAdapter;
    ImageView firmwareImage;
    ImageView returnView;

    FirmwareUpdatePresenter updatePresenter;
    /**
     * Set only by onUpdateCheck. It gates the start click in addition to the button's enabled
     * state.
     */
    private boolean updateReady;
    /**
     * Starts from HandshakeContext in initData. onErrorMessage clears it and UpdateReceiver sets
     * it, and a successful check counts only while it is true.
     */
    private boolean handshakeFinished;
    /**
     * Captured once in initData from getMcuVersionText, in the same text format.
     */
    private String mcuVersion;
    private String sysVersion;
    private UpdateReceiver updateReceiver;
    private DialogManager allNewDialog;
    private View headerView;

    @Override
    public void onErrorMessage(String err) {
        // After this, successful checks are ignored until UpdateReceiver sets the flag again.
        handshakeFinished = false;
    }

    @Override
    public void onUpdateCheck(boolean result, int err) {
        // A failed check disables start and shows a matching image for the four known error string
        // ids; any other id keeps the current image. err is itself a string resource id and
        // becomes the reason text.
        if (!result) {
            updateReady = false;
            startUpdateButton.setEnabled(false);
            if (err == R.string.x9_update_err_insky) {
                firmwareImage.setImageResource(R.drawable.fimisdk_update_err_insky);
            }
            else if (err == R.string.x9_update_err_fc_high_temperature) {
                firmwareImage.setImageResource(R.drawable.fimisdk_update_err_imu_high_temp);
            }
            else if (err == R.string.x9_update_err_lowpower) {
                firmwareImage.setImageResource(R.drawable.fimisdk_update_err_lowpower);
            }
            else if (err == R.string.x9_update_err_connect) {
                firmwareImage.setImageResource(R.drawable.fimisdk_update_err_connect);
            }
            reasonView.setText(err);
        }
        else {
            // A success that arrives before the handshake finishes changes nothing, so the button
            // keeps its previous state.
            if (handshakeFinished) {
                if (getSysVersionText().equals(sysVersion) && getMcuVersionText().equals(mcuVersion) && getFcVersionText().equals(sysVersion)) {
                }
                updateReady = true;
                reasonView.setText(R.string.x9_update_ready);
                startUpdateButton.setEnabled(true);
                firmwareImage.setImageResource(R.drawable.fimisdk_update_wait);
            }
        }
    }

    @Override
    public void checkFirmwareUpdate() {

    }

    /**
     * In factory mode the raw FC version is formatted. Otherwise it is parsed to a number, and a
     * negative result shows the x9_update_mode text instead. The MCU and system getters below
     * follow the same rule.
     */
    public String getFcVersionText() {
        if (RunMode.isFactory()) {
            return FirmwareRepository.formatVersion(HostConstants.getFcVersion());
        }
        else {
            int num = FirmwareRepository.parseVersionCode(HostConstants.getFcVersion());
            if (num < 0) {
                return getString(R.string.x9_update_mode);
            }
            else {
                return String.valueOf(num);
            }
        }
    }

    public String getMcuVersionText() {
        if (RunMode.isFactory()) {
            return FirmwareRepository.formatVersion(HostConstants.getMcuVersion());
        }
        else {
            int num = FirmwareRepository.parseVersionCode(HostConstants.getMcuVersion());
            if (num < 0) {
                return getString(R.string.x9_update_mode);
            }
            else {
                return String.valueOf(num);
            }
        }
    }

    public String getSysVersionText() {
        if (RunMode.isFactory()) {
            return FirmwareRepository.formatVersion(HostConstants.getSysVersion());
        }
        else {
            int num = FirmwareRepository.parseVersionCode(HostConstants.getSysVersion());
            if (num < 0) {
                return getString(R.string.x9_update_mode);
            }
            else {
                return String.valueOf(num);
            }
        }
    }

    /**
     * Landscape sizes: a 120 dp square image and a 160 by 41 dp button, converted to pixels with
     * DensityUtils.
     */
    protected void setLandscapeLayout() {
        Log.d("moweiru", "handleLandscapeScreen");
        ViewGroup.LayoutParams linearParams2 = firmwareImage.getLayoutParams();
        linearParams2.width = DensityUtils.dip2px(this, 120);
        linearParams2.height = DensityUtils.dip2px(this, 120);
        firmwareImage.setLayoutParams(linearParams2);
        ViewGroup.LayoutParams linearParams3 = startUpdateButton.getLayoutParams();
        linearParams3.width = DensityUtils.dip2px(this, 160);
        linearParams3.height = DensityUtils.dip2px(this, 41);
        startUpdateButton.setLayoutParams(linearParams3);
    }

    /**
     * Portrait sizes: a 200 dp square image and a 300 by 41 dp button. Here they are applied from
     * onConfigurationChanged.
     */
    protected void setPortraitLayout() {
        Log.d("moweiru", "handlePortraitScreen");
        ViewGroup.LayoutParams linearParams2 = firmwareImage.getLayoutParams();
        linearParams2.width = DensityUtils.dip2px(this, 200);
        linearParams2.height = DensityUtils.dip2px(this, 200);
        firmwareImage.setLayoutParams(linearParams2);
        ViewGroup.LayoutParams linearParams3 = startUpdateButton.getLayoutParams();
        linearParams3.width = DensityUtils.dip2px(this, 300);
        linearParams3.height = DensityUtils.dip2px(this, 41);
        startUpdateButton.setLayoutParams(linearParams3);
    }

    public void showAllNewDialog() {
        // Built once and then reused. The right or single button closes this screen; the left
        // button does nothing.
        if (allNewDialog == null) {
            allNewDialog = new DialogManager(mContext, "", mContext.getString(R.string.x9_update_tip_all_new),
                    mContext.getString(R.string.x9_update_tip_all_new_return));
            allNewDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int flag) {
                    finish();
                }

                @Override
                public void dialogBtnLeftListener(View v, DialogInterface dialog, int flag) {

                }
            });
        }
        if (allNewDialog != null) {
            allNewDialog.showDialog();
        }
    }

    @Override
    public void doTrans() {
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until updateReady is true. A non-empty adapter opens
                // X9UpdatingActivity; an empty one shows the all-new dialog.
                if (updateReady) {
                    if (contentAdapter.getCount() > 0) {
                        readyGoThenKill(X9UpdatingActivity.class);
                    }
                    else {
                        showAllNewDialog();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_update_detail;
    }

    @Override
    public void initData() {
        // Taken before the views are bound. The version strings below are stored for the checks in
        // onUpdateCheck.
        handshakeFinished = HandshakeContext.isHandshakeFinished();
        mcuVersion = getMcuVersionText();
        getFcVersionText();
        sysVersion = getSysVersionText();
        headerView = findViewById(R.id.rl_header);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentListView = (ListView) findViewById(R.id.listview_update_content);
        firmwareDetailView = (TextView) findViewById(R.id.tv_update_firmware_detail);
        firmwareDetailView.setText(String.format(getString(R.string.x9_update_firmware_detail), FirmwareRepository.getVersionName()));
        firmwareImage = (ImageView) findViewById(R.id.img_update_firmware);
        warningView = (TextView) findViewById(R.id.tv_update_warnming);
        returnView = (ImageView) findViewById(R.id.iv_return);
        startUpdateButton = (Button) findViewById(R.id.btn_start_update);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        // The adapter starts with the repository's current list. UpdateReceiver replaces the list
        // through setUpdates when a version broadcast arrives.
        contentAdapter = new UpdateDetailAdapter(FirmwareRepository.getFirmwareList(), this);
        contentListView.setAdapter(contentAdapter);
        FontUtils.applyFont(getAssets(), titleView, firmwareDetailView, warningView, reasonView);
        updatePresenter = new FirmwareUpdatePresenter(this);
        getResources().getConfiguration();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PreferenceKeys.updateDetailVersionAction);
        updateReceiver = new UpdateReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

        PercentRelativeLayout.LayoutParams params1 = (PercentRelativeLayout.LayoutParams) headerView.getLayoutParams();
        // The status bar part of the top margin is capped at 60 px. For example, with marginStatus
        // 10, a statusBarHeight of 80 gives a margin of 70, while 40 gives 50.
        if(statusBarHeight>60){
            params1.setMargins(0, marginStatus + 60, 0, 0);
            headerView.setLayoutParams(params1);
        }else{
            params1.setMargins(0, statusBarHeight + marginStatus, 0, 0);
            headerView.setLayoutParams(params1);
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait gets the portrait sizes; every other orientation value gets the landscape
        // sizes.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
        else {
            setLandscapeLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup is guarded in case initData did not get far enough to create it.
        if (updatePresenter != null) {
            updatePresenter.stopPolling();
        }
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void setStatusBarColor() {
        // Replaces the base class's empty hook with StatusBarUtils styling.
        StatusBarUtils.applyStatusBarStyle(this);
    }

    /**
     * Handles the version broadcast by refreshing the list from FirmwareRepository and marking the
     * handshake finished, so the next successful onUpdateCheck can enable start.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PreferenceKeys.updateDetailVersionAction.equals(action)) {
                boolean flags = intent.getBooleanExtra(PreferenceKeys.updateDetailFlags, true);
                contentAdapter.setUpdates(FirmwareRepository.getFirmwareList());
                handshakeFinished = true;
            }
        }
    }
}
