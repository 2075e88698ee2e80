/*
 * Runs the upgrade protocol for each item of a firmware list in turn. start registers for messages
 * and connection events, opens a transfer for the first item and sends either the version query
 * (C1) or a restart. Each group-9 reply reaches a handler that sends the next command in the
 * sequence C1, CC with value 1, C7, C9 chunks until the transfer completes, CA, CB, then CC with
 * value 2. After that the item is marked released and the next item begins. A failed reply or a
 * send timeout records the error and moves on; a disconnect aborts the run. setCallback must be
 * called before start.
 */
package com.briritor.gh2.upgrade;

import android.content.Context;

import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.command.upgrade.BaseCommand;
import com.briritor.gh2.command.upgrade.CodeCommand;
import com.briritor.gh2.command.upgrade.DataTransferCommand;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.MessageFormatter;
import com.briritor.kernel.data.FirmwareFile;
import com.briritor.kernel.upgrade.FirmwareTransfer;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.upgrade.api.UpgradeCallback;
import com.briritor.kernel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeStateMachine implements BaseFragmentView, BaseView {
    public static boolean running;
    private UpgradeCallback callback;
    private FirmwareTransfer currentTransfer;
    private UpdateItem currentFirmware;
    private List<UpdateItem> firmwareList;
    /**
     * Index into firmwareList of the item being upgraded; only advanceOrFinish increments it.
     */
    private int index;
    /**
     * Decimal forms of 0xC1, 0xC7, 0xC9, 0xCA, 0xCB and 0xCC; the same list gates both reply
     * routing and timeout reporting.
     */
    public int[] allowedCommands;
    /**
     * Each send method sets the state before sending. UNINIT covers both the time before start and
     * the wait after a restart, so handleC7Response, onConnected, onDisconnected and notifyPacket
     * treat it specially.
     */
    private UpgradeStateMachine.UpgradeState state;
    private long startTime;
    private Timer timer;

    public UpgradeStateMachine(List<UpdateItem> u, Context context) {
        this.firmwareList = new ArrayList<>();
        this.state = UpgradeStateMachine.UpgradeState.UNINIT;
        this.allowedCommands = new int[]{193, 199, 201, 202, 203, 204};
        // The empty list above is replaced, so the caller's list is used directly and its items
        // are updated in place; context is not stored.
        this.firmwareList = u;
    }

    private void scheduleTimeout() {
        // After a restart command, if nothing cancels this within 90 seconds, the listeners are
        // removed and onFinished is called from the Timer thread with the status so far.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UpgradeStateMachine.this.stopListening();
                UpgradeStateMachine.this.callback.onFinished(getUpgradeStatus(), UpgradeStateMachine.this.firmwareList);
                String str = "重启超时--->结束升级";
                AppLogger.getInstance().logCommunication(str);
            }
        }, 90000L);
    }

    // only upgrade responses of group 9 are handled here
    private boolean isAllowedCommand(int type, int code) {
        boolean allow = false;
        if (type == 9) {
            int[] codes = this.allowedCommands;
            int length = codes.length;

            // For example, type 9 code 201 matches, while type 9 code 200 and type 8 code 201 do
            // not.
            for (int i = 0; i < length; ++i) {
                int code1 = codes[i];
                if (code == code1) {
                    allow = true;
                    break;
                }
            }
        }

        return allow;
    }

    public void start() {
        // With an empty list, currentFirmware stays null and notifyProgress sends nothing,
        // although both listeners stay registered.
        MessageDispatcher.getInstance().addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        prepareCurrentFirmware();
        this.notifyProgress();
    }

    public void stopListening() {
        MessageDispatcher.getInstance().removeListener(this);
        SessionManager.getInstance().removeSessionListener(this);
    }

    public void advanceOrFinish() {
        // For example, with three items, moving from index 2 to 3 ends the run: the listeners are
        // removed and the callback gets the same list with its per-item results.
        ++this.index;
        if (this.index < this.firmwareList.size()) {
            this.prepareCurrentFirmware();
            this.notifyProgress();
        } else {
            this.stopListening();
            this.callback.onFinished(getUpgradeStatus(), this.firmwareList);
            String str = "校验结果 -- 升级完毕 耗时s=";
            AppLogger.getInstance().logCommunication(str);
        }

    }

    @Override
    public void notifyTarget(int groupId, int msgId, BasePacket basePacket) {
        // Each handler casts the packet to the command class it expects for that id, so decoding
        // must produce the matching types.
        if (this.isAllowedCommand(groupId, msgId)) {
            switch (msgId) {
                case 193:
                    this.handleC1Response(basePacket);
                    break;
                case 199:
                    this.handleC7Response(basePacket);
                    break;
                case 201:
                    this.handleC9Response(basePacket);
                    break;
                case 202:
                    this.handleCaResponse(basePacket);
                    break;
                case 203:
                    this.handleCbResponse(basePacket);
                    break;
                case 204:
                    this.handleCcResponse(basePacket);
            }

        }
    }

    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            // Cleared so that a second call does nothing.
            this.timer = null;
        }

    }

    public void dispose() {
        // Removes the listeners and the timer without calling the callback; UpgradeTask.cancelTask
        // uses it.
        this.stopListening();
        this.cancelTimer();
    }

    // 0: none done, 1: some done, 2: all done
    public int getUpgradeStatus() {
        // For example, 2 of 3 items done gives 1, 3 of 3 gives 2, and an empty list gives 0.
        int sum = 0;

        for (UpdateItem um : this.firmwareList) {
            if (um.isDone()) {
                ++sum;
            }
        }

        if (sum == 0) {
            return 0;
        } else {
            return sum > 0 && sum < this.firmwareList.size() ? 1 : 2;
        }
    }

    @Override
    public void onConnected() {
        // A connect while UNINIT is the device returning after a restart: the timeout is cancelled
        // and the query is resent with a short timeout. Connects in other states are ignored.
        if (this.state == UpgradeStateMachine.UpgradeState.UNINIT) {
            this.cancelTimer();
            String str = "C7 继续重启";
            AppLogger.getInstance().logCommunication(str);
            this.sendC1Delayed();
        }

    }

    @Override
    public void onDisconnected(String reason) {
        // A disconnect in mid-protocol ends the whole run and leaves later items unattempted; a
        // disconnect while UNINIT, as a restart causes, is ignored.
        if (this.state != UpgradeStateMachine.UpgradeState.UNINIT) {
            this.dispose();
            this.callback.onAborted("升级中断-失败", this.firmwareList);
            String str = "升级中断-失败";
            AppLogger.getInstance().logCommunication(str);
        }

    }

    public void prepareCurrentFirmware() {
        // The index must be in range, which advanceOrFinish checks before calling. The transfer is
        // opened with the file path and the device info's CRC, size and checksum.
        if (this.firmwareList.size() > 0) {
            this.currentFirmware = this.firmwareList.get(this.index);
            this.currentTransfer = new FirmwareTransfer();
            this.currentTransfer.open(this.currentFirmware.getFilePath(), this.currentFirmware.getDeviceVersionInfo().getCrc(), this.currentFirmware.getDeviceVersionInfo().getSize(), this.currentFirmware.getDeviceVersionInfo().getChecksum());
        }
    }

    @Override
    public void notifyPacket(int group, int msgId, BaseResponse response) {
        // A send timeout on an upgrade command fails the current item and moves on; while UNINIT
        // it is ignored, leaving recovery to the reconnect or the 90-second timer.
        if (isAllowedCommand(group, msgId) && this.state != UpgradeStateMachine.UpgradeState.UNINIT) {
            reportError("upgrade onSendTimeOut " + group + " " + Integer.toHexString(msgId));
        }
    }

    @Override
    public void onSessionEnd(String warning) {}

    @Override
    public void onSessionStart(String message) {}

    @Override
    public void onStatusChanged() {}

    public void handleC1Response(BasePacket packet) {
        // The C1 reply's content is not inspected; any reply leads to CC with value 1.
        this.sendCc((byte) 1);
        String str = "onC1Response";
        AppLogger.getInstance().logCommunication(str);
    }

    public void handleC7Response(BasePacket basePacket) {
        boolean success = ((BaseCommand) basePacket).getSuccess();
        if (success) {
            // UNINIT here means the device answered after a restart, so the protocol starts again
            // from C1; in C7 the data transfer starts and its start time is noted. Success in any
            // other state sends nothing.
            if (this.state == UpgradeStateMachine.UpgradeState.UNINIT) {
                String str = UpgradeStateMachine.class + " onC7Response UNINIT";
                AppLogger.getInstance().logCommunication(str);
                this.cancelTimer();
                this.sendC1();
            } else if (this.state == UpgradeStateMachine.UpgradeState.C7) {
                String str = UpgradeStateMachine.class + " onC7Response 升级逻辑";
                AppLogger.getInstance().logCommunication(str);
                this.startTime = System.currentTimeMillis();
                this.sendC9();
            }
        } else {
            this.reportError("CC has error code");
        }

    }

    public void handleC9Response(BasePacket basePacket) {
        boolean success = ((DataTransferCommand) basePacket).getSuccess();
        if (success) {
            // The transfer advances before progress is reported, so the sent length includes the
            // confirmed chunk; sendC9 then sends the next chunk or, once the transfer is complete,
            // CA.
            this.currentTransfer.nextBlock();
            this.callback.onProgress(this.currentTransfer.getTotalLength(), this.currentTransfer.getSentLength());
            this.sendC9();
        } else {
            this.reportError("C9 has error code");
        }

    }

    public void handleCaResponse(BasePacket basePacket) {
        String str = "onCaResponse";
        AppLogger.getInstance().logCommunication(str);
        BaseCommand status = (BaseCommand) basePacket;
        boolean success = status.getSuccess();
        // CA success leads to CB, and CB success leads to CC with value 2.
        if (success) {
            str = "onCaResponse" + status.getSuccess();
            AppLogger.getInstance().logCommunication(str);
            this.sendCb();
        } else {
            this.reportError("CA has error code");
        }

    }

    public void handleCbResponse(BasePacket basePacket) {
        String str = "onCbResponse";
        AppLogger.getInstance().logCommunication(str);
        BaseCommand status = (BaseCommand) basePacket;
        boolean success = status.getSuccess();
        if (success) {
            this.sendCc((byte) 2);
        } else {
            this.reportError("CB has error code");
        }

    }

    public void handleCcResponse(BasePacket basePacket) {
        boolean success = false;
        CodeCommand ucm = (CodeCommand) basePacket;
        String str = "onCcResponse";
        AppLogger.getInstance().logCommunication(str);
        success = ucm.getSuccess();
        if (success) {
            // The echoed value picks the step: 1 follows the CC sent after the query and leads to
            // C7, while 2 follows CB and ends the item. Any other value sends nothing further.
            if (ucm.getValue() == 1) {
                this.sendC7();
            } else if (ucm.getValue() == 2) {
                str = UpgradeStateMachine.class + " sendCc  释放链路成功";
                AppLogger.getInstance().logCommunication(str);
                // Marked before advancing, so onFinished sees it.
                this.firmwareList.get(this.index).setReleased(true);
                this.advanceOrFinish();
            }
        } else {
            this.reportError("CC has error code");
        }

    }

    /**
     * Failures are per item: after onError the message is stored on the current item and the run
     * continues with the next one. Cancelling the timer keeps a pending restart timeout from
     * firing during the next item.
     */
    public void reportError(String cause) {
        String str = "升级失败信息";
        LogUtil.error("Jdoe", cause + str);
        this.callback.onError(cause);
        this.cancelTimer();
        this.firmwareList.get(this.index).setErrorMessage(cause);
        this.advanceOrFinish();
    }

    public void sendC1() {
        this.state = UpgradeStateMachine.UpgradeState.C1;
        CommandFactory commandFactory = new CommandFactory();
        // The builders take source id, target id and device type from the current item; the state
        // is set first so the reply is matched to this step.
        BaseResponse response = commandFactory.buildVersionQuery(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType());
        this.sendCommand(response);
    }

    public void sendC1Delayed() {
        this.state = UpgradeStateMachine.UpgradeState.C1;
        CommandFactory commandFactory = new CommandFactory();
        BaseResponse response = commandFactory.buildVersionQuery(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType());
        // The same query as sendC1 but with the timeout set to 50, used when reconnecting after a
        // restart.
        response.setTimeout(50);
        this.sendCommand(response);
    }

    public void sendC7() {
        this.state = UpgradeStateMachine.UpgradeState.C7;
        CommandFactory commandFactory = new CommandFactory();
        BaseResponse response = commandFactory.buildUpgradeStatus(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType(), 0, 1);
        this.sendCommand(response);
    }

    public void sendRestart() {
        this.state = UpgradeStateMachine.UpgradeState.UNINIT;
        CommandFactory commandFactory = new CommandFactory();
        // The same builder as sendC7 but with 90 instead of 0. The state returns to UNINIT so the
        // restart's disconnect is ignored and the next connect or C7 reply resumes at C1.
        BaseResponse response = commandFactory.buildUpgradeStatus(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType(), 90, 1);
        this.sendCommand(response);
        this.scheduleTimeout();
    }

    public void sendC9() {
        this.state = UpgradeStateMachine.UpgradeState.C9;
        if (this.currentTransfer.isComplete()) {
            this.sendCa();
            long endTime = System.currentTimeMillis();
            // Elapsed time since the C7 reply in whole seconds; for example, 125400 ms logs 125.
            long second = (endTime - this.startTime) / 1000L;
            String str = "C9 消耗时间 " + second;
            AppLogger.getInstance().logCommunication(str);
        } else {
            // The chunk index, data and length come from the transfer's current position, which
            // handleC9Response advances with nextBlock.
            FirmwareFile file = this.currentTransfer.getCurrentFile();
            CommandFactory commandFactory = new CommandFactory();
            BaseResponse response = commandFactory.buildUpload(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType(), this.currentTransfer.getChunkIndex(), file.data, file.length);
            this.sendCommand(response);
        }

    }

    public void sendCa() {
        this.state = UpgradeStateMachine.UpgradeState.CA;
        CommandFactory commandFactory = new CommandFactory();
        BaseResponse response = commandFactory.buildUpgradeAck(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType());
        String str = "sendCa " + MessageFormatter.format(response.getBytes());
        AppLogger.getInstance().logCommunication(str);
        this.sendCommand(response);
    }

    public void sendCb() {
        this.state = UpgradeStateMachine.UpgradeState.CB;
        CommandFactory commandFactory = new CommandFactory();
        BaseResponse response = commandFactory.buildUpgradeValue(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType());
        this.sendCommand(response);
    }

    public void sendCc(byte value) {
        this.state = UpgradeStateMachine.UpgradeState.CC;
        CommandFactory commandFactory = new CommandFactory();
        BaseResponse response = commandFactory.buildUpgradeCode(this.currentFirmware.getSourceId(), this.currentFirmware.getTargetId(), this.currentFirmware.getDeviceVersionInfo().getType(), value);
        this.sendCommand(response);
    }

    public void sendCommand(BaseResponse response) {
        SessionManager.getInstance().sendPacket(response);
        MessageFormatter.format(response.getBytes());
    }

    public void notifyProgress() {
        UpdateItem uxm = this.currentFirmware;
        if (uxm == null) {
            return;
        }
        // Restart-required items (device logic version 1 in FirmwareManager) report stage 1 and
        // begin with a restart; the others report 0 and begin with the query. The stage goes to
        // the callback before the first command.
        int device = this.currentFirmware.isRestartRequired() ? 1 : 0;
        this.callback.onStageChanged(device);
        if (device == 0) {
            this.sendC1();

        } else if (device == 1) {
            this.sendRestart();
        }

    }

    public void setCallback(UpgradeCallback callback) {
        this.callback = callback;
    }

    public enum UpgradeState {
        UNINIT,
        IDLE,
        C1,
        CC,
        C7,
        C9,
        CA,
        CB,
        RESTART,
        WAIT_C7_END
    }
}
