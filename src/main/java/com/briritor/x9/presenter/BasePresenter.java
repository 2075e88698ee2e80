/*
 * Base for presenters that talk to the aircraft through the shared MessageDispatcher and
 * SessionManager singletons. register and unregister add or remove the presenter as a dispatcher
 * listener. dispatch sends a built BaseResponse but holds back everything except one handshake
 * command until the handshake has finished. The callback overrides do nothing, so subclasses
 * override only the ones they need.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.LogHub;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.sdkkernel.hand.HandshakeState;

public abstract class BasePresenter implements BaseFragmentView,Device {
    public void register() {
        MessageDispatcher.getInstance().addListener(this);
    }

    public void unregister() {
        MessageDispatcher.getInstance().removeListener(this);
    }
    /**
     * A null response is ignored. Any packet other than handshake command 0x0b is dropped, with no
     * log or error, while handshakeState is not FINISHTYPE, so callers get no sign that nothing
     * was sent.
     */
    public void dispatch(BaseResponse response) {
        if (response == null) {
            return;
        }
        // handshake packets are sent before the handshake has finished
        if (response.getGroup() == DroneCommand.groupHandshake && response.getCommand() == 0x0b) {
            SessionManager.getInstance().sendPacket(response);
        } else {
            if (HandshakeContext.handshakeState == HandshakeState.FINISHTYPE) {
                LogHub.getInstance().logSend(response);
                SessionManager.getInstance().sendPacket(response);
            }
        }
    }
    @Override
    public void notifyTarget(int group, int command, BasePacket packet) {

    }

    @Override
    public void onPersonalDataCallBack(int group, int command, BasePacket packet) {

    }

    @Override
    public void onPersonalSendTimeOut(int group, int command, BaseResponse packet) {

    }

    @Override
    public void notifyPacket(int group, int command, BaseResponse packet) {

    }
}
