package com.briritor.x9.state;

/**
 * Steps of gravity-sensor flight: idle (touch sticks), calibrating (the phone held level),
 * calibrated and waiting for the user's confirmation, and flying by the phone's tilt.
 */
public enum ControlState {
    IDLE,
    CALIBRATION,
    /**
     * Calibration has finished; tilt control starts only once the user confirms.
     */
    CONTROL_CONFIRM,
    CONTROL
}
