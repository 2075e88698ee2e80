/*
 * Drives one drone link: commands are built by CommandBuilder and sent through dispatch, and
 * replies come back through the BasePresenter callbacks. Those replies are passed on to the
 * registered ControlListener objects or shown as toasts. Stick positions live in four static
 * shorts that other classes also write. Once the handshake has finished, a 20 ms control timer
 * turns those positions into control frames and a 500 ms status timer polls the system state.
 * State shared with the rest of the app is read and written through static fields on
 * HandshakeContext, DroneCommand and ConnectionConstants.
 */
package com.briritor.x9.presenter;

import android.content.Context;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.x9.R;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.CommandBuilder.ModifyType;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.network.WifiBand;
import com.briritor.x9.listener.ControlListener;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.message.DeviceInfoMsg;
import com.briritor.x9.message.EmptyMsg;
import com.briritor.x9.message.FcVersionMsg;
import com.briritor.x9.message.SensorStatusMsg;
import com.briritor.x9.message.SignalStatusMsg;
import com.briritor.x9.message.UavStatusMsg;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;
import com.briritor.x9.ui.activity.X9SettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DronePresenter extends BasePresenter {

    /**
     * Centre value for each stick axis; resetAxes and GraphJsBridge.jsExcetion both put the axes
     * back to 512.
     */
    private static  final int defaultData=512;
    /**
     * Stick axes are static, so every instance and GraphJsBridge write the same four values, and
     * whatever is stored here is what the next control-timer tick sends.
     */
    public static short axisX1 =defaultData;
    public static short axisY1 = defaultData;
    public static short axisX2 =defaultData;
    public static short axisY2 = defaultData;
    /**
     * Status polling timer; it is null whenever it is not running, and startStatusTimer relies on
     * that to avoid starting a second one.
     */
    private Timer timer;
    private Timer controlTimer;
    private List<ControlListener> listeners = new ArrayList<>();
    /**
     * Chooses the axis layout of each control frame built by the control timer.
     */
    private UnitSystem stickMode = UnitSystem.USA;
    /**
     * Consulted only when stickMode is JAP, to pick between the stored and the swapped axis order.
     */
    private ControlMode controlMode=ControlMode.ENTITY;
    Context context;

    /**
     * Calls register() as part of construction; the two-argument constructor at the end of the
     * class does not.
     */
    public DronePresenter(Context context) {
        this.context = context;
        register();
    }

    /**
     * Stores the limit statically on CommandBuilder; no command is sent to the drone here.
     */
    public void setHeightLimit(short heightLimit) {
        CommandBuilder.setHeightLimit(heightLimit);
    }

    public void setRemoteMode(byte remoteMode) {
        DroneCommand command = new CommandBuilder().buildRemoteModeCommand(remoteMode);
        dispatch(command);
    }

    /**
     * Only stores the values; they reach the drone on the next control-timer tick, within 20 ms
     * while that timer runs.
     */
    public void setAxis1(short axisx1, short axisy1) {
        axisX1 = axisx1;
        axisY1 = axisy1;
    }


    /**
     * Stores the value statically on CommandBuilder; nothing is dispatched here.
     */
    public void setSensitivity(short sensitivity) {
        CommandBuilder.setSensitivity(sensitivity);
    }

    /**
     * Only sets the shared DroneCommand flag; no packet is sent from this method.
     */
    public void setHeadless(boolean on) {
        DroneCommand.headlessRequested = on;
    }


    public void setControlMode(ControlMode controlMode) {
        this.controlMode = controlMode;
    }


    /**
     * Same as setAxis1 for the second stick: stored now, sent on the next control tick.
     */
    public void setAxis2(short axisx2, short axisy2) {
        axisX2 = axisx2;
        axisY2 = axisy2;
    }

    public void sendSetFrequency() {
        DroneCommand command = new CommandBuilder().buildModifyRequest(ModifyType.SETFREQUENCY, null, null);
        dispatch(command);
    }


    @Override
    public void notifyTarget(int groupId, int packageId, BasePacket basePacket) {
        super.notifyTarget(groupId, packageId, basePacket);
        if (groupId == DroneCommand.groupHandshake) {
            switch (packageId) {

                // device info
                case 7: {
                    DeviceInfoMsg msg = (DeviceInfoMsg) basePacket;
                    String password = msg.getPassword();
                    String ssid = msg.getSsid();
                    // Only the low byte of band is compared: 2 selects the 5.8G band and 1
                    // selects 2.4G. Any other value leaves the previous band in HandshakeContext
                    // untouched.
                    if ((msg.getBand() & 0xFF) == 2) {
                        HandshakeContext.wifiBand = WifiBand.WIFI_5_8G;
                    } else if ((msg.getBand() & 0xff) == 1) {
                        HandshakeContext.wifiBand = WifiBand.WIFI_2_4G;
                    }
                    if (listeners != null && listeners.size() > 0) {
                        for (ControlListener listener : listeners) {
                            if (listener != null) {
                                // One device-info packet can reach both listener calls only if the
                                // two request timestamps are equal; otherwise requestTimestamp
                                // picks exactly one of them.
                                if (msg.getRequestTimestamp() == DeviceInfoMsg.infoRequestTimestamp) {
                                    listener.onWifiInfoChanged(password, ssid);
                                }
                                if (msg.getRequestTimestamp() == DeviceInfoMsg.wifiChangeRequestTimestamp) {
                                    listener.onWifiSetResult(msg.getState() == 0);
                                }

                            }
                        }
                    }
                    break;
                }
                // uav status
                case 8:
                    ((UavStatusMsg) basePacket).getBattCapacity();
                    break;
            }
        }


        if (groupId == DroneCommand.groupControl) {
            switch (packageId) {
                // reserve data
                case 17:
                    // Package 17 carries the remote mode reported by the drone.
                    SensorStatusMsg status = (SensorStatusMsg) basePacket;
                    // The value is stored in the shared DroneCommand.remoteMode before the
                    // listeners are told, so they can also read it from there.
                    DroneCommand.remoteMode = status.getValue();
                    for (ControlListener listener : listeners) {
                        if (listener != null) {
                            listener.onRemoteChanged(DroneCommand.remoteMode);
                        }
                    }
                    break;
                // signal status
                case 20:
                    SignalStatusMsg signalStatusMsg = (SignalStatusMsg) basePacket;
                    for (ControlListener listener : listeners) {
                        if (listener != null) {
                            listener.onStatusChanged(signalStatusMsg.getSignalLevel(), signalStatusMsg.getUplinkRate(), signalStatusMsg.getDownlinkRate());
                        }
                    }
                    break;
                // flight controller version
                case 19:
                    FcVersionMsg fcVersionMsg = (FcVersionMsg) basePacket;
                    for (ControlListener listener : listeners) {
                        if (listener != null) {
                            listener.onDeviceNameChanged(fcVersionMsg.getFcVersion());
                        }
                    }
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Passes this presenter to CommandBuilder, as sendPlaneReset, sendIndexedCommand and
     * sendPairCommand also do; the other send methods build without it.
     */
    public void sendQuery() {
        DroneCommand command = new CommandBuilder(this).buildRandomKeyCommand();
        dispatch(command);
    }

    public void setStickMode(UnitSystem stickMode) {
        this.stickMode = stickMode;
    }

    /**
     * Take-off is dropped silently unless the connection state is connected; sendLand and the flip
     * commands have no such check.
     */
    public void sendTakeOff() {
        if (ConnectionConstants.connectState == ConnectionConstants.stateConnected)
            dispatch(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_TAKE_OFF));
    }

    public void addListener(ControlListener listener) {
        listeners.add(listener);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each field is set to null to let
     * the start methods create a fresh timer.
     */
    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (controlTimer != null) {
            controlTimer.cancel();
            controlTimer = null;
        }

    }

    public void startStatusTimer() {
        // Returns without scheduling anything before the handshake finishes, so a caller must call
        // it again once the handshake is done.
        if (!HandshakeContext.isHandshakeFinished()) return;
        if (timer == null) {
            timer = new Timer();
            TimerTask statusTask = new TimerTask() {
                @Override
                public void run() {
                    DroneCommand rgCommand = new CommandBuilder().buildSystemQuery();
                    dispatch(rgCommand);
                }
            };
            // No initial delay and a 500 ms period: the first system query goes out at once, then
            // two per second.
            timer.schedule(statusTask, 0L, 500L);
        }
    }

    public void requestInfo() {
        DroneCommand command = new CommandBuilder().buildModifyRequest(ModifyType.getInfo, null, null);
        dispatch(command);

    }

    /**
     * Hand take-off has the same connected-state guard as sendTakeOff.
     */
    public void sendHandTakeOff() {
        if (ConnectionConstants.connectState == ConnectionConstants.stateConnected)
            dispatch(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_HAND_TAKE_OFF));
    }

    /**
     * Uses the same handshake guard and single-timer check as startStatusTimer; its task runs
     * every 20 ms, about 50 frames per second.
     */
    public void startControlTimer() {
        if (!HandshakeContext.isHandshakeFinished()) return;
        if (controlTimer == null) {

            controlTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if(!active){
                       controlFlag=0;
                    }else {
                        controlFlag=1;
                    }
                    controlFlag = 0;
                    // Any stick mode other than USA or JAP sends no frame on that tick.
                    if (stickMode == UnitSystem.USA) {
                        // The USA layout sends the axes in their stored order.
                        DroneCommand command = new CommandBuilder().buildConfigFrame(axisX1, axisY1, axisX2, axisY2, controlFlag);
                        dispatch(command);
                    } else if (stickMode == UnitSystem.JAP) {
                        // ENTITY keeps the stored order, while GRAVITY swaps the two X axes: with
                        // axisX1 = 300 and axisX2 = 700 the frame gets 700 first and 300 third.
                        // Any other control mode sends nothing.
                        if (controlMode == ControlMode.ENTITY) {
                            DroneCommand command = new CommandBuilder().buildConfigFrame(axisX1, axisY1, axisX2, axisY2, controlFlag);
                            dispatch(command);
                        } else if (controlMode == ControlMode.GRAVITY) {
                            //重力
                            DroneCommand command = new CommandBuilder().buildConfigFrame(axisX2, axisY1, axisX1, axisY2, controlFlag);
                            dispatch(command);
                        }

                    }
                    // Clears active at the end of every tick, so it is true during a tick only if
                    // setActive(true) was called since the previous one.
                    active=false;
                }
            };
            // 20ms
            controlTimer.schedule(task, 0L, 20L);

        }
    }


    public void sendLand() {
        dispatch(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_LAND));
    }


    /**
     * 5.8G maps to ModifyType.modify and 2.4G to MODIFY2_4; a null or any other band sends
     * nothing. The outcome comes back as a device-info packet, handled in notifyTarget and
     * onPersonalDataCallBack.
     */
    public void modifyWifi(WifiBand band, String ssid, String password) {

        if (band == WifiBand.WIFI_5_8G) {
            DroneCommand command = new CommandBuilder().buildModifyRequest(ModifyType.modify, ssid, password);
            dispatch(command);
        } else if (band == WifiBand.WIFI_2_4G) {
            DroneCommand command = new CommandBuilder().buildModifyRequest(ModifyType.MODIFY2_4, ssid, password);
            dispatch(command);
        }
    }

    /**
     * Flip direction codes used by this class: 1 forward, 2 back, 3 left, 4 right.
     */
    public void sendFlipForward() {
        DroneCommand command = new CommandBuilder().buildFlipCommand((byte) 1);
        dispatch(command);
    }

    @Override
    public void onPersonalDataCallBack(int groupId, int packageId, BasePacket basePacket) {
        if (groupId == DroneCommand.groupHandshake) {

            switch (packageId) {
                // reset
                case 6:
                    HandshakeContext.inProgress = true;
                    break;
                // device info
                case 7:
                    DeviceInfoMsg msg = (DeviceInfoMsg) basePacket;
                    // Here band is compared without masking. A state of 0 shows the success
                    // toast; any other state shows the failure toast.
                    if (msg.getBand() == 3) {
                        if (msg.getState() == 0) {
                            ToastUtil.showToast(context, context.getString(R.string.fimi_sdk_setting_success), 0);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.fimi_sdk_setting_failed), 0);
                        }
                    }
                    break;

                // plane reset acknowledgement
                case 21:
                    EmptyMsg emptyMsg = (EmptyMsg) basePacket;
                    if (listeners != null && listeners.size() > 0) {
                        for (ControlListener control : listeners) {
                            if (control != null) {
                                if (control instanceof X9SettingActivity) {
                                    // only the first settings screen is notified
                                    control.onResetResult(emptyMsg.getType() == DroneCommand.resultOk);
                                    break;
                                }
                            }
                        }
                    }
                default:
                    break;

            }
        }

    }


    @Override
    public void notifyPacket(int groupId, int handmanage, BaseResponse baseResponse) {
        super.notifyPacket(groupId, handmanage, baseResponse);
    }


    @Override
    public void onPersonalSendTimeOut(int groupId, int handmanage, BaseResponse baseResponse) {
        super.onPersonalSendTimeOut(groupId, handmanage, baseResponse);
        if (groupId == DroneCommand.groupHandshake) {
            if (handmanage == 21) {
                ToastUtil.show(context, R.string.x9_plane_reset_failed, 0);
            }
        }

    }

    public void sendFlipBack() {
        DroneCommand command = new CommandBuilder().buildFlipCommand((byte) 2);
        dispatch(command);
    }


    /**
     * Listeners are matched by identity (==), not by equals.
     */
    public void removeListener(ControlListener listener) {
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                ControlListener controlListener = listeners.get(i);
                if (controlListener == listener) {
                    listeners.remove(controlListener);
                }
            }
        }
    }

    /**
     * Guarded by the connected state, like take-off; the result arrives either as handshake packet
     * 21 or as a send timeout.
     */
    public void sendPlaneReset() {
        if (ConnectionConstants.connectState == ConnectionConstants.stateConnected) {
            DroneCommand command = new CommandBuilder(this).buildPlaneResetCommand();
            dispatch(command);
        }
    }

    /**
     * Centres all four sticks; the control timer sends the centred frame on its next tick.
     */
    public void resetAxes() {
        axisX1 = defaultData;
        axisY1 = defaultData;
        axisX2 = defaultData;
        axisY2  = defaultData;
    }

    public void sendFlipLeft() {
        DroneCommand command = new CommandBuilder().buildFlipCommand((byte) 3);
        dispatch(command);
    }

    public void sendFlipRight() {
        DroneCommand command = new CommandBuilder().buildFlipCommand((byte) 4);
        dispatch(command);
    }

    public void sendIndexedCommand() {
        // Reads the session id from HandshakeContext at call time, as sendPairCommand also does.
        DroneCommand command = new CommandBuilder(this).buildIndexedCommand(HandshakeContext.sessionId);
        dispatch(command);
    }

    public void sendPairCommand(int type) {
        DroneCommand command = new CommandBuilder(this).buildPairCommand(type, HandshakeContext.sessionId);
        dispatch(command);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Written by setActive and set to false again at the end of every control tick.
     */
    boolean active = true;

    public void sendFloat(byte b, float f) {
        // Set to -1 before the request goes out, so a value read later was not left by an earlier
        // request.
        ConnectionConstants.floatSettingResult = -1;
        dispatch(new CommandBuilder().buildFloatSetting(b, f));
    }

    short controlFlag = 1;

    /**
     * The argument order is Y then X, the reverse of setAxis2.
     */
    public void setAxis2Alt(short axisy21, short axisx22) {
        axisY2 = axisy21;
        axisX2 = axisx22;

    }

    /**
     * Stores the context only and does not call register(), unlike the one-argument constructor.
     */
    public DronePresenter(Context context, int flag) {
        this.context = context;
    }
}
