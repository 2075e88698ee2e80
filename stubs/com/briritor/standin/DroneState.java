package com.briritor.standin;

import com.briritor.x9.message.ConnectionConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the X9 drone's own state (part of DroneStandIn): flight mode, battery, error
 * flags, firmware versions, the settings the app has written, the last stick positions, the camera
 * and its card, flips, headless flight and the infrared shooting game. Only commands and the
 * passing of time change it.
 */
public class DroneState {
    /**
     * Aircraft state in the system info: 1 ready to fly (on the ground or in the air), 0 not (the
     * battery is too low). The app offers its take-off and land buttons only while it is 1.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_NOT_READY = 0;
    /**
     * The camera's status as the app's flight screen reads it (CameraStatusMsg): starting (the app
     * sets the camera up), set up without its preview parameters, ready, recording.
     */
    public static final int CAMERA_STARTING = 1;
    public static final int CAMERA_NO_PREVIEW = 0;
    public static final int CAMERA_READY = 4;
    public static final int CAMERA_RECORDING = 3;
    /** Error flags the drone raises itself: battery low (bit 9) and too low to fly (bit 10). */
    public static final long BATTERY_LOW = 1 << 9;
    public static final long BATTERY_WEAK = 1 << 10;

    public int mode = ConnectionConstants.MODE_GROUND;
    public int battery = 100;
    public long errorFlags;
    public int temperature = 35;
    public int signalLevel = 90;
    public String sysVersion = "1.0.1056";
    public String mcuVersion = "1.0.12";
    public String fcVersion = "1.0.30";
    public final Map<Integer, Float> floatSettings = new HashMap<>();
    public final Map<Integer, Integer> byteSettings = new HashMap<>();
    public final short[] sticks = new short[5];
    public int recordStatus = CAMERA_STARTING;
    public int recordingSeconds;
    /** The files on the drone's card, oldest first. */
    public final List<String> cardFiles = new ArrayList<>();
    public boolean headless;
    /** The last flip: 1 forward, 2 back, 3 left, 4 right. */
    public int lastFlip;
    /** Infrared shooting game: on or off, this drone's player id, and the shots fired. */
    public boolean shootMode;
    public int playerId;
    public int shots;
    /** The player id of a drone whose shot hit this one, reported once in the system info. */
    public int hitBy;
    private long airborneMillis;
    /** Flips made, by kind: 1 roll down, 2 roll up, 3 pitch up, 4 pitch down. */
    public final int[] flips = new int[5];
    /** Where the drone is, in metres from its start (x ahead at heading 0, y right, z up). */
    public double x;
    public double y;
    public double z;
    /** Heading in degrees, clockwise from the start. */
    public double heading;
    public int circles;
    private long moveMillisLeft;
    private long recordingMillis;

    public boolean isFlying() {
        return mode != ConnectionConstants.MODE_GROUND;
    }

    /** Take-off from the ground: the drone climbs and hovers. */
    public boolean takeOff() {
        if (isFlying() || battery < 10) {
            return false;
        }
        mode = ConnectionConstants.MODE_HOVER;
        return true;
    }

    public boolean land() {
        if (!isFlying()) {
            return false;
        }
        mode = ConnectionConstants.MODE_GROUND;
        headless = false;
        return true;
    }


    /** A photo adds a file to the card. */
    public String takePhoto() {
        String name = String.format("IMG_%04d.jpg", cardFiles.size() + 1);
        cardFiles.add(name);
        return name;
    }

    public boolean startRecording() {
        if (recordStatus != CAMERA_READY) {
            return false;
        }
        recordStatus = CAMERA_RECORDING;
        recordingSeconds = 0;
        recordingMillis = 0;
        return true;
    }

    /** Stopping a recording adds its video to the card: its name, or null when none was recording. */
    public String stopRecording() {
        if (recordStatus != CAMERA_RECORDING) {
            return null;
        }
        recordStatus = CAMERA_READY;
        String name = String.format("VID_%04d.mp4", cardFiles.size() + 1);
        cardFiles.add(name);
        return name;
    }

    /**
     * The system info's settings word: the flight mode in the low byte, headless flight in bits 8
     * to 11 and flips allowed (in the air) in bits 12 to 15, as SystemInfoMsg reads it.
     */
    public int settingsWord() {
        return mode | (headless ? 0x100 : 0) | (isFlying() ? 0x1000 : 0);
    }

    public int aircraftState() {
        return battery < 10 ? STATE_NOT_READY : STATE_READY;
    }

    public long errorWord() {
        return errorFlags | (battery < 20 ? BATTERY_LOW : 0) | (battery < 10 ? BATTERY_WEAK : 0);
    }

    /**
     * Time passes: a recording grows, and a flying drone uses one percent of its battery every 10
     * seconds.
     */
    public void elapse(long millis) {
        moveMillisLeft = Math.max(0, moveMillisLeft - millis);
        if (recordStatus == CAMERA_RECORDING) {
            recordingMillis += millis;
            recordingSeconds = (int) (recordingMillis / 1000);
        }
        if (!isFlying()) {
            return;
        }
        airborneMillis += millis;
        while (airborneMillis >= 10000 && battery > 0) {
            airborneMillis -= 10000;
            battery--;
        }
    }

    /** A flip of the kind (1 to 4), made only in the air. */
    public boolean flip(int kind) {
        if (!isFlying() || kind < 1 || kind > 4) {
            return false;
        }
        flips[kind]++;
        lastFlip = kind;
        return true;
    }

    /**
     * A move in the air, which takes its time at 1 m/s or 90 degrees/s (one second at least):
     * 1 ahead by metres (negative: back), 2 right (left), 3 up (down), 4 turn right by degrees
     * (left), 5 a circle of the radius in metres, back to where it began.
     */
    public boolean move(int kind, float value) {
        if (!isFlying()) {
            return false;
        }
        double rad = Math.toRadians(heading);
        double seconds = Math.abs(value);
        if (kind == 1 || kind == 2) {
            double along = kind == 1 ? rad : rad + Math.PI / 2;
            x += value * Math.cos(along);
            y += value * Math.sin(along);
        } else if (kind == 3) {
            z += value;
        } else if (kind == 4) {
            heading = ((heading + value) % 360 + 360) % 360;
            seconds = Math.abs(value) / 90;
        } else {
            circles++;
            seconds = 2 * Math.PI * Math.abs(value);
        }
        moveMillisLeft = (long) (Math.max(1, seconds) * 1000);
        return true;
    }

    public boolean isMoving() {
        return moveMillisLeft > 0;
    }
}
