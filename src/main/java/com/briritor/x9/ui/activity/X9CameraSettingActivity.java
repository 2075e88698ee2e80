/*
 * Implements the camera settings screen, where the user picks a 720p or 480p video resolution,
 * toggles the video-visibility preference and erases the TF card after confirming in a dialog.
 * initData finds the views, builds the delete dialog and the CameraPresenter, and doTrans attaches
 * the click and switch listeners. Whether the rows can be used is worked out from three things:
 * whether the handshake has finished, the shared record status in CameraStatusMsg and the
 * connection status in ConnectionConstants. onStatusChanged re-enables the rows and onSessionEnd
 * disables them. A TF-card erase shows a blocking loader that only onTfCardDeleteResult,
 * onCommandFailed or onSessionEnd dismisses.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.DialogManager;
import com.briritor.gh2.widget.SwitchButton;
import com.briritor.x9.R;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.CameraStatusMsg;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.presenter.CameraPresenter;
import com.briritor.x9.view.ICameraSettingView;

/**
 * 相机参数设置
 */
public class X9CameraSettingActivity extends X9BaseActivity implements View.OnClickListener, ICameraSettingView, SwitchButton.OnSwitchListener {

    private ImageButton returnButton;
    //---分辨率设置，720P，480P
    private RelativeLayout resolution720pLayout;
    private RelativeLayout resolution480pLayout;
    private TextView resolution720pText;
    private TextView resolution480pText;

    private ImageView check720pImage;
    private ImageView check480pImage;

    private RelativeLayout tfDeleteLayout;
    /**
     * Created in initData and sends the resolution, erase, record-mode and photo-size commands; it
     * is unregistered in onDestroy.
     */
    private CameraPresenter presenter;

    /**
     * Read from preferences with a default of true; it is used only to set the switch's initial
     * state.
     */
    private boolean videoSwitchOn;
    private SwitchButton videoSwitch;
    private ScrollView contentScrollView;

    /**
     * Built once in initDeleteDialog and shown again on every tap of the TF-card delete row.
     */
    private DialogManager dialogManager;

    /**
     * Disables the delete row while recording, whatever the connection state; otherwise the row is
     * enabled only when the connection status is STATUS_READY. Unlike updateViewsEnabled, it does
     * not look at the handshake state.
     */
    @Override
    public void refreshTfDeleteState() {
        if(CameraStatusMsg.recordStatusCurrent==CameraStatusMsg.recordStatusStart){
            tfDeleteLayout.setEnabled(false);
            findViewById(R.id.tv_tfcard_delte).setAlpha(0.3f);
            return;
        }
        if(ConnectionConstants.currentStatus==ConnectionConstants.STATUS_READY){
            tfDeleteLayout.setEnabled(true);
            findViewById(R.id.tv_tfcard_delte).setAlpha(1.0f);
        }else{
            tfDeleteLayout.setEnabled(false);
            findViewById(R.id.tv_tfcard_delte).setAlpha(0.3f);
        }
    }

    /**
     * The dialog puts the first text, cancel, on the right button, so the left button reads OK; it
     * erases the card and shows a non-dismissable loader, which onTfCardDeleteResult or
     * onCommandFailed must dismiss.
     */
    public void initDeleteDialog() {
        // Arguments in order: title, message, then the cancel and ensure texts.
        dialogManager = new DialogManager(mContext, mContext.getString(R.string.fimi_sdk_tf_card_delete), mContext.getString(R.string.x9_tfcard_delete_message), mContext.getString(R.string.cancel), mContext.getString(R.string.ensure));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {
                // The erase is sent first and the loader is shown after it; nothing here times the
                // loader out.
                presenter.eraseTfCard();
                CustomLoadManage.showNoClick(mContext);
            }

            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {

            }
        });

    }

    /**
     * Only a connected camera gets record mode and photo size pushed; a disconnect does nothing
     * here.
     */
    @Override
    public void onCameraConnected(boolean isC) {
        if (isC) {
            presenter.setRecordMode();
            presenter.setPhotoSize();
        }
    }

    public void initViews() {
        returnButton = (ImageButton) this.findViewById(R.id.ibtn_return);
        //--分辨率布局
        resolution720pLayout = (RelativeLayout) this.findViewById(R.id.lv_resolution_720p);
        resolution480pLayout = (RelativeLayout) this.findViewById(R.id.lv_resolution_480p);
        //--分辨率的选择
        check720pImage = (ImageView) this.findViewById(R.id.iv_resolution_check_720p);
        check480pImage = (ImageView) this.findViewById(R.id.iv_resolution_check_480p);
        //--删除TF卡
        tfDeleteLayout = (RelativeLayout) this.findViewById(R.id.tf_delete_layout);

        videoSwitch = (SwitchButton) this.findViewById(R.id.swb_video);

        contentScrollView = (ScrollView) this.findViewById(R.id.scl_content);

        resolution720pText = (TextView) this.findViewById(R.id.tv_resolution_720p);
        resolution480pText = (TextView) this.findViewById(R.id.tv_resolution_480p);

        FontUtils.applyFont(getAssets(), this.findViewById(R.id.tv_title),
                this.findViewById(R.id.tv_video_resolution),
                resolution720pText, resolution480pText, this.findViewById(R.id.tv_tfcard),
                this.findViewById(R.id.tv_video),this.findViewById(R.id.tv_tfcard),this.findViewById(R.id.tv_tfcard_delte));


        // The initial enabled state follows the handshake; onStatusChanged and onSessionEnd
        // update it later.
        if(HandshakeContext.isHandshakeFinished()){
            updateViewsEnabled(true);
        }else{
            updateViewsEnabled(false);
        }

    }

    /**
     * Alpha is 1.0 for enabled and 0.3 for disabled. Recording overrides isEnable for the
     * resolution rows. The delete row needs not recording, STATUS_READY and isEnable all at once.
     * Example: isEnable true, not recording, status not ready → resolution rows at 1.0, delete row
     * disabled at 0.3.
     */
    public void updateViewsEnabled(boolean isEnable) {
        float alpha = isEnable?1.0f:0.3f;
        // Check marks and text colours are re-read from preferences even when the rows are being
        // disabled.
        updateResolutionCheck(isEnable);
        if(CameraStatusMsg.recordStatusCurrent==CameraStatusMsg.recordStatusStart){
            resolution720pLayout.setEnabled(false);
            resolution480pLayout.setEnabled(false);
            resolution720pText.setAlpha(0.3f);
            resolution480pText.setAlpha(0.3f);
            check720pImage.setAlpha(0.3f);
            check480pImage.setAlpha(0.3f);
        }else{
            resolution720pLayout.setEnabled(isEnable);
            resolution480pLayout.setEnabled(isEnable);
            resolution720pText.setAlpha(alpha);
            resolution480pText.setAlpha(alpha);
            check720pImage.setAlpha(alpha);
            check480pImage.setAlpha(alpha);
        }
        if(CameraStatusMsg.recordStatusCurrent!=CameraStatusMsg.recordStatusStart && ConnectionConstants.currentStatus==ConnectionConstants.STATUS_READY){
            tfDeleteLayout.setEnabled(isEnable);
            findViewById(R.id.tv_tfcard_delte).setAlpha(alpha);
        }else{
            tfDeleteLayout.setEnabled(false);
            findViewById(R.id.tv_tfcard_delte).setAlpha(0.3f);
        }
    }

    /**
     * The isEnable parameter is not read. A stored 0 is shown the same as 720, 480 selects the
     * 480p row, and any other value leaves the views as they are.
     */
    public void updateResolutionCheck(boolean isEnable) {
        int resolution = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);
        switch (resolution) {
            case 0:
            case 720:
                check720pImage.setVisibility(View.VISIBLE);
                check480pImage.setVisibility(View.GONE);
                resolution720pText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
                resolution480pText.setTextColor(getResources().getColor(R.color.white_100));
                break;

            case 480:
                check720pImage.setVisibility(View.GONE);
                check480pImage.setVisibility(View.VISIBLE);
                resolution720pText.setTextColor(getResources().getColor(R.color.white_100));
                resolution480pText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
                break;
            default:
                break;
        }
    }

    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish() when the activity is already finishing.
                if (isFinishing())
                    return;
                finish();
            }
        });
        resolution720pLayout.setOnClickListener(this);
        resolution480pLayout.setOnClickListener(this);
        tfDeleteLayout.setOnClickListener(this);
        videoSwitch.setOnSwitchListener(this);
    }

    @Override
    public void onStatusChanged() {
        // A non-null scroll view means initViews has run. The recording and connection checks in
        // updateViewsEnabled still apply after this call.
        if (contentScrollView!=null){
            updateViewsEnabled(true);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_camera_setting;
    }

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The views must exist before the dialog and the presenter are set up. The dialog listener
        // reads the presenter field only when clicked, so creating the presenter afterwards is
        // enough.
        initViews();
        initDeleteDialog();
        presenter = new CameraPresenter(this);
        videoSwitchOn = AppPreferences.getInstance().getBoolean(PreferenceKeys.cameraVideoVisible, true);
        // The switch starts from the saved preference, which defaults to on.
        videoSwitch.setSwitchState(videoSwitchOn, false);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without calling the superclass handler.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap is dropped until the handshake finishes, including delete-dialog taps,
        // whatever enabled state the rows show.
        if(!HandshakeContext.isHandshakeFinished()){
            return;
        }
        if (id == R.id.lv_resolution_720p) {
            // The UI changes and the preference is saved before the command is sent; no code here
            // rolls them back if the command fails.
            check720pImage.setVisibility(View.VISIBLE);
            check480pImage.setVisibility(View.GONE);
            resolution720pText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            resolution480pText.setTextColor(getResources().getColor(R.color.white_100));
            AppPreferences.getInstance().saveInt(PreferenceKeys.cameraResolution, 720);
            presenter.setResolution(720);
        } else if (id == R.id.lv_resolution_480p) {
            check720pImage.setVisibility(View.GONE);
            check480pImage.setVisibility(View.VISIBLE);
            resolution720pText.setTextColor(getResources().getColor(R.color.white_100));
            resolution480pText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            AppPreferences.getInstance().saveInt(PreferenceKeys.cameraResolution, 480);
            presenter.setResolution(480);

        }
        else if (id == R.id.tf_delete_layout) {
            dialogManager.showDialog();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that comes before initData has created the presenter.
        super.onDestroy();
        if (presenter != null){
            presenter.unregister();
        }
    }

    @Override
    public void onSwitch(View id, boolean isChecked) {
        int switchId = id.getId();
        // Only the video switch is saved; other switch ids are ignored.
        if (switchId == R.id.swb_video) {
            AppPreferences.getInstance().saveBoolean(PreferenceKeys.cameraVideoVisible, isChecked);
        }
    }

    @Override
    public void onCommandFailed(int group, int what) {
        // Only handshake-group failures with what code 12 are treated as a failed erase; any other
        // failure leaves a showing loader in place.
        if (group == DroneCommand.groupHandshake) {
            if (what == 12) {
                CustomLoadManage.dismiss();
                ToastUtil.showToast(this, getString(R.string.x9_tfcard_delete_failed), 0);
            }

        }
    }

    @Override
    public void onTfCardDeleteResult(boolean isSuccess) {
        if (isSuccess){
            ToastUtil.showToast(this, getString(R.string.x9_tfcard_delete_success), 0);
        }else {
            ToastUtil.showToast(this, getString(R.string.x9_tfcard_delete_failed), 0);
        }
        // The loader is dismissed after either result.
        CustomLoadManage.dismiss();
    }

    @Override
    public void onSessionEnd(String message) {
        // Dismisses any erase loader, since no result will arrive once the session has ended; the
        // message is not used.
        CustomLoadManage.dismiss();
        if (contentScrollView != null) {
            updateViewsEnabled(false);
        }
    }
}
