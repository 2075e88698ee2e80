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
        moveMillisLeft = Math.max(0, moveMillisLeft - millis);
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
