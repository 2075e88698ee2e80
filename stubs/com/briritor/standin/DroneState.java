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
    public int heightLimit;
    public int sensitivity;
    /** Stick mode kept for the app: 0 USA, 1 JAP. */
    public int remoteMode;
    /** Infrared shooting game: on or off, this drone's player id, and the shots fired. */
    public boolean shootMode;
    public int playerId;
    public int shots;
    private long airborneMillis;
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

    /** A flip is flown only in the air. */
    public boolean flip(int direction) {
        if (!isFlying() || direction < 1 || direction > 4) {
            return false;
        }
        lastFlip = direction;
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

    /** Stopping a recording adds its video to the card. */
    public boolean stopRecording() {
        if (recordStatus != CAMERA_RECORDING) {
            return false;
        }
        recordStatus = CAMERA_READY;
        cardFiles.add(String.format("VID_%04d.mp4", cardFiles.size() + 1));
        return true;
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
}
