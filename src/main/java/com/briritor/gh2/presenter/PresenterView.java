/*
 * Callbacks a presenter sends to its view: attitude updates with a type, panel, connection,
 * recording and status changes, start and stop.
 */
package com.briritor.gh2.presenter;

import com.briritor.gh2.ui.RecordCallback;

public interface PresenterView {
    void onAttitudeChanged(AttitudeData attitudeData,int type);
    void onPanelChanged(RecordCallback callback);
    void onPointsChanged(boolean connected);
    void onRecordingChanged(boolean recording);
    void onStatusChanged(byte value,int what);
    void onStart();
    void onStop();
}
