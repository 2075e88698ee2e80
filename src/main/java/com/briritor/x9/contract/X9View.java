package com.briritor.x9.contract;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.x9.ui.activity.X9MainActivity;

/**
 * The flight screen as the camera presenter (X9VideoPresenter) sees it: the live view's play
 * state, readiness to fly once the camera is set up, the camera's replies and recording time.
 */
public interface X9View {
    /**
     * The live view's play state, as X9MainActivity defines it.
     */
    void setState(X9MainActivity.PlayState state);

    /**
     * True once the camera is set up and the drone may fly.
     */
    void setFlyReady(boolean flyReady);

    /** A photo or recording command's result: group, command and the reply's type. */
    void onCaptureResult(int group, int command, int result);

    /** The camera's recording time in seconds, with each camera status report. */
    void onRecordTime(int recordTime);

    /** A camera command that got no reply in time. */
    void onRecordEvent(int group, int command, BaseResponse response);
}
