/*
 * Turns incoming drone status packets into updates on a WifiInfoView once the handshake has
 * finished. A system-info packet reports a changed flight mode and the video size at once. At most
 * once per second, it also pushes battery percent, a Wi-Fi signal level from the phone's own RSSI,
 * flip and headless flags, take-off readiness and the current error list. A UAV status packet
 * forwards its load text. setWifiView must be called before packets arrive, since wifiView is used
 * without a null check.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.contract.WifiInfoView;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.message.SystemInfoMsg;
import com.briritor.x9.message.UavStatusMsg;
import com.briritor.x9.state.AircraftState;

import java.util.List;

public class WifiStatusPresenter extends BasePresenter {

    WifiInfoView wifiView; // 仅作为事件接口引用
    Context context;

    public enum SignalLevel { Not, Strong, Middle, Week }

    // Wi-Fi 信号刷新节流
    int batteryPercent = 0;
    /**
     * Starts at construction time, so the first throttled update comes at least a second after the
     * presenter is created.
     */
    long lastUpdateTime = System.currentTimeMillis();
    /**
     * Holds the last flight mode sent to the view; it is 0 until the first change or a
     * setLastState call.
     */
    private int lastState = 0;

    private SignalLevel currentSignalLevel() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The sign is dropped, so -65 dBm becomes 65 and maps to Middle. 100 or more gives Not, 70
        // to 99 gives Week, 50 to 69 gives Middle, and anything under 50 gives Strong.
        int rssi = Math.abs(wifiInfo.getRssi());
        return rssi >= 100 ? SignalLevel.Not
                : (rssi >= 70 && rssi < 100) ? SignalLevel.Week
                : (rssi >= 50 && rssi < 70) ? SignalLevel.Middle
                : SignalLevel.Strong;
    }

    public WifiStatusPresenter(Context c) {
        context = c;
        register();
    }

    @Override
    public void notifyTarget(int group, int code, BasePacket msg) {
        super.notifyTarget(group, code, msg);
        // Packets that arrive before the handshake finishes still reach the base class but update
        // nothing here.
        if(!HandshakeContext.isHandshakeFinished())
            return;
        // ===== SystemInfoMsg =====
        if (group == DroneCommand.groupControl && code == 2) {
            SystemInfoMsg info = (SystemInfoMsg) msg;

            // 状态变化立即触发
            int curState = AircraftState.getInstance().getMode();
            // Mode changes bypass the one-second throttle, so the view sees each change on the
            // next system-info packet.
            if (curState != lastState) {
                lastState = curState;
                wifiView.setFlightMode(curState);
            }

            boolean onGround = (curState == ConnectionConstants.MODE_ON_GROUND);

            wifiView.onVideoSizeChanged(info.getHitPlayerId(), info.getHitReportWord2());
            // 1s 节流更新
            if (System.currentTimeMillis() - lastUpdateTime < 1000) return;
            lastUpdateTime = System.currentTimeMillis();

            // The battery percentage reading is stored in batteryPercent.
            batteryPercent = (int) info.getBatteryPercent();
            wifiView.setBatteryPercent(batteryPercent);
            wifiView.onWifiSignalChanged(currentSignalLevel());
            wifiView.updateFlipButtons(DroneCommand.flipAllowed);
            wifiView.onHeadlessModeChanged(DroneCommand.headlessActive);
            wifiView.setTakeoffEnabled(AircraftState.getInstance().isAllReady(context));
            List<ErrorEntity> errorEntities = getWifiList(onGround);
            // A null result from getErrors makes the view refresh instead of receiving a list.
            if (errorEntities != null) {
                wifiView.onMediaList(errorEntities, FlightErrorMonitor.statusFlags);
            }else{
                wifiView.onRefresh();
            }
        }


        // ===== UavStatusMsg =====
        if (group == DroneCommand.groupHandshake && code == 8) {
            UavStatusMsg s = (UavStatusMsg) msg;
            wifiView.onErrorText(s.getLoadText());
        }
    }

    //处理返回的entities 业务逻辑
    public List<ErrorEntity> getWifiList(boolean onGround){
        return FlightErrorMonitor.getInstance(context).getErrors(context,onGround);
    }

    /**
     * Lets a caller reset the remembered mode, so the next packet whose mode differs from the
     * reset value calls setFlightMode again.
     */
    public void setLastState(int state){
        lastState = state;
    }
    public void setWifiView(WifiInfoView view){
        wifiView = view;
    }

}
