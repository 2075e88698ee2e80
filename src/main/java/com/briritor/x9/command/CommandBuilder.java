/*
 * Builds outgoing commands for a connected device. Each builder method creates a DroneCommand
 * stamped with this builder's source id and sequence number and adjusts the command's frame
 * header. It then lays out a plaintext payload that starts with a group byte and a subtype byte,
 * encrypts it with RsaEncrypt.aesEncrypt, and stores the ciphertext, the frame and the result of
 * frame.encode() on the command. Static state is shared by every builder: the sequence counter,
 * plus heightLimit and sensitivity, which each later config frame reads. Every method that
 * encrypts returns null when aesEncrypt returns null, while buildTransferPacket stores its payload
 * without encrypting it.
 */
package com.briritor.x9.command;

import android.text.TextUtils;

import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.MessageFormatter;
import com.briritor.kernel.utils.ByteUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.RandomBytes;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.message.DeviceInfoMsg;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import java.nio.ByteBuffer;

public class CommandBuilder{
    /**
     * Set once in init() from the shared counter and never advanced, so every command this builder
     * produces carries the same sequence number; a new number needs a new builder.
     */
    private int sequenceNo;
    /**
     * Stays null when the no-argument constructor is used; only some builders pass it to
     * setDevice, so commands from the others carry no device from this builder.
     */
    private Device listener;
    /**
     * Static and shared by all instances, so each construction anywhere in the process advances
     * the same counter.
     */
    private static int sequenceCounter;
    private RsaEncrypt cipher;
    /**
     * Copied from HandshakeContext.versionTail when the builder is constructed and passed into
     * every DroneCommand this builder creates.
     */
    private byte sourceId;
    /**
     * Static and read at build time into the low byte of the seventh config value, so a change
     * affects config frames from every builder, including ones already constructed.
     */
    public static short heightLimit = 0x03;
    /**
     * Static and written unchanged as the eighth config value of every later config frame.
     */
    public static short sensitivity = 0x02;

    /**
     * With this constructor listener is null, so builders that call setDevice hand null to the
     * command.
     */
    public CommandBuilder() {
        this.sequenceNo = 0;
        init();
    }

    public CommandBuilder(Device listener) {
        this.sequenceNo = 0;
        this.listener = listener;
        init();
    }

    private void init() {
        // Takes the next shared sequence number; the counter wraps at 0x5000
        this.sequenceNo = sequenceCounter++;
        // The post-increment hands out the old value first, so the builder that takes 0x4FFF
        // leaves the counter at 0x5000 and it resets here; numbers then run 0 to 0x4FFF and
        // repeat.
        if (CommandBuilder.sequenceCounter == 0x5000) {
            CommandBuilder.sequenceCounter = 0;
        }
        // HandshakeContext values are read only here, so a builder made before they are filled
        // keeps whatever values were present at construction.
        this.sourceId = HandshakeContext.versionTail;
        this.cipher = HandshakeContext.rsaEncrypt;
    }

    /**
     * This changes the height limit for every config frame built afterwards by any builder.
     */
    public static void setHeightLimit(short m) {
        CommandBuilder.heightLimit = m;
    }

    /**
     * Static, like setHeightLimit: affects the eighth value of every config frame built afterwards
     * by any builder.
     */
    public static void setSensitivity(short v) {
        CommandBuilder.sensitivity = v;
    }

    /**
     * Payload is group, subtype 20, two zero bytes, the index as two little-endian bytes and two
     * zero bytes. For example, index 0x1234 gives bytes 0x34 then 0x12, and index 70000 (0x11170)
     * gives 0x70 then 0x11, with bits above 16 dropped.
     */
    public DroneCommand buildIndexedCommand(final int index) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupControl, 20, 0, 0, (byte)(index & 0xFF), (byte)(index >> 8 & 0xFF), 0, 0 };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(DroneCommand.groupControl);
        command.setSubType(20);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }
    /**
     * The cast keeps only the low 8 bits of calibration, so 0x1FF is sent as 0xFF; the payload is
     * group, subtype 12, zero, value.
     */
    public DroneCommand buildCalibrationCommand(final int calibration) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupControl, 12, 0, (byte)calibration };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(DroneCommand.groupControl);
        command.setSubType(12);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * Delegates to buildQuery, so the command also gets buildQuery's 5000 ms timeout.
     */
    public DroneCommand requestStartRecord() {
        return this.buildQuery(DroneCommand.subTypeX);
    }

    public DroneCommand requestStopRecord() {
        return this.buildQuery(DroneCommand.subTypeY);
    }

    /**
     * Sets module id 0 and, unlike most builders, no header subtype. The payload is handshake
     * group, the given type, zero, a fixed -15 and zero. The command records no plaintext copy.
     */
    public DroneCommand buildSwitchCommand(final byte type) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setVersion((byte)1);
        frame.getHeader().setModuleId((byte) 0);
        final byte[] plain = new byte[] { DroneCommand.groupHandshake, type, 0, -15, 0 };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setSubType(type);
        command.setGroup(DroneCommand.groupHandshake);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setDevice(this.listener);
        return command;
    }

    /**
     * Group and subtype are read back from the payload rather than set from constants; no device
     * is attached to this command.
     */
    public DroneCommand buildFlightActionCommand(final byte action) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupControl, 8, 0, action };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setEncryptedPayload(cipher);
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * A 10-byte data-group payload whose first five bytes come from DroneCommand constants and
     * whose last five are zero.
     */
    public DroneCommand buildTakePhotoCommand() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupData, DroneCommand.typeA, DroneCommand.typeG, 0, DroneCommand.typeF, 0, 0, 0, 0, 0 };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * getBytes() uses the platform default charset, and the name is copied with no length byte or
     * terminator, so the payload length follows the encoded length: "abc" gives 3 + 3 = 6 bytes. A
     * null name throws NullPointerException.
     */
    public DroneCommand buildNameCommand(final String name) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] nameBytes = name.getBytes();
        final byte[] plain = new byte[3 + nameBytes.length];
        plain[0] = DroneCommand.groupData;
        plain[1] = DroneCommand.typeE;
        plain[2] = 0;
        System.arraycopy(nameBytes, 0, plain, 3, nameBytes.length);
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(DroneCommand.groupData);
        command.setSubType(DroneCommand.typeE);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * The only builder here with a 1000 ms timeout; its payload is handshake group, subtype 12,
     * zero, 1.
     */
    public DroneCommand buildEraseCardCommand() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupHandshake, 12, 0, 1 };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setTimeout(1000);
        command.setGroup(DroneCommand.groupHandshake);
        command.setSubType(12);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * Sets index 0 and no device; the direction byte goes in unchanged after group, subtype 9 and
     * zero.
     */
    public DroneCommand buildFlipCommand(final byte direction) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[] { DroneCommand.groupControl, 9, 0, direction };
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setIndex(0);
        return command;
    }

    /**
     * nr, fr, x, a and b fill the first five of eight 16-bit slots in that order; slot 5 is always
     * zero, slot 6 packs the flags and height limit, and slot 7 is the sensitivity.
     */
    public DroneCommand buildConfigFrame(final short nr, final short fr, final short x, final short a, final short b) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        frame.getHeader().setModuleId((byte) 0);
        final short[] configs = new short[8];
        configs[0] = nr;
        configs[1] = fr;
        configs[2] = x;
        configs[3] = a;
        configs[4] = b;
        configs[5] = 0;
        // High byte of the seventh value carries the flags, low byte the height limit
        int flags = 0;
        // headlessRequested is only read here, never cleared, so every config frame built while it
        // is set carries flag bit 0x1.
        if (DroneCommand.headlessRequested) {
            flags = 1;
        }
        // hitPending is cleared as soon as it is read, so only the first config frame built
        // after it is set carries flag bit 0x2. Later frames carry it only if the flag is set
        // again.
        if (DroneCommand.hitPending) {
            flags |= 0x2;
            DroneCommand.hitPending = false;
        }
        // The seventh value packs the height limit into the low byte and the flags into the high
        // byte. For example, with height limit 0x03, headlessRequested set and hitPending set,
        // flags is 3 and the value is 0x0303. A height limit wider than 8 bits would overlap
        // the flag bits.
        configs[6] = (short)(CommandBuilder.heightLimit | flags << 8);
        configs[7] = CommandBuilder.sensitivity;
        // 19 bytes is the 3-byte header (group, subtype 1, zero) plus 8 values at 2 bytes each;
        // the loop fills it exactly.
        final ByteBuffer buffer = ByteBuffer.allocate(19);
        buffer.put(DroneCommand.groupControl);
        buffer.put((byte)1);
        buffer.put((byte)0);
        for (int i = 0; i < 8; ++i) {
            final byte[] bytes = ByteUtils.shortToBytes(configs[i]);
            // Each value is written in the byte order ByteUtils.shortToBytes returns, first
            // element first.
            buffer.put(bytes[0]);
            buffer.put(bytes[1]);
        }
        final byte[] cipher = RsaEncrypt.aesEncrypt(buffer.array());
        if (cipher == null) {
            return null;
        }
        // Absolute get(index) reads do not move the buffer position, so group and subtype come
        // back as the first two bytes written.
        command.setGroup(buffer.get(0));
        command.setSubType(buffer.get(1));
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        // One of only two builders that mark a response as expected, and the only one that also
        // stamps the build time on the command.
        command.setResponseExpected(true);
        command.setEncoded(frame.encode());
        command.setTimestamp(System.currentTimeMillis());
        command.setIndex(0);
        return command;
    }

    /**
     * Only the first 3 bytes of the 75-byte buffer are filled, so the remaining 72 are zeros; all
     * 75 bytes are encrypted and recorded as the plaintext.
     */
    public DroneCommand buildCameraStatusQuery() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final ByteBuffer buffer = ByteBuffer.allocate(75);
        final byte[] plain = { DroneCommand.groupData, DroneCommand.typeD, DroneCommand.typeG };
        buffer.put(plain);
        final byte[] cipher = RsaEncrypt.aesEncrypt(buffer.array());
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(buffer.array());
        return command;
    }

    /**
     * An 84-byte payload with only group, subtype 19 and a zero set, the rest zeros; no device is
     * attached.
     */
    public DroneCommand buildFcVersionRequest() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[84];
        plain[0] = DroneCommand.groupControl;
        plain[1] = 19;
        plain[2] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * The same 84-byte zero-filled layout as the FC request but with subtype 16, and the listener
     * is attached as the device.
     */
    public DroneCommand buildMcuVersionRequest() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[84];
        plain[0] = DroneCommand.groupControl;
        plain[1] = 16;
        plain[2] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * This is the same payload as buildMcuVersionRequest(), but it also records the caller's index
     * and sets no device.
     */
    public DroneCommand buildMcuVersionRequest(final int index) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[84];
        plain[0] = DroneCommand.groupControl;
        plain[1] = 16;
        plain[2] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setIndex(index);
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * Builds a 64-byte payload: 4 header bytes, a 40-byte ssid slot and a 20-byte password slot.
     * The fourth byte selects the mode: modify gives 2, MODIFY2_4 gives 1, getInfo gives 0 and
     * SETFREQUENCY gives 3. The device is attached before the frame is set up.
     */
    public DroneCommand buildModifyRequest(final ModifyType type, final String ssid, final String pwd) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        command.setDevice(this.listener);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[4];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 7;
        plain[2] = 0;
        if (type == ModifyType.modify) {
            plain[3] = 2;
            // Overwrites the static request timestamp in DeviceInfoMsg with this frame's
            // timestamp, so only the latest such request's time is kept; MODIFY2_4 writes the same
            // field.
            DeviceInfoMsg.wifiChangeRequestTimestamp = frame.getTimestamp();
        }
        else if (type == ModifyType.getInfo) {
            plain[3] = 0;
            // getInfo records into a different static field than the two modify types;
            // SETFREQUENCY records no timestamp at all.
            DeviceInfoMsg.infoRequestTimestamp = frame.getTimestamp();
        }
        else if (type == ModifyType.SETFREQUENCY) {
            plain[3] = 3;
        }
        else if (type == ModifyType.MODIFY2_4) {
            plain[3] = 1;
            DeviceInfoMsg.wifiChangeRequestTimestamp = frame.getTimestamp();
        }
        // 64 = 4 header bytes + 40 ssid bytes + 20 password bytes, so each branch below fills the
        // buffer exactly.
        final ByteBuffer buffer = ByteBuffer.allocate(64);
        if (type == ModifyType.modify || type == ModifyType.MODIFY2_4) {
            // The fixed-size slots zero-pad shorter strings. An ssid longer than 40 encoded bytes
            // or a password longer than 20 makes put throw BufferOverflowException, and a null
            // string in these two modes throws NullPointerException.
            final ByteBuffer st = ByteBuffer.allocate(40);
            st.put(ssid.getBytes());
            final ByteBuffer se = ByteBuffer.allocate(20);
            se.put(pwd.getBytes());
            buffer.put(plain);
            buffer.put(st.array());
            buffer.put(se.array());
        }
        else {
            buffer.put(plain);
            // The other types send zero-filled slots and ignore ssid and pwd, so null strings are
            // fine for them.
            buffer.put(new byte[40]);
            buffer.put(new byte[20]);
        }
        final byte[] cipher = RsaEncrypt.aesEncrypt(buffer.array());
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(buffer.array());
        return command;
    }

    /**
     * Builds a 51-byte payload: handshake group, subtype 9, zero, the low byte of type, then
     * arg1's bytes from offset 4 and the string's bytes from offset 8, leaving 43 bytes for the
     * string before System.arraycopy would throw.
     */
    public DroneCommand buildDataCommand(final int type, final int arg1, final String str1) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[51];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 9;
        plain[2] = 0;
        plain[3] = (byte)type;
        final byte[] bytes = ByteUtils.intToBytes(arg1);
        System.arraycopy(bytes, 0, plain, 4, bytes.length);
        // TextUtils.isEmpty is true for both null and "", so either leaves the string area
        // zero-filled.
        if (!TextUtils.isEmpty(str1)) {
            final byte[] str2 = str1.getBytes();
            System.arraycopy(str2, 0, plain, 8, str2.length);
        }
        // Logs the plaintext before encryption, so the log shows the unencrypted fields.
        LogUtil.log("trace send==>", MessageFormatter.format(plain));
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * Same 84-byte zero-filled layout as the version requests above but in the handshake group
     * with subtype 18.
     */
    public DroneCommand buildVersionRequest() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[84];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 18;
        plain[2] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        LogUtil.log("trace", "getSysVerison");
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * A 55-byte handshake payload with subtype 8 and no header subtype; it expects a response and
     * records no plaintext copy.
     */
    public DroneCommand buildSystemQuery() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[55];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 8;
        plain[2] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setSubType(8);
        command.setGroup(DroneCommand.groupHandshake);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setResponseExpected(true);
        command.setEncoded(frame.encode());
        return command;
    }

    /**
     * Shared by requestStartRecord, requestStopRecord and requestCameraInit: a 4-byte data-group
     * payload of the given type followed by two zeros, with a 5000 ms timeout.
     */
    public DroneCommand buildQuery(final byte type) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[4];
        plain[0] = DroneCommand.groupData;
        plain[1] = type;
        plain[2] = 0;
        plain[3] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setTimeout(5000);
        return command;
    }

    public DroneCommand requestCameraInit() {
        return this.buildQuery(DroneCommand.subTypeV);
    }

    /**
     * Handshake group, subtype 21, zero, then a fixed 1; the device is attached before the frame
     * header is set.
     */
    public DroneCommand buildPlaneResetCommand() {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        command.setDevice(this.listener);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[4];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 21;
        plain[2] = 0;
        plain[3] = 1;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * Header version is 0 here, unlike the 1 used by every other builder. encodingType 3 selects
     * module id 0 and any other value selects 1. Group, subtype and type are set on the command
     * before the payload is laid out.
     */
    public DroneCommand buildTransferPacket(byte[] tmpData, final byte seqNr, final byte encodingType) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setVersion((byte)0);
        if (encodingType == 3) {
            frame.getHeader().setModuleId((byte) 0);
        }
        else {
            frame.getHeader().setModuleId((byte) 1);
        }
        // 135 = 3 header bytes + 128 data + encoding type + seqNr + 2 trailer bytes when
        // encodingType is 1; with any other encodingType one trailer byte is written and the last
        // byte stays zero.
        final ByteBuffer buffer = ByteBuffer.allocate(135);
        command.setGroup(DroneCommand.groupHandshake);
        command.setSubType(11);
        command.setType((byte)0);
        buffer.put(DroneCommand.groupHandshake);
        buffer.put((byte)11);
        buffer.put((byte)0);
        // Shorter chunks are zero-padded to 128 bytes; this payload is sent unencrypted
        final byte[] data = new byte[128];
        // Only shorter chunks are padded. A chunk longer than 128 bytes is put at its full length,
        // and put throws BufferOverflowException once the total passes 135.
        if (tmpData.length < 128) {
            System.arraycopy(tmpData, 0, data, 0, tmpData.length);
            tmpData = data;
        }
        buffer.put(tmpData);
        buffer.put(encodingType);
        buffer.put(seqNr);
        if (encodingType == 1) {
            // 1028 is 0x0404, so both bytes are 0x04 and writing index 1 before index 0 yields the
            // same two bytes either way.
            final short crc = 1028;
            final byte[] bytes = ByteUtils.shortToBytesBE(crc);
            buffer.put(bytes[1]);
            buffer.put(bytes[0]);
        }
        else {
            buffer.put((byte)0);
        }
        command.setEncryptedPayload(buffer.array());
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setDevice(this.listener);
        return command;
    }

    /**
     * Payload is control group, subtype 22, zero, a 16-bit id, then the float's IEEE-754 bits as
     * four little-endian bytes; 1.0f (0x3F800000) becomes 00 00 80 3F.
     */
    public DroneCommand buildFloatSetting(final byte settingId, final float value) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[9];
        plain[0] = DroneCommand.groupControl;
        plain[1] = 22;
        plain[2] = 0;
        // settingId is sign-extended before the OR. Id 5 gives 0x8005, sent as 0x05 then 0x80, but
        // any negative id such as -1 gives 0xFFFF after the mask.
        final int temp = (settingId | 0x8000) & 0xFFFF;
        plain[3] = (byte)(temp & 0xFF);
        plain[4] = (byte)(temp >> 8 & 0xFF);
        final int b = Float.floatToIntBits(value);
        plain[5] = (byte)(b >> 0 & 0xFF);
        plain[6] = (byte)(b >> 8 & 0xFF);
        plain[7] = (byte)(b >> 16 & 0xFF);
        plain[8] = (byte)(b >> 24 & 0xFF);
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setEncryptedPayload(cipher);
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * Control group, subtype 17, zero, then the mode byte as given.
     */
    public DroneCommand buildRemoteModeCommand(final byte remoteMode) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeT);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[4];
        plain[0] = DroneCommand.groupControl;
        plain[1] = 17;
        plain[2] = 0;
        plain[3] = remoteMode;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        return command;
    }

    /**
     * Only the low byte of a is kept, and b is written as two little-endian bytes, so b = 0x0102
     * gives 0x02 then 0x01 and bits above 16 are dropped.
     */
    public DroneCommand buildPairCommand(final int a, final int b) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[6];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 19;
        plain[2] = 0;
        plain[3] = (byte)a;
        plain[4] = (byte)(b & 0xFF);
        plain[5] = (byte)(b >> 8 & 0xFF);
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(DroneCommand.groupHandshake);
        command.setSubType(19);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * A 13-byte data-group payload whose last byte stays zero; width, height and bitRate are each
     * written in the reverse of the order shortToBytesBE returns, with frameRate and previewType
     * as single bytes between them.
     */
    public DroneCommand buildPreviewParamsCommand(final short width, final short height, final byte frameRate, final byte previewType, final short bitRate) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[13];
        plain[0] = DroneCommand.groupData;
        plain[1] = DroneCommand.typeZ;
        plain[2] = DroneCommand.typeG;
        plain[3] = 0;
        final byte[] widthBytes = ByteUtils.shortToBytesBE(width);
        plain[4] = widthBytes[1];
        plain[5] = widthBytes[0];
        final byte[] heightBytes = ByteUtils.shortToBytesBE(height);
        plain[6] = heightBytes[1];
        plain[7] = heightBytes[0];
        plain[8] = frameRate;
        plain[9] = previewType;
        final byte[] bitRateBytes = ByteUtils.shortToBytesBE(bitRate);
        plain[10] = bitRateBytes[1];
        plain[11] = bitRateBytes[0];
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setTimeout(5000);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * A 12-byte data-group payload: a and b go into bytes 4 to 7 in the reverse of
     * shortToBytesBE's order, c and d into bytes 8 and 9, and bytes 10 and 11 are zero.
     */
    public DroneCommand buildPhotoParamsCommand(final short a, final short b, final byte c, final byte d, final byte e) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[12];
        plain[0] = DroneCommand.groupData;
        plain[1] = DroneCommand.typeB;
        plain[2] = DroneCommand.typeG;
        plain[3] = 0;
        final byte[] bs = ByteUtils.shortToBytesBE(a);
        plain[4] = bs[1];
        plain[5] = bs[0];
        final byte[] as = ByteUtils.shortToBytesBE(b);
        plain[6] = as[1];
        plain[7] = as[0];
        plain[8] = c;
        plain[9] = d;
        plain[10] = 0;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setTimeout(5000);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * A 10-byte data-group payload with v1 to v5 in bytes 4 to 8 and byte 9 left zero; like the
     * preview and photo builders it uses a 5000 ms timeout.
     */
    public DroneCommand buildVideoParamsCommand(final byte v1, final byte v2, final byte v3, final byte v4, final byte v5) {
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeU);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[10];
        plain[0] = DroneCommand.groupData;
        plain[1] = DroneCommand.typeC;
        plain[2] = DroneCommand.typeG;
        plain[3] = 0;
        plain[4] = v1;
        plain[5] = v2;
        plain[6] = v3;
        plain[7] = v4;
        plain[8] = v5;
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(plain[0]);
        command.setSubType(plain[1]);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        command.setTimeout(5000);
        return command;
    }

    public DroneCommand buildRandomKeyCommand() {
        // Fresh random bytes from RandomBytes on every call, copied after the 3 header bytes to
        // make the 47-byte payload.
        final byte[] r = new byte[44];
        new RandomBytes().fill(r);
        final DroneCommand command = new DroneCommand(this.sourceId, this.sequenceNo);
        final Frame frame = command.frame;
        frame.getHeader().setSubType(DroneCommand.subTypeS);
        frame.getHeader().setVersion((byte)1);
        final byte[] plain = new byte[47];
        plain[0] = DroneCommand.groupHandshake;
        plain[1] = 6;
        plain[2] = 0;
        System.arraycopy(r, 0, plain, 3, 44);
        final byte[] cipher = RsaEncrypt.aesEncrypt(plain);
        if (cipher == null) {
            return null;
        }
        command.setGroup(DroneCommand.groupHandshake);
        command.setSubType(6);
        command.setEncryptedPayload(cipher);
        command.setFrame(frame);
        command.setEncoded(frame.encode());
        command.setPlain(plain);
        command.setDevice(this.listener);
        return command;
    }

    /**
     * Each constant selects the mode byte and the payload layout in buildModifyRequest; only
     * modify and MODIFY2_4 carry the ssid and password.
     */
    public enum ModifyType {
        modify,
        getInfo,
        SETFREQUENCY,
        MODIFY2_4;
    }
}
