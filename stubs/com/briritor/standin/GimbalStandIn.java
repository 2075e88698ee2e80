package com.briritor.standin;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the GH2 handheld gimbal, which can't be had: the gimbal's side of the app's
 * Bluetooth LE protocol, worked out from its own state. GimbalBle (tests) puts it behind
 * Robolectric's Bluetooth LE shadows; the bytes the app writes come to {@link #receive} and the
 * gimbal's notifications go out through its {@link Link}.
 * <ul>
 * <li>Frames are the project's (Frame, FrameDecoder). A payload starts with group and message id;
 * a reply carries the sequence number of the command it answers plus one, a report the gimbal
 * sends on its own carries 0.</li>
 * <li>The init command (group 8, message 51), which the app repeats as its heartbeat, is answered
 * with the gimbal's status: its fault bits and mode (message 0x34), then its status byte (0x02).</li>
 * <li>Group 9, message 50: a read (operation 1) answers the value of the sub-command's setting, a
 * write (operation 2) keeps it and answers it back. Sub-command 0 is the whole state; 7 and 8 set
 * the turn and tilt speeds, 10 resets the settings, 13 starts calibration (answered with result 0,
 * or 1 when the gimbal is not level), whose progress a read of 13 reports.</li>
 * <li>Group 8, message 48 starts (flag 1) or stops (flag 0) following the subject at a point of
 * the preview. Message 55 answers the gimbal's attitude (pitch, yaw, roll); message 51 with slot
 * code 0xFE in the move mode (0x98) turns the gimbal to the yaw and pitch it carries; other
 * message 51 writes and reads are the tracked panorama's points and run (see track). A message 51
 * write is echoed back unless track answers it otherwise.</li>
 * <li>Versions and upgrade (messages 193 to 204, the length byte names the part: 3 gimbal, 8
 * handle): 193 answers the part's version and the packet size it takes; 204 with 1 opens the
 * upgrade, 199 starts the transfer, 201 carries packet n (from 1) of the image and is refused out
 * of order, 202 checks the image (its first 4 bytes are its version, its last 4 the CRC32 of the
 * rest, little-endian), 203 confirms, 204 with 2 ends it: only a whole, checked image changes the
 * part's version. A packet sent again after its answer was lost is answered without being kept
 * twice.</li>
 * </ul>
 */
public class GimbalStandIn {
    /** Carries the gimbal's notifications to the phone. */
    public interface Link {
        void notify(byte[] frame);
    }

    public static final int GIMBAL = 3;
    public static final int HANDLE = 8;
    public static final int PACKET_SIZE = 128;

    private final FrameDecoder decoder = new FrameDecoder();
    private Link link;

    private byte scenario;
    private byte follower = 1;
    private byte turnSpeed = 30;
    private byte tiltSpeed = 30;
    private byte rockerSetting;
    private byte data0;
    private byte data1 = 2;
    private byte data2;
    private float pitch;
    private boolean following;
    private int targetX, targetY;
    private short attitudePitch, attitudeYaw, attitudeRoll;
    private int gimbalVersion = 100;
    private int handleVersion = 100;
    private short faultBits;
    private boolean locked;
    private boolean level = true;
    private boolean calibrationFails;
    private int calibrationProgress = -1;
    private ByteArrayOutputStream image;
    private int nextPacket;
    private int imagePart;
    private int checkedVersion = -1;
    private int refusedPacket = -1;
    private int unansweredPacket = -1;
    private final List<String> upgradeSteps = new ArrayList<>();
    /** Raw units the gimbal turns on each poll of a tracked panorama run. */
    private static final int TRACK_STEP = 2048;
    private final List<short[]> trackPoints = new ArrayList<>();
    private int trackTarget;
    private boolean trackRunning;

    public synchronized void setLink(Link link) {
        this.link = link;
    }

    /** Bytes the phone wrote to the gimbal. */
    public synchronized void receive(byte[] bytes) {
        for (byte b : bytes) {
            Frame frame = decoder.decode(b & 0xFF);
            if (frame != null) {
                handle(frame);
            }
        }
    }

    private void handle(Frame frame) {
        ByteBuffer in = ByteBuffer.wrap(frame.buffer.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int group = in.get() & 0xFF;
        int msg = in.get() & 0xFF;
        int reply = frame.getHeader().getSequence() + 1;
        if (group == 8 && msg == 51) {
            sendStatus();
        } else if (group == 8 && msg == 48) {
            in.position(6);
            targetX = in.getShort();
            targetY = in.getShort();
            following = in.get() == 1;
        } else if (group == 9 && msg == 50) {
            in.get();
            in.get();
            setting(in.get(), in.get(), in, reply);
        } else if (group == 9 && msg == 51) {
            in.position(10);
            short pitchTarget = in.getShort();
            short yawTarget = in.getShort();
            in.position(18);
            byte code = in.get();
            if (code == (byte) 0xFE && in.get(6) == (byte) 0x98) {
                attitudePitch = pitchTarget;
                attitudeYaw = yawTarget;
            } else if (track(in.get(5), code, pitchTarget, yawTarget, reply)) {
                return;
            }
            sendPayload(reply, frame.buffer.toByteArray());
        } else if (group == 9 && msg == 55) {
            send(reply, 9, 55, 0, 0, 1, 1, attitudePitch & 0xFF, attitudePitch >> 8, attitudeYaw & 0xFF,
                    attitudeYaw >> 8, attitudeRoll & 0xFF, attitudeRoll >> 8);
        } else if (group == 9 && msg >= 193) {
            upgrade(msg, in.get() & 0xFF, in, reply);
        }
    }

    /**
     * The tracked panorama (message 51 without the move mode): a write keeps the point of a slot
     * (from 1), 100 + n drops slot n, 0 drops them all; -3 asks to start and is echoed, -2 starts
     * the run from slot 1, -1 ends it. A read (operation 1) turns the gimbal a step towards the
     * slot it heads for and reports (id 4) that slot and the distance left, 0 once it is there.
     * Returns whether it answered; the other writes are echoed as the move is.
     */
    private boolean track(byte operation, byte code, short pitch, short yaw, int reply) {
        if (operation == 1) {
            short[] target = trackRunning && trackTarget <= trackPoints.size() ? trackPoints.get(trackTarget - 1) : null;
            int left = 0;
            if (target != null) {
                attitudePitch = stepTowards(attitudePitch, target[0]);
                attitudeYaw = stepTowards(attitudeYaw, target[1]);
                left = Math.abs(target[0] - attitudePitch) + Math.abs(target[1] - attitudeYaw);
            }
            sendTrack(reply, 4, trackRunning ? trackTarget : 0, left);
            if (trackRunning && left == 0 && trackTarget < trackPoints.size()) {
                trackTarget++;
            }
            return true;
        } else if (code == -3) {
            sendTrack(reply, 5, -3, 0);
            return true;
        } else if (code == -2) {
            trackRunning = !trackPoints.isEmpty();
            trackTarget = 1;
            sendTrack(reply, 5, -2, 0);
            return true;
        } else if (code == -1) {
            trackRunning = false;
        } else if (code == 0) {
            trackPoints.clear();
        } else if ((code & 0xFF) >= 100) {
            trackPoints.subList(Math.min((code & 0xFF) - 101, trackPoints.size()), trackPoints.size()).clear();
        } else {
            while (trackPoints.size() < code) {
                trackPoints.add(null);
            }
            trackPoints.set(code - 1, new short[]{pitch, yaw});
        }
        return false;
    }

    private static short stepTowards(short from, short to) {
        return (short) (from + Math.max(-TRACK_STEP, Math.min(TRACK_STEP, to - from)));
    }

    private void sendTrack(int sequence, int id, int slot, int left) {
        ByteBuffer out = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 9).put((byte) 51).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) id);
        out.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 100).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putShort((short) left).put((byte) slot).put((byte) 0);
        send(sequence, out);
    }

    private void setting(byte sub, byte operation, ByteBuffer in, int reply) {
        int result = 0;
        if (operation == 2) {
            switch (sub) {
                case 1: scenario = in.get(); break;
                case 2: follower = in.get(); break;
                case 7: turnSpeed = in.get(); break;
                case 8: tiltSpeed = in.get(); break;
                case 9: rockerSetting = in.get(); break;
                case 10: resetSettings(); break;
                case 12: pitch = in.getFloat(); break;
                case 13:
                    result = level ? 0 : 1;
                    calibrationProgress = level ? 0 : -1;
                    break;
                case 15: data2 = in.get(); break;
                case 16: data1 = in.get(); break;
                default: break;
            }
        } else if (operation == 6 && sub == 13) {
            calibrationProgress = -1;
        }
        ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 9).put((byte) 50).put((byte) result).put((byte) 0).put(sub).put(operation);
        switch (sub) {
            case 0:
                out.put(scenario).put(follower).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0)
                        .put(turnSpeed).put(tiltSpeed).put(rockerSetting);
                break;
            case 1: out.put(scenario); break;
            case 2: out.put(follower); break;
            case 9: out.put(rockerSetting); break;
            case 10: out.put(data0); break;
            case 12: out.putFloat(pitch); break;
            case 13:
                if (operation == 1) {
                    out.put((byte) Math.max(0, calibrationProgress)).put((byte) 0).putShort(stepCalibration());
                }
                break;
            case 15: out.put(data2); break;
            case 16: out.put(data1); break;
            default: break;
        }
        send(reply, out);
    }

    /** Each progress read moves a running calibration on by a quarter; the error bits it answers. */
    private short stepCalibration() {
        if (calibrationProgress < 0) {
            return 0;
        }
        if (calibrationFails) {
            calibrationProgress = -1;
            return 1;
        }
        calibrationProgress = Math.min(100, calibrationProgress + 25);
        return 0;
    }

    private void resetSettings() {
        scenario = 0;
        follower = 1;
        turnSpeed = 30;
        tiltSpeed = 30;
        rockerSetting = 0;
        data1 = 2;
        data2 = 0;
    }

    private void upgrade(int msg, int part, ByteBuffer in, int reply) {
        int result = 0;
        upgradeSteps.add(msg == 201 ? msg + "/" + in.getShort(in.position()) : msg == 204 ? msg + "/" + in.get(in.position()) : String.valueOf(msg));
        switch (msg) {
            case 193:
                int version = part == HANDLE ? handleVersion : gimbalVersion;
                ByteBuffer out = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
                out.put((byte) 9).put((byte) 193).put((byte) part).put((byte) 5)
                        .putShort((short) PACKET_SIZE).putShort((short) version).put(new byte[12]);
                send(reply, out);
                return;
            case 204:
                byte step = in.get();
                if (step == 1) {
                    image = new ByteArrayOutputStream();
                    nextPacket = 1;
                    imagePart = part;
                    checkedVersion = -1;
                } else if (step == 2 && checkedVersion >= 0 && imagePart == part) {
                    if (part == HANDLE) {
                        handleVersion = checkedVersion;
                    } else {
                        gimbalVersion = checkedVersion;
                    }
                    image = null;
                } else {
                    result = 1;
                }
                send(reply, 9, 204, part, step, result);
                return;
            case 199:
                send(reply, 9, 199, part, 0, image == null ? 1 : 0);
                return;
            case 201:
                int packet = in.getShort();
                if (image == null || packet == refusedPacket || packet > nextPacket) {
                    result = 1;
                } else if (packet == nextPacket) {
                    byte[] data = new byte[in.remaining()];
                    in.get(data);
                    image.write(data, 0, data.length);
                    nextPacket++;
                }
                // A packet that comes again after its answer was lost is answered, not kept twice.
                if (packet == unansweredPacket) {
                    unansweredPacket = -1;
                    return;
                }
                send(reply, 9, 201, part, packet & 0xFF, packet >> 8, result);
                return;
            case 202:
                checkedVersion = image == null ? -1 : checkImage(image.toByteArray());
                send(reply, 9, 202, part, checkedVersion >= 0 ? 0 : 1);
                return;
            case 203:
                send(reply, 9, 203, part, 1, checkedVersion >= 0 ? 0 : 1);
                return;
            default:
                break;
        }
    }

    /** The image's version when its CRC32 checks out, else -1. */
    private static int checkImage(byte[] bytes) {
        if (bytes.length < 8) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length - 4);
        return (int) crc.getValue() == buffer.getInt(bytes.length - 4) ? buffer.getInt(0) : -1;
    }

    /** The fault bits and mode, then the status byte. */
    public synchronized void sendStatus() {
        int header = (locked ? 1 << 5 : 0);
        send(0, 9, 0x34, 0, 0, 0, 0, faultBits & 0xFF, faultBits >> 8, header);
        send(0, 9, 0x02, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * A press of the gimbal's keys as it reports them: the first byte's high nibble 1 is the record
     * key, its low nibble 1 the shutter; the second byte's high nibble picks the camera side and
     * its low nibble is the M key (1 once, 2 three times, 3 twice).
     */
    public synchronized void pressKeys(int first, int second) {
        send(0, 9, 0x01, 0, 0, 0, 0, first, second, 0, 0);
    }

    /** Reports the gimbal's pitch, as it does when the pitch changes. */
    public synchronized void reportPitch(float value) {
        pitch = value;
        ByteBuffer out = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 9).put((byte) 50).put((byte) 0).put((byte) 0).put((byte) 12).put((byte) 4).putFloat(value);
        send(0, out);
    }

    private void send(int sequence, ByteBuffer payload) {
        byte[] bytes = new byte[payload.position()];
        payload.flip();
        payload.get(bytes);
        sendPayload(sequence, bytes);
    }

    private void send(int sequence, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        sendPayload(sequence, bytes);
    }

    private void sendPayload(int sequence, byte[] payload) {
        Frame frame = new Frame();
        frame.getHeader().setSequence(sequence);
        frame.buffer.writeBytes(payload);
        if (link != null) {
            link.notify(frame.encode());
        }
    }

    /** The gimbal refuses data packet n. */
    public synchronized void refusePacket(int n) {
        refusedPacket = n;
    }

    /** The gimbal's answer to the first arrival of data packet n is lost. */
    public synchronized void loseAnswerTo(int n) {
        unansweredPacket = n;
    }

    /** The upgrade messages received, in order ("201/3" is data packet 3, "204/1" the opening step). */
    public synchronized List<String> getUpgradeSteps() {
        return new ArrayList<>(upgradeSteps);
    }

    public synchronized void setFaultBits(int bits) {
        faultBits = (short) bits;
    }

    public synchronized void setLevel(boolean level) {
        this.level = level;
    }

    public synchronized void setCalibrationFails(boolean fails) {
        calibrationFails = fails;
    }

    public synchronized boolean isFollowing() {
        return following;
    }

    public synchronized int getScenario() {
        return scenario;
    }

    public synchronized int getTurnSpeed() {
        return turnSpeed;
    }

    public synchronized int getTiltSpeed() {
        return tiltSpeed;
    }

    public synchronized int getRockerSetting() {
        return rockerSetting;
    }

    /** The user turns the gimbal by hand to this pitch and yaw (raw units, 32768 = 180 degrees). */
    public synchronized void turnTo(int pitch, int yaw) {
        attitudePitch = (short) pitch;
        attitudeYaw = (short) yaw;
    }

    /** The tracked panorama's points the app has sent, as {pitch, yaw} by slot. */
    public synchronized List<short[]> getTrackPoints() {
        return new ArrayList<>(trackPoints);
    }

    public synchronized boolean isTrackRunning() {
        return trackRunning;
    }

    public synchronized int getYaw() {
        return attitudeYaw;
    }

    public synchronized int getCalibrationProgress() {
        return calibrationProgress;
    }

    public synchronized int getVersion(int part) {
        return part == HANDLE ? handleVersion : gimbalVersion;
    }

    /** A firmware image as the gimbal takes it: version first, CRC32 of the rest last. */
    public static byte[] buildImage(int version, int payloadLength) {
        ByteBuffer buffer = ByteBuffer.allocate(payloadLength + 8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(version);
        for (int i = 0; i < payloadLength; i++) {
            buffer.put((byte) i);
        }
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, payloadLength + 4);
        buffer.putInt((int) crc.getValue());
        return buffer.array();
    }
}
