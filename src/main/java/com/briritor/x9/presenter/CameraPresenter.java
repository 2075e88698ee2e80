/*
 * Drives camera settings and card erasing for an ICameraSettingView. View requests become commands
 * built by CommandBuilder and sent through the inherited dispatch, and replies are routed back to
 * the view. The constructor registers the presenter with the dispatcher, so it receives callbacks
 * until unregister is called. setResolution takes its value directly, while the photo and record
 * settings read the stored cameraResolution preference. Replies are matched by group and command
 * in notifyTarget and onPersonalDataCallBack, and send timeouts go to the view's onCommandFailed.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.CameraFlagMsg;
import com.briritor.x9.message.CameraPreviewParamsMsg;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.view.ICameraSettingView;

public class CameraPresenter extends BasePresenter {
    private ICameraSettingView view;

    public CameraPresenter(ICameraSettingView view) {
        this.view = view;
        register();
    }

    @Override
    public void notifyTarget(int group, int command, BasePacket packet) {
        // Control packets are ignored until the handshake has finished, which matches dispatch: it
        // sends nothing before then.
        if (!HandshakeContext.isHandshakeFinished()){
            return;
        }
        if (group == DroneCommand.groupControl) {
            if (command == 0x02) {
                view.refreshTfDeleteState();
                return;
            }
        }
    }

    public void eraseTfCard() {
        CommandBuilder builder = new CommandBuilder(this);

        BaseResponse packet = builder.buildEraseCardCommand();
        // Like every send in this class, this is dropped by dispatch if the handshake has not
        // finished.
        this.dispatch(packet);
    }

    public void setResolution(int resolution) {
        short width = 1280;
        short height = 720;
        // 480 selects 640x480. 720 and any other value keep the 1280x720 default, so an unknown
        // resolution never leaves the size unset.
        switch (resolution) {
            case 720:
                width = 1280;
                height = 720;
                break;
            case 480:
                width = 640;
                height = 480;
                break;
        }
        CommandBuilder builder = new CommandBuilder(this);
        BaseResponse packet =
                builder.buildPreviewParamsCommand(width, height, (byte) 0x1e, (byte) 0x00, (short) 2000);
        this.dispatch(packet);
    }

    public void setPhotoSize() {
        short width = 1280;
        short height = 720;
        int resolution = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);
        // For 480 the photo is larger than the preview: a stored 480 gives 1600x1200, while 720 or
        // any other stored value gives 1280x720.
        switch (resolution) {
            case 720:
                width = 1280;
                height = 720;
                break;
            case 480:
                width = 1600;
                height = 1200;
                break;
        }
        CommandBuilder builder = new CommandBuilder(this);

        BaseResponse packet =
                builder.buildPhotoParamsCommand(width, height, (byte) 0x5a, (byte) 0x01, (byte) 0x0);
        this.dispatch(packet);

    }
    public void setRecordMode() {
        byte photomode = (byte) (0x07);
        int resolution = AppPreferences.getInstance().getInt(PreferenceKeys.cameraResolution);

        // A stored 480 selects mode byte 0x0b. 720 and any other value fall back to 0x07.
        switch (resolution) {
            case 720:
                photomode = (byte) (0x07);
                break;
            case 480:
                photomode = (byte) ( 0x0b);
                break;
        }
        CommandBuilder builder = new CommandBuilder(this);
        BaseResponse packet =
                builder.buildVideoParamsCommand(photomode, (byte) 0x03, (byte) 0x02, (byte) 0x10, (byte) 0x0);
        this.dispatch(packet);

    }
    @Override
    public void onPersonalDataCallBack(int group, int command, BasePacket packet) {
        // The packet is cast to the message type this group and command are expected to carry. Any
        // other type would throw ClassCastException.
        if (group == DroneCommand.groupHandshake && command == 0x0c) {
            CameraFlagMsg msg = (CameraFlagMsg) packet;
            view.onTfCardDeleteResult(msg.isReady());
        }
        // Only a preview-settings reply of type resultOk reports the camera as connected, which
        // then sends the video and photo settings; any other type is reported as not connected.
        if (group == DroneCommand.groupData && command == DroneCommand.typeZ) {
            CameraPreviewParamsMsg msg = (CameraPreviewParamsMsg) packet;
            view.onCameraConnected(msg.getType() == DroneCommand.resultOk);
        }
    }

    @Override
    public void onPersonalSendTimeOut(int group, int command, BaseResponse packet) {
        view.onCommandFailed(group, command);
    }
}
