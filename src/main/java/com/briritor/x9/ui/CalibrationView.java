package com.briritor.x9.ui;

/**
 * The gravity calibration dial: its centre and reach, the tilt reading, the calibration progress
 * and whether calibration is under way.
 */
public interface CalibrationView {
    float getCenterIndex();

    float getMaxDistance();

    /**
     * True while calibration runs, false once it stops.
     */
    void setAlreadyCali(boolean calibrated);

    void updateReading(float x, float y, float angleX, float angleY);

    void setCurrentProgress(int progress);
}
