/*
 * Builds ready-to-send command frames for the device. Each build method creates a CommandFrame
 * stamped with this factory's sequence number, sets a protocol message's group, message id,
 * sub-command, operation and payload fields, writes the message into the frame's packet with
 * fillPacket, then calls finalizeFrame so the encoded bytes become the frame's payload. Most
 * commands share group 9 message 50 and differ only by sub-command and operation, and several
 * sub-commands appear in pairs with operation 1 and operation 2. Version and upgrade builders take
 * type and source, which replace the default module id 8 and product id 1 in the header.
 */
package com.briritor.gh2.command;

import com.briritor.gh2.presenter.OrientationCallback;
import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.protocol.command.message.ControlParamsMessage;
import com.briritor.gh2.protocol.command.message.DoubleByteMessage;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.protocol.command.message.ShortPairByteMessage;
import com.briritor.gh2.protocol.command.message.SingleByteMessage;
import com.briritor.gh2.protocol.command.message.TripleShortMessage;
import com.briritor.gh2.command.upgrade.AckCommand;
import com.briritor.gh2.command.upgrade.CodeCommand;
import com.briritor.gh2.command.upgrade.DataTransferCommand;
import com.briritor.gh2.command.upgrade.FirmwareHeaderCommand;
import com.briritor.gh2.command.upgrade.UpgradeStatusCommand;
import com.briritor.gh2.command.upgrade.ValueCommand;
import com.briritor.kernel.connect.BaseResponse;

public class CommandFactory {

    /**
     * Shared by every factory in the process; it holds the sequence the next factory will take,
     * always in the range 0 to 20479.
     */
    public static int sequenceCounter = 0;
    /**
     * Fixed at construction, so every frame built by one factory carries the same sequence number;
     * a fresh factory is needed for each distinct sequence.
     */
    private int sequence;

    // Each factory takes the next sequence number; the counter wraps at 20480.
    public CommandFactory() {
        this.sequence = sequenceCounter++;
        // Example: with the counter at 20479, a new factory takes 20479, the counter becomes 20480
        // and is reset here, so the next factory takes 0.
        if (sequenceCounter == 20480) {
            sequenceCounter = 0;
        }
    }

    /**
     * The sub-command is the mode itself. For modes 3 to 6 the value is truncated to a byte and
     * stored in exactly one course or cabrage field; for example, mode 5 with value 20 sets
     * cabrageY1 to 20. Any other mode still sends sub-command mode, with none of these four fields
     * set here.
     */
    public BaseResponse buildModeSwitch(int mode, int value) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) mode);
        message.setOperation((byte) 2);

        switch (mode) {
            case 3: {
                message.setCourseX1((byte) value);
                break;
            }
            case 4: {
                message.setCourseX2((byte) value);
                break;
            }
            case 5: {
                message.setCabrageY1((byte) value);
                break;
            }
            case 6: {
                message.setCabrageY2((byte) value);
                break;
            }
        }

        // fillPacket has to run before finalizeFrame, because finalizeFrame encodes the packet and
        // stores those bytes as the frame's payload.
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sent as group 8 message 51 with operation 3 and marked high priority; the two bytes are
     * passed to the message unchanged.
     */
    public BaseResponse buildCalibrate(byte value1, byte value2) {
        CommandFrame frame = new CommandFrame(this.sequence);
        frame.setHighPriority(true);
        DoubleByteMessage message = new DoubleByteMessage();
        message.setGroupId(8);
        message.setMsgId(51);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 3);
        message.setFirst(value1);
        message.setSecond(value2);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        // The retry count is set on the frame after the payload is encoded; it is not written into
        // the packet.
        frame.setRetryCount(0);
        return frame;
    }

    /**
     * Sub-command 12 with operation 2 carries the float through setCalibration; buildLevel sends
     * the same sub-command with operation 1 and 0.0.
     */
    public BaseResponse buildZoom(float zoom) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 12);
        message.setOperation((byte) 2);
        message.setCalibration(zoom);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Uses message 51 rather than 50. Each int angle is cast to short, so values outside -32768 to
     * 32767 wrap; for example, 40000 is sent as -25536.
     */
    public BaseResponse buildGimbalLimits(int angle1, int angle2, int angle3, int angle4, byte limit1, byte limit2, boolean clockwise) {
        CommandFrame frame = new CommandFrame(this.sequence);
        ControlParamsMessage message = new ControlParamsMessage();
        message.setGroupId(9);
        message.setMsgId(51);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 2);

        // The direction flag only chooses mode2: -40 when clockwise and -64 otherwise. Both gains
        // are sent as 0, whereas buildGimbalLimitsExt takes mode2 from the caller and sends gains
        // of 125.
        if (clockwise) {
            message.setMode2((byte) -40);
        } else {
            message.setMode2((byte) -64);
        }

        message.setGainA((byte) 0);
        message.setGainB((byte) 0);
        message.setChannelA((short) angle1);
        message.setChannelB((short) angle2);
        message.setChannelC((short) angle3);
        message.setChannelD((short) angle4);
        message.setOffsetA(limit1);
        message.setOffsetB(limit2);

        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 1; the int is truncated to a byte, so 256 is sent as 0 and 300 as 44.
     */
    public BaseResponse buildScenario(int value) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 1);
        message.setOperation((byte) 2);
        message.setScenarios((byte) value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 2, carrying the two follower bytes exactly as given.
     */
    public BaseResponse buildSpeed(byte bit1, byte bit2) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 2);
        message.setOperation((byte) 2);
        message.setFollowerBit1(bit1);
        message.setFollowerBit2(bit2);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 15 with operation 2 writes data2. The same sub-command with operation 1 is used
     * by buildMkeyClickQuery.
     */
    public BaseResponse buildMkeyClickSet(int value) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 15);
        message.setOperation((byte) 2);
        message.setData2((byte) value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 16 with operation 2 writes data1. The same sub-command with operation 1 is used
     * by buildMkeyDblclickQuery.
     */
    public BaseResponse buildMkeyDblclickSet(int value) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 16);
        message.setOperation((byte) 2);
        message.setData1((byte) value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 13 with operation 2 and no payload. Sub-command 13 also appears in
     * buildCalibrationProgressQuery (operation 1) and buildStopRecord (operation 6).
     */
    public BaseResponse buildStartCalibration() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 13);
        message.setOperation((byte) 2);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Same layout and short truncation of angles as buildGimbalLimits, except that mode2 comes
     * straight from the caller and both gains are 125.
     */
    public BaseResponse buildGimbalLimitsExt(int angle1, int angle2, int angle3, int angle4, byte limit1, byte limit2, byte mode) {
        CommandFrame frame = new CommandFrame(this.sequence);
        ControlParamsMessage message = new ControlParamsMessage();
        message.setGroupId(9);
        message.setMsgId(51);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 2);
        message.setMode2(mode);
        message.setGainA((byte) 125);
        message.setGainB((byte) 125);
        message.setChannelA((short) angle1);
        message.setChannelB((short) angle2);
        message.setChannelC((short) angle3);
        message.setChannelD((short) angle4);
        message.setOffsetA(limit1);
        message.setOffsetB(limit2);

        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 9 with operation 2; the two bytes go to rocker setting bits 0 and 1, in that
     * order.
     */
    public BaseResponse buildControlSwitches(byte numericalState, byte aboutState) {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 9);
        message.setOperation((byte) 2);
        message.setRockerSettingBit0(numericalState);
        message.setRockerSettingBit1(aboutState);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Same message 51 layout as the gimbal-limit builders, with mode2 set to 2. Only channels A to
     * C are set here; channel D and both offsets are left as the message was created.
     */
    public BaseResponse buildStatusQuery() {
        CommandFrame frame = new CommandFrame(this.sequence);
        ControlParamsMessage message = new ControlParamsMessage();
        message.setGroupId(9);
        message.setMsgId(51);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 2);
        message.setMode2((byte) 2);
        message.setGainA((byte) 0);
        message.setGainB((byte) 0);
        message.setChannelA((short) 0);
        message.setChannelB((short) 0);
        message.setChannelC((short) 0);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * The sub-command comes from the type: 8 for the vertical ordinal and 7 for the horizontal
     * one. A type that matches neither leaves both the sub-command and the level unset, yet the
     * frame is still filled and returned.
     */
    public BaseResponse buildDirection(int type, byte value) {
        CommandFrame frame = new CommandFrame(this.sequence);
        SingleByteMessage message = new SingleByteMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setOperation((byte) 2);

        if (type == OrientationCallback.Orientation.vertical.ordinal()) {
            message.setSubCommand((byte) 8);
            message.setLevel2(value);
        } else if (type == OrientationCallback.Orientation.horizontal.ordinal()) {
            message.setSubCommand((byte) 7);
            message.setLevel2(value);
        }

        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Group 8 message 48 with operation 3 and no sub-command set; both coordinates are cast to
     * short. The coordinates and the sequence are logged before the frame is built.
     */
    public BaseResponse buildSetTarget(int sx, int sy, byte flag) {
        CommandFrame frame = new CommandFrame(this.sequence);
        AppLogger.getInstance().logCommunication(sx + " " + sy + " " + this.sequence);
        ShortPairByteMessage message = new ShortPairByteMessage();
        message.setGroupId(8);
        message.setMsgId(48);
        message.setOperation((byte) 3);
        message.setFirst((short) sx);
        message.setSecond((short) sy);
        message.setFlag(flag);
        message.fillPacket(frame.getPacket());
        // The frame is marked as needing no response before it is encoded.
        frame.setNeedResponse(false);
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 55, sub-command 1, operation 1, with all three shorts set to zero.
     */
    public BaseResponse buildHomeA() {
        CommandFrame frame = new CommandFrame(this.sequence);
        TripleShortMessage message = new TripleShortMessage();
        message.setGroupId(9);
        message.setMsgId(55);
        message.setSubCommand((byte) 1);
        message.setOperation((byte) 1);
        message.setFirst((short) 0);
        message.setSecond((short) 0);
        message.setThird((short) 0);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sets the same group, message, sub-command 0 and operation 1 as buildStart; only the order of
     * the setter calls differs.
     */
    public BaseResponse buildStop() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setOperation((byte) 1);
        message.setSubCommand((byte) 0);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 51 with operation 1 and every payload field set to zero.
     */
    public BaseResponse buildReboot() {
        CommandFrame frame = new CommandFrame(this.sequence);
        ControlParamsMessage message = new ControlParamsMessage();
        message.setGroupId(9);
        message.setMsgId(51);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 1);
        message.setMode2((byte) 0);
        message.setGainA((byte) 0);
        message.setGainB((byte) 0);
        message.setChannelA((short) 0);
        message.setChannelB((short) 0);
        message.setChannelC((short) 0);
        message.setChannelD((short) 0);
        message.setOffsetA((byte) 0);
        message.setOffsetB((byte) 0);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    public BaseResponse buildStart() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 1);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    public BaseResponse buildMkeyClickQuery() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 15);
        message.setOperation((byte) 1);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    public BaseResponse buildMkeyDblclickQuery() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 16);
        message.setOperation((byte) 1);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 13 with operation 1. Unlike the other methods named as queries here, this frame
     * is marked high priority before it is encoded.
     */
    public BaseResponse buildCalibrationProgressQuery() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 13);
        message.setOperation((byte) 1);
        message.fillPacket(frame.getPacket());
        frame.setHighPriority(true);
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 9 with operation 1. The same sub-command with operation 2 is
     * buildControlSwitches.
     */
    public BaseResponse buildControlSwitchQuery() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 9);
        message.setOperation((byte) 1);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 12 with operation 1 and a calibration of 0.0, the read counterpart of buildZoom.
     */
    public BaseResponse buildLevel() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 12);
        message.setOperation((byte) 1);
        message.setCalibration(0.0f);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Sub-command 13 with operation 6; this is the only builder here that uses operation 6.
     */
    public BaseResponse buildStopRecord() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 13);
        message.setOperation((byte) 6);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Targets module 8 and product 1, the same ids the one-argument constructor uses, with length
     * 3. It gets the 100 timeout and 10 retries set in buildVersionQuery.
     */
    public BaseResponse buildGimbalVersionQuery() {
        return this.buildVersionQuery(8, 1, 3);
    }

    /**
     * Same target as buildGimbalVersionQuery, but with a 500 timeout.
     */
    public BaseResponse buildGimbalVersionQueryLongTimeout() {
        return this.buildVersionQueryLongTimeout(8, 1, 3);
    }

    /**
     * Targets module 8 and product 2 with length 8, using the 100 timeout and 10 retries set in
     * buildVersionQuery.
     */
    public BaseResponse buildHandleVersionQuery() {
        return this.buildVersionQuery(8, 2, 8);
    }

    /**
     * Same frame as buildHandleVersionQuery, with a timeout chosen by the caller.
     */
    public BaseResponse buildHandleVersionQueryWithTimeout(int timeoutMs) {
        return this.buildVersionQueryWithTimeout(8, 2, 8, timeoutMs);
    }

    /**
     * Sub-command 10 with operation 2 and data0 fixed at 90.
     */
    public BaseResponse buildGimbalReset() {
        CommandFrame frame = new CommandFrame(this.sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 10);
        message.setOperation((byte) 2);
        message.setData0((byte) 90);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * The header's module and product ids come from type and source, and the message is 193 with
     * value as its length field. The frame is explicitly low priority, with a 100 timeout and up
     * to 10 retries.
     */
    public BaseResponse buildVersionQuery(int type, int source, int value) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        frame.setHighPriority(false);
        frame.setTimeout(100);
        frame.setRetryCount(10);
        FirmwareHeaderCommand message = new FirmwareHeaderCommand();
        message.setGroupId(9);
        message.setMsgId(193);
        message.setLength(value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Identical to buildVersionQuery except for the 500 timeout.
     */
    public BaseResponse buildVersionQueryLongTimeout(int type, int source, int value) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        frame.setTimeout(500);
        frame.setRetryCount(10);
        frame.setHighPriority(false);
        FirmwareHeaderCommand message = new FirmwareHeaderCommand();
        message.setGroupId(9);
        message.setMsgId(193);
        message.setLength(value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Identical to buildVersionQuery, with the timeout given by the caller.
     */
    public BaseResponse buildVersionQueryWithTimeout(int type, int source, int value, int timeoutMs) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        frame.setTimeout(timeoutMs);
        frame.setRetryCount(10);
        frame.setHighPriority(false);
        FirmwareHeaderCommand message = new FirmwareHeaderCommand();
        message.setGroupId(9);
        message.setMsgId(193);
        message.setLength(value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * The upgrade builders use message ids 199 to 204 in group 9 and put the caller's type and
     * source in the header. Here command fills the length field, and status and result are each
     * truncated to a byte.
     */
    public BaseResponse buildUpgradeStatus(int type, int source, int command, int status, int result) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        UpgradeStatusCommand message = new UpgradeStatusCommand();
        message.setGroupId(9);
        message.setMsgId(199);
        message.setLength(command);
        message.setStatus2((byte) status);
        message.setResult((byte) result);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 201 carries the data array with the given data length, and status goes into the
     * reserved field. The 3000 timeout is set after the packet is filled but before it is encoded.
     */
    public BaseResponse buildUpload(int type, int source, int command, int length, byte[] data, int status) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        DataTransferCommand message = new DataTransferCommand();
        message.setGroupId(9);
        message.setMsgId(201);
        message.setLength(command);
        message.setDataLength(length);
        message.setReserved(status);
        message.setData(data);
        message.fillPacket(frame.getPacket());
        frame.setTimeout(3000);
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 202, with only the length field set, from value.
     */
    public BaseResponse buildUpgradeAck(int type, int source, int value) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        AckCommand message = new AckCommand();
        message.setGroupId(9);
        message.setMsgId(202);
        message.setLength(value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 203; otherwise the same shape as buildUpgradeAck.
     */
    public BaseResponse buildUpgradeValue(int type, int source, int value) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        ValueCommand message = new ValueCommand();
        message.setGroupId(9);
        message.setMsgId(203);
        message.setLength(value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

    /**
     * Message 204; code fills the length field and value is truncated to a byte.
     */
    public BaseResponse buildUpgradeCode(int type, int source, int code, int value) {
        CommandFrame frame = new CommandFrame(this.sequence, type, source);
        CodeCommand message = new CodeCommand();
        message.setGroupId(9);
        message.setMsgId(204);
        message.setLength(code);
        message.setValue((byte) value);
        message.fillPacket(frame.getPacket());
        frame.finalizeFrame();
        return frame;
    }

}
