/*
 * Turns control status packets into a ready state for a CalibrationReadyView. It combines the
 * aircraft's connection mode from AircraftState with the accelerometer error flag from
 * FlightErrorMonitor. It builds on WifiStatusPresenter, which supplies the context used for the
 * error lookup.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.message.SystemInfoMsg;
import com.briritor.x9.state.AircraftState;
import com.briritor.x9.contract.CalibrationReadyView;

public class StatusPresenter extends WifiStatusPresenter {
    public StatusPresenter(Context context) {
        super(context);
    }
    @Override
    public void notifyTarget(int group, int command, BasePacket packet) {
        // Nothing is reported before the handshake finishes. After that, setView must already have
        // been called, or the call on the null view throws.
        if (!HandshakeContext.isHandshakeFinished()){
            return;
        }
        if (group == DroneCommand.groupControl) {
            if (command == 0x02) {
                SystemInfoMsg msg = (SystemInfoMsg) packet;
                // Ready state 1 means not in connected mode; in connected mode 2 or 0 follows
                // hasAccError().
                if (AircraftState.getInstance().getMode() == ConnectionConstants.CONNECTED_MODE) {
                    if (hasAccError()) {
                        view.onStateChanged(2);
                    } else {
                        view.onStateChanged(0);
                    }
                } else {
                    view.onStateChanged(1);
                }
            }
        }

    }
    /**
     * The flag is read fresh from the monitor on each status packet rather than cached.
     */
    public boolean hasAccError(){
        return  FlightErrorMonitor.getInstance(context).isAccError();
    }
    private CalibrationReadyView view;

    public void setView(CalibrationReadyView view) {
        this.view = view;
    }
}
