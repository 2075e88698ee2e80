package com.briritor.x9.message;

/**
 * The drone's flight modes and link states as the status messages report them, and the last
 * values read from those messages, shared by the screens.
 */
public class ConnectionConstants {

    /** Flight mode: the low byte of the system-info settings word. */
    public static final int MODE_GROUND = 0;
    /**
     * Same value as MODE_GROUND under a second name.
     */
    public static final int MODE_ON_GROUND = MODE_GROUND;
    public static final int MODE_HOVER = 1;
    public static final int MODE_ATTI_A = 2;
    public static final int MODE_ATTI_B = 3;
    public static final int MODE_VPU_A = 4;
    public static final int MODE_VPU_B = 5;
    public static final int MODE_VPU_C = 6;
    public static final int MODE_VPU_D = 7;
    public static final int MODE_LANDING = 8;

    /** On the ground with the link up: the only mode where the ready state is worked out. */
    public static final int CONNECTED_MODE = MODE_GROUND;
    /** Attitude modes, where the drone holds no position by itself. */
    public static final int firstSpecialMode = MODE_ATTI_A;
    public static final int secondSpecialMode = MODE_ATTI_B;
    /** Modes that are not free flight: on the ground, hovering after take-off, landing. */
    public static final int firstBasicMode = MODE_GROUND;
    public static final int secondBasicMode = MODE_HOVER;
    public static final int thirdBasicMode = MODE_LANDING;

    /** Link states. */
    public static final int stateIdle = 0;
    public static final int stateConnected = 1;
    /**
     * readyState and STATUS_READY are both stateConnected, so comparing with any of them is the
     * same.
     */
    public static final int readyState = stateConnected;
    public static final int STATUS_READY = stateConnected;

    /** Drone state: the low byte of the system-info record flags. */
    public static final int STATE_ON_GROUND = 1;

    /** Where the phone is linked: straight to the drone. */
    public static final int TYPE_NORMAL = 0;

    public static int currentMode = MODE_GROUND;
    public static int currentState = stateIdle;
    public static int currentStatus = stateIdle;
    public static int connectState = stateIdle;
    public static int droneState;
    public static int sixDirectionCalibrationCode;
    public static int accelCalibrationCode;
    public static int extraStatus;
    public static int modeFlag;
    public static int actionFlag;
    /**
     * Starts at -1, unlike the other readings that start at 0.
     */
    public static int calibrationValue = -1;
    public static int floatSettingResult;
    /**
     * Starts as linked straight to the drone.
     */
    public static int connectType = TYPE_NORMAL;

    /** The link's state, read under three names: the handshake's end and the session's end set it. */
    public static void setLinkState(int state) {
        // All three names must change together, so set them only here, or a reader may see a stale
        // one.
        currentState = state;
        currentStatus = state;
        connectState = state;
    }

    public static int getConnectType() {
        return connectType;
    }
}
