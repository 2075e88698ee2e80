/*
 * Runs the device side of a key exchange over the handshake command group. startHandshake sends
 * the first 128-byte piece of the local signed public key. Each pubType reply from the drone
 * brings one piece of its key and releases the next local piece, until the last reply completes
 * the drone's key, which is then verified. A verified key leads to an aesType request whose reply
 * is decrypted into the session AES key, then a finishType exchange notifies the session and
 * subscribes to messages. Progress is published through the shared
 * HandshakeContext.handshakeState.
 */
package com.briritor.x9.sdkkernel.hand;

import android.content.Context;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.LogHub;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.CameraDataMsg;

import java.nio.ByteBuffer;

public class HandProcess implements Device {
    /**
     * Collects the drone's key blob: a 512-byte key, a 2-byte length, a 512-byte signature and a
     * 2-byte length, 1028 bytes in all. put throws BufferOverflowException if more than that
     * arrives.
     */
    private ByteBuffer pubKeyBuffer = ByteBuffer.allocate(1028);
    private boolean handOkay = false;
    private boolean uavKeyVerified = false;
    /**
     * Index of the last accepted piece. Starting at -1 means the first piece is not taken as a
     * repeat unless its index is -1.
     */
    private byte curKeyIndex = -1;
    private byte[] uavPubKey;
    private int uavKey_len;
    private RsaEncrypt encryptData;
    private Context context;

    public HandProcess(RsaEncrypt encryptData) {
        // Resets the shared state, so a new instance starts the exchange at IDLE.
        HandshakeContext.handshakeState = HandshakeState.IDLE;
        this.encryptData = encryptData;
        pubKeyBuffer.clear();
    }

    private void sendCmd(BaseResponse packet) {
        SessionManager.getInstance().sendPacket(packet);
    }

    private void sendHankCmd(byte[] data, int index, int type) {
        BaseResponse packet = new CommandBuilder(this).buildTransferPacket(data, (byte) index, (byte) type);
        sendCmd(packet);
    }

    public boolean isHandOkay() {
        return handOkay;
    }

    public void lastPubKeyData(CameraDataMsg info) {
        // Only the first 4 bytes of the final piece are used; after eight full 128-byte pieces
        // (1024 bytes) they complete the 1028-byte blob.
        pubKeyBuffer.put(info.getData(), 0, 4);
        byte[] data = pubKeyBuffer.array();
        uavPubKey = new byte[512];
        System.arraycopy(data, 0, uavPubKey, 0, 512);

        byte[] pubKeyLenBytes = new byte[2];
        System.arraycopy(data, 512, pubKeyLenBytes, 0, 2);

        byte[] sign_key = new byte[512];
        System.arraycopy(data, 514, sign_key, 0, 512);

        byte[] signLenBytes = new byte[2];
        System.arraycopy(data, 1026, signLenBytes, 0, 2);

        // Lengths are little-endian: bytes {0x0E, 0x01} give 0x010E = 270.
        int pubKey_len = ((pubKeyLenBytes[1] & 0xff) << 8) | (pubKeyLenBytes[0] & 0xff);
        int signKey_len = ((signLenBytes[1] & 0xff) << 8) | (signLenBytes[0] & 0xff);

        uavKey_len = pubKey_len;
        uavKeyVerified = false;
        // If the check fails, nothing is sent and uavKeyVerified stays false, so later aesType
        // replies are ignored.
        if (encryptData.rsaVerify(uavPubKey, pubKey_len, sign_key, signKey_len)) {
            uavKeyVerified = true;
            encryptData.resetPosition();
            sendHankCmd(new byte[128], encryptData.getPosition(), RsaEncrypt.aesType);
        }
    }

    public boolean onHandDataCallBack(CameraDataMsg info) {
        byte i = info.getStep();
        switch (i) {
            case RsaEncrypt.pubType:
                //公钥传送
                HandshakeContext.handshakeState = HandshakeState.PUBTYPE;
                // The position moves on before the checks, so it counts the pubType replies
                // received; isLastIndexKeyData turns true once it equals the number of local
                // pieces.
                encryptData.incPosition();
                LogHub.getInstance().logApp("handshake aesType" + encryptData.getPosition());
                // A repeated piece index stops the transport and ends processing of this packet.
                if (curKeyIndex == info.getPieceIndex()) {
                    SessionManager.getInstance().stopTransport();
                    return false;
                } else if (!encryptData.isLastIndexKeyData()) {
                    curKeyIndex = info.getPieceIndex();
                    pubKeyBuffer.put(info.getData());
                    sendHankCmd(encryptData.getSendData(), encryptData.getPosition(), RsaEncrypt.pubType);
                } else {
                    curKeyIndex = info.getPieceIndex();
                    lastPubKeyData(info);//无人机公钥数据
                    // Cleared so that a later exchange starts with an empty buffer.
                    pubKeyBuffer.clear();
                }
                break;
            case RsaEncrypt.aesType:
                //AES KEY
                if (!uavKeyVerified) {
                    break;
                }
                HandshakeContext.handshakeState = HandshakeState.AESTYPE;
                LogHub.getInstance().logApp("handshake aesType");
                byte[] key_data = info.getData();
                short len = info.getDataLength();
                // Stores the decrypted key in RsaEncrypt's static fields, which aesEncrypt and
                // aesDecrypt use for later traffic.
                encryptData.rsaDecrypt(key_data, len);
                setHandOkay(true);
                encryptData.resetPosition();
                sendHankCmd(new byte[128], encryptData.getPosition(), RsaEncrypt.finishType);
                break;
            case RsaEncrypt.finishType:
                //握手完成
                if (!handOkay) {
                    break;
                }
                HandshakeContext.handshakeState = HandshakeState.FINISHTYPE;
                // Tells the session layer the link is up (state 1), then subscribes with value 16
                // and requests a random key.
                SessionManager.getInstance().notifyState(1);
                LogHub.getInstance().logApp("handshake finishType");
                subscribeMsg((byte) 16);
                sendCmd(new CommandBuilder(this).buildRandomKeyCommand());
                break;
            default:
                break;
        }
        // Always returns false, success included.
        return false;
    }

    @Override
    public void onPersonalDataCallBack(int dataType, int cmdId, BasePacket packet) {
        if (DroneCommand.groupHandshake == dataType) {
            if (cmdId == 0x0b) {
                onHandDataCallBack((CameraDataMsg) packet);
            } else if (cmdId == 0x6) {
                HandshakeContext.inProgress = true;
            }
        }
    }

    @Override
    public void onPersonalSendTimeOut(int groupType, int commandId, BaseResponse msg) {

    }

    public void setHandOkay(boolean handOkay) {
        this.handOkay = handOkay;
    }

    public void startHandshake() {
        // RsaEncrypt.initData must have run first; without key data nothing is sent and the
        // exchange never starts.
        if (encryptData.hasKeyData()) {
            sendHankCmd(encryptData.getSendData(), encryptData.getPosition(), RsaEncrypt.pubType);
        }
    }

    public void subscribeMsg(byte value) {
        sendCmd(new CommandBuilder(this).buildSwitchCommand(value));
    }
}
