/*
 * Turns the incoming byte stream into typed messages. onReceive feeds bytes one at a time into a
 * FrameDecoder and routes each completed frame by group and command id. Some frames go to
 * handleFrame, which first checks them against outstanding requests through the ResultCallback and
 * Lifecycle set by setReceiver and setSender; the rest go to decodeLegacyFrame. Both build a
 * message object for the command, let it parse the frame buffer and hand it to MessageDispatcher.
 * Frames whose group or command matches no case are dropped silently.
 */
package com.briritor.gh2.sdkkernel.connect;

import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.protocol.command.message.ControlParamsMessage;
import com.briritor.gh2.protocol.command.message.FaultCodeResponse;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.protocol.command.message.NibbleDataMessage;
import com.briritor.gh2.protocol.command.message.SingleByteResponse;
import com.briritor.gh2.protocol.command.message.TripleShortMessage;
import com.briritor.gh2.command.upgrade.AckCommand;
import com.briritor.gh2.command.upgrade.CodeCommand;
import com.briritor.gh2.command.upgrade.DataTransferCommand;
import com.briritor.gh2.command.upgrade.FirmwareHeaderCommand;
import com.briritor.gh2.command.upgrade.UpgradeStatusCommand;
import com.briritor.gh2.command.upgrade.ValueCommand;
import com.briritor.kernel.connect.DataReceiver;
import com.briritor.kernel.connect.interfaces.Lifecycle;
import com.briritor.kernel.connect.interfaces.ResultCallback;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;
import com.briritor.kernel.utils.ByteUtils;

public class PacketDispatcher implements DataReceiver {

    private ResultCallback responseListener;
    private Lifecycle writeListener;
    /**
     * Keeps partial frame state between onReceive calls, so a frame split across notifications is
     * still assembled.
     */
    private FrameDecoder parser = new FrameDecoder();
    /**
     * These are the group 9 commands that go through acknowledgement checks; handleFrame has a
     * case for each of these nine.
     */
    private int cmdIds[]={0xC1,0xC7,0xC9,0xCA, 0xCB,0xCC,0x32,0x37,0x33};

    @Override
    public void setSender(Lifecycle writeListener) {
        this.writeListener = writeListener;
    }

    @Override
    public void setReceiver(ResultCallback txResult) {
        this.responseListener = txResult;
    }

    @Override
    public void onReceive(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // Masked to 0..255 so bytes above 0x7F are not passed on as negative ints.
            int b = data[i] & 0xFF;
            Frame packet = parser.decode(b);
            if (packet != null) {
                // For example, group 9 command 0x33 goes to handleFrame, group 9 command 0x34 goes
                // to decodeLegacyFrame, and a frame of any other group goes to decodeLegacyFrame,
                // which ignores it.
                if(isAckCmd(packet.getGroupId(),packet.getCommandId())){
                    handleFrame(packet);
                }else{
                    decodeLegacyFrame(packet);
                }
            }
        }
    }


    /**
     * Linear search; returns false for an empty array.
     */
    public boolean containsCmd(int[] array,int target){
        for (int num:array){
            if(num==target){
                return true;
            }
        }
        return  false;
    }

    /**
     * The first argument receives the group id; only group 9 with a command in cmdIds returns
     * true.
     */
    public boolean isAckCmd(int errorCode,int cmdId){
        if(errorCode==9){
            return containsCmd(cmdIds,cmdId);
        }else{
            return  false;
        }
    }

    /**
     * The first argument receives the group id, as in isAckCmd.
     */
    public void deliver(int errorCode, int cmdId, BasePacket packet) {
        MessageDispatcher.getInstance().notifyTarget(errorCode, cmdId, packet);
    }

    /**
     * Group 9 commands 1, 2 and 0x34 are decoded without any acknowledgement check; other commands
     * are ignored.
     */
    public void decodeLegacyFrame(Frame packet) {
        if (packet.getGroupId() == 9) {
            switch (packet.getCommandId()) {
                case 1:
                    NibbleDataMessage nibbleDataMessage = new NibbleDataMessage();
                    nibbleDataMessage.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), nibbleDataMessage);
                    break;
                case 2:
                    SingleByteResponse singleByteResponse = new SingleByteResponse();
                    singleByteResponse.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), singleByteResponse);
                    break;
                case 0x34:
                    FaultCodeResponse faultCodeResponse = new FaultCodeResponse();
                    faultCodeResponse.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), faultCodeResponse);
                    break;
            }
        }
    }

    public void handleFrame(Frame packet) {
        // The check runs only when both the ack callback and the resend handler are set; if either
        // is missing, every frame is dispatched directly.
        if (responseListener != null && writeListener != null) {
            // The lookup uses the frame's sequence minus one, so a frame with sequence 5 is
            // matched against sequence 4.
            boolean received = responseListener.checkAck(packet.getGroupId(),
                    packet.getCommandId(), packet.getHeader().getSequence() - 1, packet);
            // Sequence 0 would look up -1, so such frames are accepted even without a match.
            if (!received && packet.getHeader().getSequence() == 0) {
                received = true;
            }
            //retry here
            if (!received) {
                // Frames that match no ack are offered to the resend check; if that also fails,
                // the frame is taken as a surplus retransmission, logged and dropped.
                received = writeListener.checkResend(packet.getGroupId(),
                        packet.getCommandId(), packet.getHeader().getSequence() - 1, packet);
            }
            if (!received) {
                AppLogger.getInstance().logCommunication("--writeCallBackLog--重发多余数据不处理---- " + packet.getGroupId()
                        + " cmdId=" + Integer.toHexString(packet.getCommandId()) + " seq=" + (packet.getHeader().getSequence() - 1));
                return;
            }
        }
        // For frames arriving through onReceive, isAckCmd has already ensured group 9; this check
        // matters only for direct callers.
        if (packet.getGroupId() == 9) {
            switch (packet.getCommandId()) {
                case 0xCA:
                    AckCommand ackCommand = new AckCommand();
                    ackCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), ackCommand);
                    break;
                case 0xCB:
                    ValueCommand valueCommand = new ValueCommand();
                    valueCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), valueCommand);
                    break;
                case 0xC1:
                    FirmwareHeaderCommand firmwareHeaderCommand = new FirmwareHeaderCommand();
                    firmwareHeaderCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), firmwareHeaderCommand);
                    break;
                case 0xCC:
                    CodeCommand codeCommand = new CodeCommand();
                    codeCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), codeCommand);
                    break;
                case 0xC9:
                    DataTransferCommand dataTransferCommand = new DataTransferCommand();
                    dataTransferCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), dataTransferCommand);
                    break;
                case 0xC7:
                    UpgradeStatusCommand upgradeStatusCommand = new UpgradeStatusCommand();
                    upgradeStatusCommand.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), upgradeStatusCommand);
                    break;
                case 0x33:
                    ControlParamsMessage controlParamsMessage = new ControlParamsMessage();
                    controlParamsMessage.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), controlParamsMessage);
                    break;
                case 0x37:
                    TripleShortMessage tripleShortMessage = new TripleShortMessage();
                    // Logs the buffer's backing array in hex before parsing.
                    AppLogger.getInstance().logCommunication("Cmd 0x37 : " + ByteUtils.toHex(packet.buffer.buffer.array()));
                    tripleShortMessage.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), tripleShortMessage);
                    break;
                case 0x32:
                    GhScenarioMessage ghScenarioMessage = new GhScenarioMessage();
                    ghScenarioMessage.readBody(packet.buffer);
                    deliver(packet.getGroupId(), packet.getCommandId(), ghScenarioMessage);
                    break;
            }
        }
    }


}
