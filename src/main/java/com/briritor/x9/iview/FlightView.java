package com.briritor.x9.iview;

import com.briritor.x9.listener.ChangeViewFrontListener;

/**
 * The flight screen's own state: whether its warning marquee runs (paused while a stick is held)
 * and whether the camera records.
 */
public interface FlightView extends ChangeViewFrontListener {
    /**
     * True while the camera records, false once it stops.
     */
    void onRecordChanged(boolean recording);
}
