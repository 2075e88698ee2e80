/*
 * Fills the version screen with this app's version name from the package manager, the phone's
 * model and Android release, and the gimbal and handle numbers the host last stored, each
 * formatted into its own string resource. The back button closes the screen, and the update button
 * opens the firmware update detail screen.
 */
package com.briritor.gh2.ui.setting;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.ui.upgrade.Gh2UpdateDetailActivity;
import com.briritor.host.HostConstants;

/**
 * 版本信息: the versions of the app and the phone, and of the gimbal and its handle as the app read
 * them from the gimbal; the update button opens the firmware update when there is one.
 */
public class VersionsInformationActivity extends HostActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.gh2_activity_versions_information;
    }

    @Override
    public void initData() {
        String appVersion;
        try {
            // Reading this app's own package normally succeeds; if the package manager throws
            // anyway, the line shows its format with an empty version instead of failing.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        ((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.gh2_app_version, appVersion));
        ((TextView) findViewById(R.id.tv_phone_version)).setText(getString(R.string.gh2_phone_version, Build.MODEL, Build.VERSION.RELEASE));
        ((TextView) findViewById(R.id.tv_gimbal_version)).setText(getString(R.string.gh2_gimbal_version, HostConstants.getCloudVersion()));
        ((TextView) findViewById(R.id.tv_handle_version)).setText(getString(R.string.gh2_handle_version, HostConstants.getHandVersion()));
    }

    @Override
    public void initView() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button update = (Button) findViewById(R.id.btn_update);
        // The enabled state is read once, when the view is set up, and does not follow later
        // changes to the firmware list.
        update.setEnabled(FirmwareManager.getInstance().hasFirmwareList());
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(Gh2UpdateDetailActivity.class);
            }
        });
    }
}
