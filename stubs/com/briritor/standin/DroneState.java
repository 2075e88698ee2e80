package com.briritor.standin;

import com.briritor.x9.message.ConnectionConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the X9 drone's own state (part of DroneStandIn): flight mode, battery, error
 * flags, firmware versions, the settings the app has written and the last stick positions. Only
 * commands and the passing of time change it.
 */
public class DroneState {
    /** Aircraft state in the system info: 1 on the ground and ready, 2 in the air. */
    public static final int STATE_READY = 1;
    public static final int STATE_AIRBORNE = 2;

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
    public int recordStatus;
    public int recordingSeconds;
    private long airborneMillis;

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
        return true;
    }

    /** Battery millivolts, from 3300 empty to 4200 full. */
    public int voltage() {
        return 3300 + 9 * battery;
    }

    /** Time passes: a flying drone uses one percent of its battery every 10 seconds. */
    public void elapse(long millis) {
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
