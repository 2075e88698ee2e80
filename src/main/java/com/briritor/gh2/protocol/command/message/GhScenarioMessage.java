/*
 * Encodes and decodes a command whose body layout is chosen by cmdId, with both writeBody and
 * readBody switching on it after the inherited header calls. The overridden status, count, mode
 * and level accessors read and write cmdId, commanType, rpt and version. Id 0x00 carries the full
 * nine-byte state, 0x0c a float, 0x0d several values on read, and the other listed ids a single
 * byte. The low three bits of the follower and rocker-setting bytes are mirrored into separate 0/1
 * fields. readBody fills those fields after reading, while writeBody rebuilds the byte from them
 * for ids 0x02 and 0x09 but sends the stored byte for id 0x00.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

@SuppressWarnings("all")
public class GhScenarioMessage extends StatusPacket {
    /**
     * Selects the body layout in both switches, so it must hold the intended id before writeBody
     * runs; readBody switches on whatever it holds once readFrom returns.
     */
    private byte cmdId;
    private byte scenarios;
    private byte follower;
    /**
     *  云台转动，一个字节
     */
    private byte courseX1;
    private byte courseX2;

    private byte cabrageY1;
    private byte cabrageY2;

    private byte vRockerVertical;
    private byte vRockerHorizontal;

    /**
     * Only bits 0-2 are mirrored into the rockerSettingBit fields; higher bits survive only in
     * this byte.
     */
    private byte rockerSetting;
    private byte followerBit0;
    private byte followerBit1;
    private byte followerBit2;
    private byte rockerSettingBit0;
    private byte rockerSettingBit1;
    private byte rockerSettingBit2;

    /**
     * These three fields, with cmdId, back the overridden mode, level and count accessors in place
     * of StatusPacket's own state.
     */
    private byte rpt;
    private byte version;
    private byte commanType;
    private byte data0;
    /**
     * calibration travels only with id 0x0c; calibrationProcess and commandData3 are filled only
     * when reading id 0x0d.
     */
    private float calibration;
    private int calibrationProcess;
    private int commandData3;
    private byte data2;
    private byte data1;

    public byte getCourseX1() {
        return courseX1;
    }

    public byte getCourseX2() {
        return courseX2;
    }

    public byte getFollower() {
        return follower;
    }

    public byte getFollowerBit0() {
        return followerBit0;
    }

    public byte getFollowerBit1() {
        return followerBit1;
    }

    public byte getFollowerBit2() {
        return followerBit2;
    }

    public byte getData2() {
        return data2;
    }

    public byte getData1() {
        return data1;
    }

    public byte getRockerSetting() {
        return rockerSetting;
    }

    public byte getRockerSettingBit0() {
        return rockerSettingBit0;
    }

    public byte getRockerSettingBit1() {
        return rockerSettingBit1;
    }

    public byte getRockerSettingBit2() {
        return rockerSettingBit2;
    }

    public byte getScenarios() {
        return scenarios;
    }

    public byte getVRockerHorizontal() {
        return vRockerHorizontal;
    }

    public byte getVRockerVertical() {
        return vRockerVertical;
    }

    /**
     * Each bit field gets 0 or 1 and bits above 2 are dropped: rockerSetting 0x0D (1101) gives
     * bit0 1, bit1 0, bit2 1, and bit 3 is lost.
     */
    public void splitRockerSettingBits() {
        setRockerSettingBit0((byte) (rockerSetting >> 0 & 0x01));
        setRockerSettingBit1((byte) (rockerSetting >> 1 & 0x01));
        setRockerSettingBit2((byte) (rockerSetting >> 2 & 0x01));
    }

    public void setCabrageY1(byte cabrageY1) {
        this.cabrageY1 = cabrageY1;
    }

    public void setCabrageY2(byte cabrageY2) {
        this.cabrageY2 = cabrageY2;
    }

    public void setCalibration(float calibration) {
        this.calibration = calibration;
    }

    public void setCalibrationProcess(int calibrationProcess) {
        this.calibrationProcess = calibrationProcess;
    }

    public void setCourseX1(byte courseX1) {
        this.courseX1 = courseX1;
    }

    public void setCourseX2(byte courseX2) {
        this.courseX2 = courseX2;
    }

    public void setData0(byte data0) {
        this.data0 = data0;
    }

    public void setFollower(byte follower) {
        this.follower = follower;
    }

    public void setFollowerBit0(byte followerBit0) {
        this.followerBit0 = followerBit0;
    }

    public void setFollowerBit1(byte followerBit1) {
        this.followerBit1 = followerBit1;
    }

    public void setFollowerBit2(byte followerBit2) {
        this.followerBit2 = followerBit2;
    }

    public void setData2(byte data2) {
        this.data2 = data2;
    }

    public void setData1(byte data1) {
        this.data1 = data1;
    }

    public void setRockerSetting(byte rockerSetting) {
        this.rockerSetting = rockerSetting;
    }

    public void setRockerSettingBit0(byte rockerSettingBit0) {
        this.rockerSettingBit0 = rockerSettingBit0;
    }

    public void setRockerSettingBit1(byte rockerSettingBit1) {
        this.rockerSettingBit1 = rockerSettingBit1;
    }

    public void setRockerSettingBit2(byte rockerSettingBit2) {
        this.rockerSettingBit2 = rockerSettingBit2;
    }

    public void setScenarios(byte scenarios) {
        this.scenarios = scenarios;
    }

    public void setVRockerHorizontal(byte vRockerHorizontal) {
        this.vRockerHorizontal = vRockerHorizontal;
    }

    public void setVRockerVertical(byte vRockerVertical) {
        this.vRockerVertical = vRockerVertical;
    }

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        // Ids with no case here (0x07, 0x08, 0x0b, anything above 0x10) add no body bytes after
        // the header.
        switch (cmdId) {
            case 0x00:
                frame.buffer.writeByte(scenarios);
                frame.buffer.writeByte(follower);
                frame.buffer.writeByte(courseX1);
                frame.buffer.writeByte(courseX2);
                frame.buffer.writeByte(cabrageY1);
                frame.buffer.writeByte(cabrageY2);
                frame.buffer.writeByte(vRockerVertical);
                frame.buffer.writeByte(vRockerHorizontal);
                // In this case follower and rockerSetting go out as stored bytes, so changing only
                // their bit fields does not alter what id 0x00 sends.
                frame.buffer.writeByte(rockerSetting);
                break;

            case 0x01:
                frame.buffer.writeByte(scenarios);
                break;

            case 0x02:
                // Only bits 0-2 survive composition, so any higher follower bits are not sent for
                // id 0x02.
                frame.buffer.writeByte(composeFollowerBits());
                break;

            case 0x03:
                frame.buffer.writeByte(courseX1);
                break;

            case 0x04:
                frame.buffer.writeByte(courseX2);
                break;

            case 0x05:
                frame.buffer.writeByte(cabrageY1);
                break;

            case 0x06:
                frame.buffer.writeByte(cabrageY2);
                break;

            case 0x09:
                // Same rule as id 0x02: the byte is rebuilt from the three rocker bit fields
                // rather than taken from rockerSetting.
                frame.buffer.writeByte(composeRockerSettingBits());
                break;

            // Both ids send data0, but readBody reads data0 only for 0x0a and has no case for
            // 0x0e.
            case 0x0a:
            case 0x0e:
                frame.buffer.writeByte(data0);
                break;

            case 0x0c:
                // The only case that writes a float; the read side uses readFloat for the same id,
                // so the two sides stay aligned.
                frame.buffer.writeFloat(calibration);
                break;

            case 0x0d:
                if (commanType == 0x01) {
                }
                break;

            case 0x0f:
                frame.buffer.writeByte(data2);
                break;

            case 0x10:
                frame.buffer.writeByte(data1);
                break;
        }
    }

    /**
     * With these overrides, any code calling getStatus, getCount, getMode or getLevel on this
     * object gets the local fields instead of base-class state.
     */
    @Override
    public byte getStatus() {
        return cmdId;
    }

    @Override
    public byte getCount() {
        return commanType;
    }

    @Override
    public byte getMode() {
        return rpt;
    }

    @Override
    public byte getLevel() {
        return version;
    }

    @Override
    public void setStatus(byte status) {
         this.cmdId = status;
    }

    @Override
    public void setCount(byte count) {
         this.commanType = count;
    }

    @Override
    public void setMode(byte mode) {
         this.rpt = mode;
    }

    @Override
    public void setLevel(byte level) {
         this.version = level;
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        // The header is read first; the switch below then uses cmdId as it stands afterwards.
        readFrom(buffer);
        // Unlisted ids consume no further bytes, leaving any remaining body bytes unread.
        switch (cmdId) {
            case 0x00:
                setScenarios(buffer.readByte());
                setFollower(buffer.readByte());
                setCourseX1(buffer.readByte());
                setCourseX2(buffer.readByte());

                setCabrageY1(buffer.readByte());
                setCabrageY2(buffer.readByte());

                setVRockerVertical(buffer.readByte());
                setVRockerHorizontal(buffer.readByte());
                setRockerSetting(buffer.readByte());

                // Splitting right after reading keeps the bit fields consistent with the raw bytes
                // just decoded.
                splitFollowerBits();
                splitRockerSettingBits();
                break;

            case 0x01:
                setScenarios(buffer.readByte());
                break;

            case 0x02:
                setFollower(buffer.readByte());

                splitFollowerBits();
                break;

            case 0x03:
                setCourseX1(buffer.readByte());
                break;

            case 0x04:
                setCourseX2(buffer.readByte());
                break;

            case 0x05:
                setCabrageY1(buffer.readByte());
                break;

            case 0x06:
                setCabrageY2(buffer.readByte());
                break;

            case 0x09:
                setRockerSetting(buffer.readByte());

                splitRockerSettingBits();
                break;

            case 0x0a:
                data0 = buffer.readByte();
                break;

            case 0x0c:
                setCalibration(buffer.readFloat());
                break;

            case 0x0d:
                // & 0xFF maps the signed byte to 0-255, so a byte of -1 becomes 255. The byte
                // after it is consumed and discarded.
                setCalibrationProcess(buffer.readByte() & 0xFF);
                buffer.readByte();
                // The short is masked to its low eight bits, so 0x1234 is stored as 0x34 (52).
                commandData3 = buffer.readShort() & 0xFF;
                break;

            case 0x0f:
                setData2(buffer.readByte());
                break;

            case 0x10:
                setData1(buffer.readByte());
                break;

        }
    }

    /**
     * Same 0/1 split as splitRockerSettingBits: follower 0x06 gives bit0 0, bit1 1, bit2 1.
     */
    public void splitFollowerBits() {
        setFollowerBit0((byte) (follower >> 0 & 0x01));
        setFollowerBit1((byte) (follower >> 1 & 0x01));
        setFollowerBit2((byte) (follower >> 2 & 0x01));
    }

    /**
     * Inverse of splitFollowerBits for bits 0-2: bits 1, 0, 1 give 0b101 = 5. Each field must hold
     * only 0 or 1, or it would overlap its neighbours' positions.
     */
    public byte composeFollowerBits() {
        return (byte) (followerBit0 | followerBit1 << 1 | followerBit2 << 2);
    }

    @Override
    public String toString() {
        // Includes every field except data1 and data2.
        return "GhScenceMessage{" +
            "cmdId=" + cmdId +
            ", scenarios=" + scenarios +
            ", follower=" + follower +
            ", course_x_1=" + courseX1 +
            ", course_x_2=" + courseX2 +
            ", cabrage_y_1=" + cabrageY1 +
            ", cabrage_y_2=" + cabrageY2 +
            ", vRockerVertical=" + vRockerVertical +
            ", vRockerHorizontal=" + vRockerHorizontal +
            ", rockerSetting=" + rockerSetting +
            ", followerBit0=" + followerBit0 +
            ", followerBit1=" + followerBit1 +
            ", followerBit2=" + followerBit2 +
            ", rockerSettingBit0=" + rockerSettingBit0 +
            ", rockerSettingBit1=" + rockerSettingBit1 +
            ", rockerSettingBit2=" + rockerSettingBit2 +
            ", rpt=" + rpt +
            ", version=" + version +
            ", commanType=" + commanType +
            ", data0=" + data0 +
            ", calibration=" + calibration +
            ", calibrationProcess=" + calibrationProcess +
            ", commandData3=" + commandData3 +
            "}";
    }

    /**
     * Rocker counterpart of composeFollowerBits, with the same 0/1 rule for each field.
     */
    public byte composeRockerSettingBits() {
        return (byte) (rockerSettingBit0 | rockerSettingBit1 << 1 | rockerSettingBit2 << 2);
    }


    public byte getCabrageY1() {
        return cabrageY1;
    }

    public byte getCabrageY2() {
        return cabrageY2;
    }

    public float getCalibration() {
        return calibration;
    }

    public int getCalibrationProcess() {
        return calibrationProcess;
    }

    public int getCommandData3() {
        return commandData3;
    }
}
