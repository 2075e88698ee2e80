/*
 * Asks the user to confirm erasing the camera's TF card, sends the erase command, and reports the
 * outcome. Confirming shows a loading overlay that blocks taps. The overlay stays until a
 * handshake-group reply with set id 12 arrives or that request times out. Either path dismisses
 * the overlay and shows a success or failure toast. The context passed in must be an Activity,
 * because confirmDeleteTfCard casts it to one.
 */
package com.briritor.x9.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.CameraFlagMsg;

public class DeleteTfCardPresenter extends BasePresenter{
    private Context context;
    public DeleteTfCardPresenter(Context context){
        this.context=context;
        register();
    }

    @Override
    public void notifyTarget(int groupId, int setId, BasePacket msgData) {
        super.notifyTarget(groupId, setId, msgData);
    }

    /**
     * Builds the erase command with this presenter passed to the builder and hands it to dispatch;
     * the outcome is handled in onPersonalDataCallBack or onPersonalSendTimeOut.
     */
    private void sendDeleteTfCard() {
        dispatch(new CommandBuilder(this).buildEraseCardCommand());

    }
    @Override
    public void notifyPacket(int groupId, int setId, BaseResponse response) {
        super.notifyPacket(groupId, setId, response);
    }

    public void confirmDeleteTfCard(){
        DialogManager dialogManager = new DialogManager(context, context.getString(R.string.fimi_sdk_tf_card_delete),
                context.getString(R.string.x9_tfcard_delete_message), context.getString(R.string.cancel),context.getString(R.string.ensure));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int type) {
                // The left-button callback starts the erase, and the overlay blocks further taps
                // until a reply or a timeout dismisses it; the right-button callback does nothing.
                sendDeleteTfCard();
                CustomLoadManage.showNoClick(context);
            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int type) {

            }
        });
        // Skips the dialog while the activity is finishing, since a dialog cannot be attached to a
        // window that is being torn down.
        if (!((Activity)context).isFinishing()) {
            dialogManager.showDialog();
        }
    }
    @Override
    public void onPersonalDataCallBack(int group, int setId, BasePacket msgData) {
        super.onPersonalDataCallBack(group, setId, msgData);
        if(group==DroneCommand.groupHandshake){
            if(setId==12){
                // The cast assumes each handshake packet with set id 12 is a CameraFlagMsg;
                // isReady alone decides which toast is shown.
                CameraFlagMsg msg=(CameraFlagMsg) msgData;
                if(msg.isReady()){
                    ToastUtil.showToast(context,context.getString(R.string.x9_tfcard_delete_success),0);
                }else {
                    ToastUtil.showToast(context,context.getString(R.string.x9_tfcard_delete_failed),0);
                }
                CustomLoadManage.dismiss();
            }
        }
    }

    @Override
    public void onPersonalSendTimeOut(int groupId, int setId, BaseResponse response) {
        super.onPersonalSendTimeOut(groupId, setId, response);
        if (groupId == DroneCommand.groupHandshake) {
            if (setId == 12) {
                // A timeout on the same request counts as a failed erase, so the overlay is
                // removed even when no reply comes.
                CustomLoadManage.dismiss();
                ToastUtil.showToast(context,context.getResources().getString(R.string.x9_tfcard_delete_failed),0);
            }
        }
    }
}
