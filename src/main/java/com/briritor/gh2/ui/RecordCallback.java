package com.briritor.gh2.ui;

import com.briritor.gh2.presenter.AttitudeData;

/**
 * Callbacks for recording progress, points added and removed, reset and enabled state.
 */
public interface RecordCallback {
    void onProgressSelected(int index,byte what);
    void onPointRemoved(AttitudeData data);
    void onPointAdded(AttitudeData data);
    void onReset();
    void onEnabledChanged(boolean state);
}
