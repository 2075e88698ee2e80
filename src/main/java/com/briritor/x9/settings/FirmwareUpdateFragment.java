/*
 * Firmware update settings page. It shows the app version and the drone's current flight
 * controller, MCU and system versions, and lists newer firmware from FirmwareRepository's update
 * list. The list is read again in initListeners and in onStart. The new-version text and update
 * button are shown and enabled only when that list has entries, and pressing the button opens the
 * update detail screen with a fade.
 */
package com.briritor.x9.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseKernelFragment;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.R;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.ui.activity.IndexSettingActivity;
import com.briritor.x9.ui.activity.UpdateDetailActivity;

import java.util.List;

public class FirmwareUpdateFragment extends BaseKernelFragment {

    TextView currentVersionView;
    TextView newVersionView;
    TextView appVersionView;
    Button updateButton;

    @Override
    public int getLayoutId() {
        return R.layout.x9_fragment_update;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View view) {
        appVersionView=view.findViewById(R.id.tv_app_version);
        appVersionView.setText(R.string.app_version);
        currentVersionView = view.findViewById(R.id.tv_cur_version);
        // The format string receives three version texts in order: flight controller, MCU, system.
        // onStart rebuilds the text each time the page starts.
        currentVersionView.setText(String.format(getString(R.string.x9_update_cur_version),getFcVersionText(),getMcuVersionText(),getSysVersionText()));
        newVersionView = view.findViewById(R.id.tv_new_version);
        updateButton = view.findViewById(R.id.btn_update);
        FontUtils.applyFont(getContext().getAssets(), currentVersionView, newVersionView, updateButton,appVersionView);
        // Hidden and disabled until refreshNewVersionInfo finds updates.
        setUpdateVisible(false);
    }

    @Override
    protected void initListeners() {
        refreshNewVersionInfo();


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,UpdateDetailActivity.class);
                context.startActivity(intent);
                ((IndexSettingActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }


    @SuppressLint("ResourceAsColor")
    private void setUpdateVisible(boolean isShow){
        if (isShow){
            newVersionView.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
        }else {
            newVersionView.setVisibility(View.GONE);
            updateButton.setEnabled(false);
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        refreshNewVersionInfo();
        currentVersionView.setText(String.format(getString(R.string.x9_update_cur_version),getFcVersionText(),getMcuVersionText(),getSysVersionText()));

    }

    public void refreshNewVersionInfo() {
        List<UpfirewareDto> upfirewareDtos = FirmwareRepository.getUpdateList();

        // An empty list hides the new-version text and disables the button.
        if (upfirewareDtos.size()>0){
            StringBuffer firmwareInfo = new StringBuffer();
            firmwareInfo.append( context.getString(R.string.x9_update_new_version) );

            for (UpfirewareDto updfirewareDto:upfirewareDtos ){
                // Only two type/model pairs are listed. Type 0 with model 4 adds an AP entry and
                // type 13 with model 0 adds an MCU entry, each with its logic version; other
                // entries are skipped.
                if(updfirewareDto.getType()==0 && updfirewareDto.getModel()==4){
                    // A comma string goes before an entry unless the trimmed text already ends
                    // with the trimmed colon string. This separates entries after the first, and
                    // nothing is placed right after that colon.
                    if (!firmwareInfo.toString().trim().endsWith(context.getString(R.string.x9_update_new_version_colon).trim())){
                        firmwareInfo.append( context.getString(R.string.x9_update_new_version_comma));
                    }
                    firmwareInfo.append( context.getString(R.string.x9_update_new_version_AP,""+updfirewareDto.getLogicVersion()));
                }else if(updfirewareDto.getType()==13 && updfirewareDto.getModel()==0 ){
                    if (!firmwareInfo.toString().trim().endsWith(context.getString(R.string.x9_update_new_version_colon).trim())){
                        firmwareInfo.append( context.getString(R.string.x9_update_new_version_comma) );
                    }
                    firmwareInfo.append( context.getString(R.string.x9_update_new_version_mcu,""+updfirewareDto.getLogicVersion()));
                }
            }
            newVersionView.setText(firmwareInfo.toString());
            // Shown for any non-empty list, even when no entry matched and only the heading text
            // is set.
            setUpdateVisible(true);
        }else {
            setUpdateVisible(false);
        }
    }



    /**
     * In factory mode this shows FirmwareRepository's version text. Otherwise it shows the real
     * version number, and a negative result shows the update-mode string instead. The MCU and
     * system getters below follow the same scheme.
     */
    public String getFcVersionText(){
        if (RunMode.isFactory()){
            return FirmwareRepository.getVersionText(HostConstants.getFcVersion());
        }else {
            int realFcVersion = FirmwareRepository.getRealVersion(HostConstants.getFcVersion());
            if (realFcVersion<0){
                return getString(R.string.x9_update_mode);
            }else {
                return String.valueOf(realFcVersion);
            }
        }

    }

    public String getMcuVersionText(){
        if (RunMode.isFactory()){
            return FirmwareRepository.getVersionText(HostConstants.getMcuVersion());
        }else {
            int realFcVersion = FirmwareRepository.getRealVersion(HostConstants.getMcuVersion());
            if (realFcVersion<0){
                return getString(R.string.x9_update_mode);
            }else {
                return String.valueOf(realFcVersion);
            }
        }
    }

    public String getSysVersionText(){
        if (RunMode.isFactory()){
            return FirmwareRepository.getVersionText(HostConstants.getSysVersion());
        }else {
            int realFcVersion = FirmwareRepository.getRealVersion(HostConstants.getSysVersion());
            if (realFcVersion<0){
                return getString(R.string.x9_update_mode);
            }else {
                return String.valueOf(realFcVersion);
            }
        }
    }

}
