/*
 * Uploads MCU firmware and follows it through to a version check, reporting 0-50 for the file
 * transfer and 50-100 for flashing. startUpgrade reads the file, splits it into 8192-byte packets
 * and announces the length. Handshake-group replies with id 9 then drive the transfer by their
 * flag: 1 opens a FileTransferSession and sends the first packet, 2 acknowledges received bytes
 * and triggers the next packet or the MD5, and 3 ends the transfer. Control-group replies then
 * carry flashing progress (id 15) and the running version (id 16).
 */
package com.briritor.x9.presenter;

import android.util.Log;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.data.FirmwareFile;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.FileHashUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.FcUpdateMcuMsg;
import com.briritor.x9.message.McuVersionMsg;
import com.briritor.x9.message.OtaUpdateMsg;
import com.briritor.x9.connection.FileTransferSession;
import com.briritor.x9.firmware.FirmwareRepository;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class McuOtaPresenter extends BaseUpgradePresenter {
    /**
     * Index of the last packet sent; it advances only when an acknowledgement covers that packet.
     */
    int packetIndex = 0;

    UpfirewareDto firmware;
    byte[] fileBytes;
    List<FirmwareFile> packets;
    FileTransferSession transferSession;

    FirmwareUpgradeManager.ProgressCallback callback;

    public McuOtaPresenter(FirmwareUpgradeManager.ProgressCallback callback) {
        register();
        this.callback = callback;
    }

    @Override
    public void notifyTarget(int groupId, int id, BasePacket response) {
        super.notifyTarget(groupId, id, response);

        // Handshake replies count only while position is 0: startUpgrade sets it, and flag 3 sets
        // -1 so later handshake traffic is ignored.
        if (groupId == DroneCommand.groupHandshake && getPosition() == 0) {
            if (id == 9) {
                final OtaUpdateMsg x9OtaUpdate = (OtaUpdateMsg) response;
                LogUtil.log("moweiru", " mcu x9OtaUpdate:" + x9OtaUpdate.toString() + ";cfg_val:" + x9OtaUpdate.getType() + ";groupId:" + x9OtaUpdate.getGroupId()
                        + "msgId:" + x9OtaUpdate.getCommandId() + ";flag:" + x9OtaUpdate.getFlag());
                if (x9OtaUpdate.getType() == DroneCommand.resultOk) {
                    if (x9OtaUpdate.getFlag() == 1) {
                        // Runs on a worker thread; the session created here is reused by the
                        // flag-2 branch, which relies on this one having run first.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                transferSession = new FileTransferSession();

                                if (transferSession.getClient().connect()) {
                                    transferSession.getClient().send(packets.get(0).data);
                                }
                            }
                        });
                    }
                    if (x9OtaUpdate.getFlag() == 2) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // getPkgLen is the byte count received so far. For a 20000-byte
                                // file (packets 8192, 8192, 3616), cur 8192 sends packet 1 and cur
                                // 16384 sends packet 2. Then cur 20000 reaches fileBytes.length
                                // and moves packetIndex to 3, equal to the packet count, so the
                                // MD5 goes out instead. A partial count such as 4000 only reports
                                // progress.
                                int old = packetIndex + 1;
                                int cur = x9OtaUpdate.getPkgLen();
                                // Transfer fills half of this firmware's range: 8192 of 20000
                                // bytes gives 8192*50/20000 = 20 with integer division.
                                callback.onProgress(true, cur * 50 / fileBytes.length);
                                if (cur >= old * 8192 || cur >= fileBytes.length) {
                                    packetIndex += 1;
                                } else {
                                    return;
                                }
                                if (packetIndex < packets.size()) {
                                    transferSession.getClient().send(packets.get(packetIndex).data);
                                } else {
                                    try {
                                        // The MD5 of the file on disk is lower-cased and sent as
                                        // data command 3; on IOException it is only logged and no
                                        // progress is reported.
                                        String md5 = FileHashUtils.getFileMd5(new File(PathUtils.getFirmwarePath(firmware.getSysName())));
                                        md5 = md5.toLowerCase();
                                        LogUtil.log("moweiru", "md5:" + md5);
                                        dispatch(new CommandBuilder().buildDataCommand(3, 0, md5));
                                    } catch (IOException e) {
                                        LogUtil.log("moweiru", e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    if (x9OtaUpdate.getFlag() == 3) {
                        setPosition(-1);
                        LogUtil.log("moweiru", "OTA_END_TRANS ota-mcu");
                        dispatch(new CommandBuilder().buildDataCommand(4, 0, "ota-mcu"));
                    }
                } else {
                    callback.onProgress(false, -1);
                    LogUtil.log("moweiru", "flag:" + x9OtaUpdate.getFlag() + ";errCode:" + x9OtaUpdate.getType());
                }
            }
        }

        if (groupId == DroneCommand.groupControl) {
            if (id == 15) {
                FcUpdateMcuMsg msg = (FcUpdateMcuMsg) response;
                byte process = msg.getProgress();
                if (process != 100) {
                    // Flashing maps onto 50-99: a device value of 40 becomes 40/2+50 = 70. At 100
                    // the version is requested instead, so success waits for the check.
                    callback.onProgress(true, msg.getProgress() / 2 + 50);
                } else {
                    dispatch(new CommandBuilder().buildMcuVersionRequest(20));
                }
                Log.i("istep", "mcu process " + process);
            }
            if (id == 16) {
                McuVersionMsg msg = (McuVersionMsg) response;
                int local_version = FirmwareRepository.getLocalMcuVersion();
                int mcu_version = FirmwareRepository.parseVersion(msg.getMcuVersion());
                // Success requires the device's parsed version to equal the local one; that
                // version is then kept for getMcuVersion, otherwise -1 reports failure.
                if (mcu_version == local_version) {
                    callback.onProgress(true, 100);
                    mcuVersion = msg.getMcuVersion();
                } else
                    callback.onProgress(false, -1);
                Log.i("istep", "mcu process " + local_version + " " + mcu_version + " " + msg.toString());
            }
        }
    }

    private String mcuVersion = null;

    /**
     * Null until a version check succeeds.
     */
    public String getMcuVersion() {
        return mcuVersion;
    }

    @Override
    public void notifyPacket(int groupId, int msgId, BaseResponse response) {
        // This notification for the version request (control group, id 16) is reported as failure,
        // so a missing version reply still ends the MCU step.
        if (groupId == DroneCommand.groupControl && msgId == 16) {
            callback.onProgress(false, -1);
            Log.i("istep", "mcu verison onSendTimeOut ");
        }
    }

    /**
     * Resets packetIndex and sets position 0 before command 1 announces the file length, so the
     * first handshake reply finds the packets ready.
     */
    public void startUpgrade(UpfirewareDto firmware) {
        packetIndex = 0;
        this.firmware = firmware;
        fileBytes = FirmwareFileReader.readFile(PathUtils.getFirmwarePath(firmware.getSysName()));
        packets = FirmwareFileReader.splitPackets(fileBytes, 8192);
        setPosition(0);
        dispatch(new CommandBuilder().buildDataCommand(1, fileBytes.length, null));
    }
}
