package com.briritor.x9.contract;

/**
 * The calibration start screen: 0 ready on the ground, 1 flying, 2 a sensor error.
 */
public interface CalibrationReadyView {
    /**
     * Only 0, 1 and 2 are defined for state.
     */
    void onStateChanged(int state);
}
