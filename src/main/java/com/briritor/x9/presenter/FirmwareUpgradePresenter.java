/*
 * Drives a firmware upload to the drone. startUpgrade reads the firmware file, splits it into 8
 * KiB chunks, and announces the file length. Handshake replies with command 9 then steer the
 * transfer by flag. Flag 1 opens a FileTransferSession and sends the current chunk. Flag 2 reports
 * progress and sends the next chunk once the device has received the current one, then sends the
 * final checksum or force command. Flag 3 completes the upload. Worker-thread runnables and the
 * reply handler share chunkIndex, chunks and transfer.
 */
package com.briritor.x9.presenter;

import com.briritor.host.HostLogBack;
import com.briritor.kernel.data.FirmwareFile;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.MessageFormatter;
import com.briritor.kernel.utils.FileHashUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.OtaUpdateMsg;
import com.briritor.x9.connection.FileTransferSession;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FirmwareUpgradePresenter extends BaseUpgradePresenter {
    /**
     * Index of the chunk currently in flight. It is reset by startUpgrade and advanced in the
     * flag-2 handler.
     */
    int chunkIndex=0;
    byte[] fileData;
    List<FirmwareFile> chunks;
    FileTransferSession transfer;
    FirmwareUpgradeManager.ProgressCallback callback;
    UpfirewareDto firmware;
    public FirmwareUpgradePresenter(FirmwareUpgradeManager.ProgressCallback callback){
        register();
        this.callback =  callback;
    }

    @Override
    public void notifyTarget(int msgType, int command, BasePacket msg) {
        super.notifyTarget(msgType, command, msg);
        if(msgType!=DroneCommand.groupHandshake){
            return;
        }
        // Replies are handled only while position is 1, which startUpgrade sets and a successful
        // flag 3 clears.
        if(getPosition()==1&&command ==9){
            final OtaUpdateMsg msg1 = (OtaUpdateMsg) msg;
            if(msg1.getType()==DroneCommand.resultOk){
                if(msg1.getFlag()==1){
                     ThreadUtils.execute(new Runnable() {
                         @Override
                         public void run() {
                             transfer = new FileTransferSession();
                             if(transfer.getClient().connect()){
                                 // Logs the first chunk as hex before sending.
                                 HostLogBack.getInstance().writeLog(MessageFormatter.bytesToHex(chunks.get(0).data));
                                 transfer.getClient().send(chunks.get(chunkIndex).data);
                             }
                         }
                     });
                }
                if(msg1.getFlag()==2){
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            int index=chunkIndex+1;
                            // Example: 4096 acknowledged bytes of a 16384-byte file gives 25. A
                            // value of 100 is shown as 99 until flag 3 confirms.
                            int percent=(int)(msg1.getPkgLen()*100.0/fileData.length);
                            percent=percent==100?99:percent;
                            callback.onProgress(true,percent);
                            // Advances once the acknowledged length reaches the end of the current
                            // chunk. With chunkIndex 0 it needs 8192 bytes, or the whole file
                            // length when the last chunk is short.
                            if(msg1.getPkgLen()>=index *8*1024 ||msg1.getPkgLen()>=fileData.length) {
                                chunkIndex++;
                                if (chunkIndex < chunks.size()) {
                                    transfer.getClient().send(chunks.get(chunkIndex).data);
                                } else {
                                    try {
                                        // With all chunks sent, dispatches command
                                        // (3,9,"force-ota") when forceOta is "1". Otherwise it
                                        // dispatches (3,0) carrying the lowercase MD5 of the file
                                        // on disk.
                                        String md5 = FileHashUtils.getFileMd5(new File(PathUtils.getFirmwarePath(firmware.getSysName()))).toLowerCase();
                                        if("1".equals(firmware.getForceOta())){
                                            dispatch(new CommandBuilder().buildDataCommand(3,9,"force-ota"));
                                        }else {
                                            dispatch(new CommandBuilder().buildDataCommand(3,0,md5));
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                }
                if(msg1.getFlag()==3){
                    callback.onProgress(true,100);
                    // Setting position to -1 makes later replies be ignored.
                    setPosition(-1);
                    dispatch(new CommandBuilder().buildDataCommand(4,7,"ota-sys"));
                }
            }else{
                if(msg1.getFlag()==3){
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On a failed flag 3, waits 10 seconds and then resends the same
                                // final command as the flag-2 path.
                                Thread.sleep(10*1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                if("1".equals(firmware.getForceOta())){
                                    dispatch(new CommandBuilder().buildDataCommand(3,9,"force-ota"));
                                }else {
                                    String md5 = FileHashUtils.getFileMd5(new File(PathUtils.getFirmwarePath(firmware.getSysName()))).toLowerCase();
                                    dispatch(new CommandBuilder().buildDataCommand(3,0,md5));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // Any other non-OK reply reports failure with -1.
                    callback.onProgress(false,-1);
                }
            }
        }
    }

    /**
     * firmware and chunks are set before the start command goes out, since the reply handlers read
     * them. Position 1 is set before dispatch so the first reply is accepted.
     */
    public void startUpgrade(UpfirewareDto firmware){
        this.firmware =  firmware;
        fileData = FirmwareFileReader.readBytes(PathUtils.getFirmwarePath(firmware.getSysName()));
        chunks = FirmwareFileReader.splitChunks(fileData, 8*1024);
        chunkIndex = 0;
        setPosition(1);
        dispatch(new CommandBuilder().buildDataCommand(1, fileData.length,null));
    }
}
