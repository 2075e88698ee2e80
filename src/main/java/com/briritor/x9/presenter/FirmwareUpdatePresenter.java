/*
 * Presents firmware-update readiness and version data to a settings view. Construction starts a
 * timer that every 200 ms checks the link, connection type, battery and flight-controller
 * temperature, then posts the result through the handler. The view callbacks therefore run on the
 * thread whose looper the handler bound to at construction. requestVersions sends version queries
 * once the handshake is finished, and notifyTarget stores the replies in HostConstants and
 * triggers update checks or version broadcasts. stopPolling ends the timer and unregisters.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.message.FcVersionMsg;
import com.briritor.x9.message.McuVersionMsg;
import com.briritor.x9.message.SysVersionMsg;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.ui.activity.X9UpdatingActivity;
import com.briritor.x9.view.SettingView;

import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdatePresenter extends BasePresenter {
    SettingView view;
    Context context;
    private Timer timer = new Timer();
    /**
     * Bound to the looper of the constructing thread. Message 1 asks the view to check for
     * updates. Message 2 carries a readiness code in arg1: 0 means ready, and any other value is a
     * string resource id naming the blocking reason.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                view.checkFirmwareUpdate();
            }
            if (msg.what == 2) {
                int o = msg.arg1;
                if (o == 0) {
                    view.onUpdateCheck(true, o);
                } else {
                    view.onUpdateCheck(false, o);
                }
            }

            super.handleMessage(msg);
        }
    };

    public FirmwareUpdatePresenter(SettingView view) {
        this.view = view;
        // The view must itself be a Context, otherwise this cast throws ClassCastException.
        context = (Context) view;
        startPolling();
        register();
    }

    /**
     * 检测状态是否能否升级
     */
    private void sendUpdateStatus() {

        // Stays 0 (ready) unless a check below matches. The checks run in order and only the first
        // match is reported, so a non-normal connection hides battery and temperature problems,
        // and a weak battery hides high temperature.
        int status = 0;
        if (HandshakeContext.isHandshakeFinished()) {// 连接是否正常
            if (ConnectionConstants.getConnectType() != ConnectionConstants.TYPE_NORMAL) {// 连接位置是否在天空端
                status = R.string.x9_update_err_insky;
            } else if (FlightErrorMonitor.getInstance(context).isBatteryLitter()) {// 电池电量是否过低
                status = R.string.x9_update_err_lowpower;
            } else if (FlightErrorMonitor.getInstance(context).isBatteryWeak()) {// 电池虚电
                status = R.string.x9_update_err_lowpower;
            } else if (FlightErrorMonitor.getInstance(context).isFlag31()) {// 电池是否不可用
                status = R.string.x9_update_err_lowpower;

            } else if (FlightErrorMonitor.getInstance(context).isPlaneTempHighI()) {// 飞控是否高温
                status = R.string.x9_update_err_fc_high_temperature;
            } else if (FlightErrorMonitor.getInstance(context).isPlaneTempHigh()) {
                status = R.string.x9_update_err_fc_high_temperature;
            }
        } else {
            status = R.string.x9_update_err_connect;
        }
        Message message = new Message();
        message.what = 2;
        message.arg1 = status;
        handler.sendMessage(message);
    }

    public void requestVersions() {
        if (!HandshakeContext.isHandshakeFinished()) {
            return;
        }
        dispatch(new CommandBuilder().buildDataCommand(5, 0, null));

        // The stored local firmware list is cleared before the three version requests, so only
        // entries rebuilt from their replies in notifyTarget remain.
        HostConstants.clearLocalFwEntitys();
        dispatch(new CommandBuilder().buildVersionRequest());
        dispatch(new CommandBuilder().buildMcuVersionRequest());
        dispatch(new CommandBuilder().buildFcVersionRequest());
    }

    public void startPolling() {
        // A new Timer is needed after stopPolling, because a cancelled java.util.Timer rejects new
        // tasks with IllegalStateException.
        if (timer == null)
            timer = new Timer();
        // With zero delay and a 200 ms period, the first check runs at once on the timer thread
        // and then about five times per second.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                sendUpdateStatus();
            }
        }, 0, 200);
    }

    public boolean isNotInSky() {
        // This is the same test that sendUpdateStatus maps to x9_update_err_insky.
        return ConnectionConstants.getConnectType() != ConnectionConstants.TYPE_NORMAL;
    }

    public void stopPolling() {
        if (timer != null) {
            // purge and cancel drop any queued task, and nulling the field lets startPolling build
            // a fresh timer.
            timer.purge();
            timer.cancel();
            timer = null;
        }

        unregister();
    }

    @Override
    public void notifyTarget(int dataType, int cmdId, BasePacket packet) {
        super.notifyTarget(dataType, cmdId, packet);
        if (dataType == DroneCommand.groupControl) {// 控制应答

            if (cmdId == 0x10) {// 触发升级检查
                // Triggers when the stored flag is 2 or the repository asks for a check. Writing 1
                // keeps a later 0x10 reply from triggering again, unless needsUpdateCheck still
                // returns true.
                if (AppPreferences.getInstance().getInt("sp_key_update_check") == 2 || FirmwareRepository.needsUpdateCheck()) {
                    AppPreferences.getInstance().putInt("sp_key_update_check", 1);
                    handler.sendEmptyMessage(1);
                }
            }

            // This uses the same command id as the check above, so both blocks run for one packet.
            // Version data is stored only while no update is in progress.
            if (cmdId == 0x10) {// mcu版本
                if (!X9UpdatingActivity.isUpdating) {
                    McuVersionMsg msg = (McuVersionMsg) packet;
                    // The version string is kept along with the numeric code FirmwareRepository
                    // derives from it.
                    LocalFwEntity local = new LocalFwEntity(13, 0, FirmwareRepository.getVersionCode(msg.getMcuVersion()),msg.getMcuVersion());
                    HostConstants.saveLocalFirmware(local);
                    HostConstants.setMcuVersion(msg.getMcuVersion());
                }
            }


            // The flight-controller version is always recorded, but the local broadcast telling
            // listeners to refresh version details is held back during an update.
            if (cmdId == 0x13) {// 飞控版本
                FcVersionMsg msg = (FcVersionMsg) packet;
                HostConstants.setFcVersion(msg.getFcVersion());
                if (!X9UpdatingActivity.isUpdating) {
                    Intent intent = new Intent(PreferenceKeys.updateDetailVersionAction);
                    intent.putExtra(PreferenceKeys.updateDetailFlags, true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        if (dataType == DroneCommand.groupHandshake) {
            if (cmdId == 0x12) {// 系统版本
                SysVersionMsg sysVersionMsg = (SysVersionMsg) packet;
                // The system version is saved both as a firmware entry and as the plain version
                // string, whatever the update state.
                LocalFwEntity localFwEntity = new LocalFwEntity(0, 4,FirmwareRepository.getVersionCode(sysVersionMsg.getSysVersion()), sysVersionMsg.getSysVersion());
                HostConstants.saveLocalFirmware(localFwEntity);
                HostConstants.setSysVersion(sysVersionMsg.getSysVersion());
            }
        }
    }
}
