/*
 * Links a zoom view to the device session. On construction it registers with the MessageDispatcher
 * singleton so it receives incoming packets. When ready it sends a stop command, and each
 * orientation change sends a direction command. Scenario messages with status 0 are forwarded to
 * the view as virtual-rocker zoom values.
 */
package com.briritor.gh2.presenter.camera;

import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.presenter.OrientationCallback;
import com.briritor.gh2.ui.ZoomCallback;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.protocol.codec.BasePacket;

/**
 * 说明:状态信息
 */

public class StatusPresenter implements OrientationCallback, BaseFragmentView {

    private ZoomCallback view;

    public StatusPresenter(ZoomCallback view) {
        this.view = view;

        // Registering here lets notifyTarget start receiving packets as soon as the object exists.
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onReady() {
        CommandFactory factory = new CommandFactory();
        SessionManager.getInstance().sendPacket(factory.buildStop());
    }

    @Override
    public void onOrientationChanged(Orientation orientation, byte value) {
        CommandFactory builder = new CommandFactory();
        // The enum's ordinal is sent as the direction code, so reordering Orientation constants
        // changes the values sent to the device.
        SessionManager.getInstance().sendPacket(builder.buildDirection(orientation.ordinal(), value));
    }

    @Override
    public void notifyPacket(int msgId, int cmdId, BaseResponse response) {
    }

    @Override
    public void notifyTarget(int msgId, int cmdId, BasePacket packet) {
        // The cast below relies on message 9 with command 50 always arriving as a
        // GhScenarioMessage.
        if(msgId == 9 && packet.getCommandId() == 50){
            GhScenarioMessage request = (GhScenarioMessage) packet;
            // Only status 0 updates the zoom; any other status is dropped.
            if(request.getStatus() == 0){
                // The constructor accepts any view, including null, so this check avoids a
                // NullPointerException.
                if(view != null){
                    view.onZoomChanged(request.getVRockerHorizontal(),
                            request.getVRockerVertical());
                }

            }
        }
    }

}
