package com.briritor.x9.listener;

import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;

/**
 * An on-screen stick's deflection (-100..100 on each axis) and, in gravity mode, its press (1)
 * and release (0).
 */
public interface ProgressListener {
    /**
     * Each of aileron and elevator runs from -100 to 100.
     */
    void onProgressChanged(int aileron, int elevator, UnitSystem handModel, ControlMode mode);

    /**
     * In gravity mode: 1 on press, 0 on release.
     */
    void onModeChanged(int flyModel);
}
