/*
 * Declares the callbacks a heads-up display exposes, covering showing, hiding and enabling it,
 * track and level updates, attitude and compass-offset reports, and replacing its list of
 * AttitudeData entries.
 */
package com.briritor.gh2.presenter.camera;

import com.briritor.gh2.presenter.AttitudeData;
import java.util.ArrayList;

public interface HudCallbacks {

    void updateTrack(long time, double v, boolean b);

    void setLevel(boolean enabled, int level, float alpha);

    void reset();

    void setEnabled(boolean isChecked);

    void hide();

    void onAttitudeReported(int pitch, int yaw, int roll);

    void show();

    boolean isReady();

    void setVisible(boolean isChecked);

    void refresh();

    void setChecked(boolean isChecked);

    void setOffset(int compass, long timestamp);

    void close();

    /**
     * Receives the whole attitude list in one call, rather than one entry at a time.
     */
    void setItems(ArrayList<AttitudeData> attitudeList);
}
