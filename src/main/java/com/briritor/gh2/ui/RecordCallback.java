package com.briritor.gh2.ui;

import com.briritor.gh2.presenter.AttitudeData;

/**
 * Callbacks for recording progress, session attach/detach, reset and enabled state.
 */
public interface RecordCallback {
    void onProgressSelected(int index,byte what);
    void onSessionAttached(AttitudeData data);
    void onSessionDetached(AttitudeData data);
    void onReset();
    void onEnabledChanged(boolean state);
}
