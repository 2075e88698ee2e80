/*
 * Shows firmware upgrade progress for the connected device and a summary when it ends. initData
 * creates a FirmwareUpgradeManager with this activity as its view. doTrans starts the manager,
 * which then reports through onUpdateProgress. The percentage drives a round progress view. A
 * final report (100 % or failure) shows a success or failure image, a text listing which systems
 * passed or failed, and a button that releases the manager and closes the screen. The static
 * isUpdating flag lets other code tell whether an upgrade is running.
 */
package com.briritor.x9.ui.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x9.R;
import com.briritor.x9.iview.UpdatingView;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.presenter.FirmwareUpgradeManager;

import java.util.List;

public class X9UpdatingActivity extends X9BaseActivity implements UpdatingView {


    TextView titleView;

    TextView warningView;

    Button reconnectButton;

    DownRoundProgress progressView;

    TextView statusText;

    private ImageView resultImage;

    /**
     * True from initData until the final progress report or onDestroy.
     */
    public static boolean isUpdating = false;


    RelativeLayout statusLayout;


    FirmwareUpgradeManager presenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_updating;
    }

    @Override
    public void initData() {
        // The flag is raised before the manager is created, so it is already true by the time the
        // upgrade can start.
        isUpdating = true;
        presenter = new FirmwareUpgradeManager(this);
        initView();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }

    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_update_titlt);
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        warningView = (TextView) findViewById(R.id.tv_update_warnming);
        statusText = (TextView) findViewById(R.id.tv_updating);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_status_layout);
        // apply the app font to the text views
        FontUtils.applyFont(getAssets(), titleView, warningView, statusText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the same views for the new orientation, so sizes stay correct after a rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isUpdating = false;
        // Releasing here stops the manager if the activity is destroyed mid-upgrade.
        // releasePresenter is null-safe, so an earlier release from the button is fine.
        releasePresenter();
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
        StatusBarUtils.applyStatusBarStyle(this);
    }

    /**
     * Builds the result text from the per-system results. "0" marks success, and that firmware is
     * saved as the local version. "1" marks failure. Other values are left out. Example: A
     * succeeded and B failed gives "B"+failed suffix, a newline, then "A"+success suffix. The
     * failure image is shown whenever any system failed.
     */
    private void showUpdateResult(List<UpfirewareDto> macDtos) {

        StringBuffer scbufferSuccess = new StringBuffer();
        StringBuffer scbufferfailed = new StringBuffer();
        for (UpfirewareDto macDto : macDtos) {
            if ("0".equalsIgnoreCase(macDto.getUpdateResult())) {
                scbufferSuccess.append(macDto.getSysName() + "、");
                HostConstants.saveLocalFirmware(new LocalFwEntity(macDto.getType(),macDto.getModel(),macDto.getLogicVersion(),null));
            }
            if ("1".equalsIgnoreCase(macDto.getUpdateResult())) {
                scbufferfailed.append(macDto.getSysName() + "、");
            }
        }
        boolean bsuc = !TextUtils.isEmpty(scbufferSuccess.toString());
        boolean bfail = !TextUtils.isEmpty(scbufferfailed.toString());
        if (bsuc) {
            // Drops the trailing "、" separator added after the last name, before the suffix text
            // is added.
            scbufferSuccess.deleteCharAt(scbufferSuccess.length() - 1);
            scbufferSuccess.append(getString(R.string.x9_update_success1));
        }
        if (bfail) {
            scbufferfailed.deleteCharAt(scbufferfailed.length() - 1);
            scbufferfailed.append(getString(R.string.x9_update_failed));
        }

        StringBuilder sb = new StringBuilder();
        if (bfail) {
            sb.append(scbufferfailed.toString() + "\n");
        }
        if (bsuc) {
            sb.append(scbufferSuccess.toString());
        }
        if (bfail) {
            resultImage.setImageResource(R.drawable.x9_img_updating_fail);
        } else {
            resultImage.setImageResource(R.drawable.x9_img_updating_success);
        }
        if (bfail) {
            statusText.setText(sb.toString());
        } else {
            statusText.setText(sb.toString());
        }
        // The ring is filled to 100 on every final result, even after a failure.
        progressView.setProgress(100);
    }

    protected void setLandscapeLayout() {
        ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
        params.width = DensityUtils.dip2px(this, 130);
        params.height = DensityUtils.dip2px(this, 130);
        statusLayout.setLayoutParams(params);

        // The progress ring and the result image share one params object, so both are 120 dp and
        // lie on top of each other.
        ViewGroup.LayoutParams resultImgeParams = progressView.getLayoutParams();
        resultImgeParams.width = DensityUtils.dip2px(this, 120);
        resultImgeParams.height = DensityUtils.dip2px(this, 120);
        progressView.setLayoutParams(resultImgeParams);
        resultImage.setLayoutParams(resultImgeParams);

        ViewGroup.LayoutParams buttonResultParams = reconnectButton.getLayoutParams();
        buttonResultParams.width = DensityUtils.dip2px(this, 160);
        buttonResultParams.height = DensityUtils.dip2px(this, 41);
        reconnectButton.setLayoutParams(buttonResultParams);

    }

    /**
     * Portrait uses larger sizes: a 210 dp container, a 190 dp ring and image, and a 300 dp wide
     * button.
     */
    protected void setPortraitLayout() {
        ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
        params.width = DensityUtils.dip2px(this, 210);
        params.height = DensityUtils.dip2px(this, 210);
        statusLayout.setLayoutParams(params);

        ViewGroup.LayoutParams resultImgeParams = progressView.getLayoutParams();
        resultImgeParams.width = DensityUtils.dip2px(this, 190);
        resultImgeParams.height = DensityUtils.dip2px(this, 190);
        progressView.setLayoutParams(resultImgeParams);
        resultImage.setLayoutParams(resultImgeParams);

        ViewGroup.LayoutParams buttonResultParams = reconnectButton.getLayoutParams();
        buttonResultParams.width = DensityUtils.dip2px(this, 300);
        buttonResultParams.height = DensityUtils.dip2px(this, 41);
        reconnectButton.setLayoutParams(buttonResultParams);
    }

    public void releasePresenter() {
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Starts the upgrade and wires the button that stays hidden until the final report. The button
     * releases the manager before finishing, so no more progress callbacks reach this activity.
     */
    @Override
    public void doTrans() {
        presenter.start();
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePresenter();
                finish();
            }
        });
    }

    @Override
    public void onUpdateProgress(boolean success, int updatePersent, List<UpfirewareDto> macUpdateResultDtos, String sysn) {
        if (success) {
            // A success report at 100 % is final. It clears the flag, shows the per-system
            // summary, and saves any MCU version the manager reports as local firmware.
            if (100 == updatePersent) {
                isUpdating = false;
                reconnectButton.setVisibility(View.VISIBLE);
                reconnectButton.setText(R.string.x9_update_success);
                warningView.setVisibility(View.INVISIBLE);
                showUpdateResult(macUpdateResultDtos);
                if(null!=presenter.getMcuVersion()){
                    String strVersion = presenter.getMcuVersion();
                    HostConstants.saveLocalFirmware(new LocalFwEntity(13,0,FirmwareRepository.parseLogicVersion(strVersion),strVersion));
                    HostConstants.setMcuVersion(strVersion);
                }
                resultImage.setVisibility(View.VISIBLE);
            } else {
                // Intermediate reports outside 0..100 are ignored. Example: sysn "X" at 45 shows
                // the formatted updating text for "X" followed by "45%".
                if (updatePersent >= 0 && updatePersent <= 100) {
                    progressView.setProgress(updatePersent);
                    String statusTextStr = getString(R.string.x9_updating);
                    statusTextStr = String.format(statusTextStr,sysn) +updatePersent+ "%";
                    String progress =  getString(R.string.x9_updating);
                    progress = String.format(progress,updatePersent +"%" );
                    statusText.setText(statusTextStr);
                }

            }

        } else {
            // Any failed report is final: the button and result image appear, and the summary
            // lists which systems failed.
            isUpdating = false;
            reconnectButton.setVisibility(View.VISIBLE);
            reconnectButton.setText(R.string.x9_update_connect);
            resultImage.setVisibility(View.VISIBLE);
            // 1. 隐藏警告文本
            warningView.setVisibility(View.INVISIBLE);
            // 2. 对升级经结果进行解析，拼接，显示
            showUpdateResult(macUpdateResultDtos);
        }
    }

    /**
     * Back presses are ignored, so the back key cannot leave this screen during an upgrade.
     */
    @Override
    public void onBackPressed() {

    }
}
