package com.briritor.gh2.callback;

import android.graphics.Bitmap;

import com.briritor.gh2.protocol.command.message.FaultCodeResponse;

/**
 * Receives UI events from a view or presenter. Each method is one event; the parameters carry only
 * the new state.
 */
public interface ViewCallback {
    void onPositionChanged(float x, float y);

    void onSelectionChanged(boolean selected);

    void onDataReceived(FaultCodeResponse response);

    void onStart();

    /**
     * The isVideo flag tells the receiver whether the bitmap comes from a video file.
     */
    void onPreviewBitmap(Bitmap bitmap, boolean isVideo);

    void onFaultTextChanged(String faultText, boolean hasFault);

    void onModeChanged(boolean changed);

    void onIndexChanged(int index);

    void onResume();

    void onVisibilityChanged(boolean visible);

    void onPause();

    void onFinish();

    void onCancel();

    void onStop();

    void onReset();

    /** A key press answered at most once in two seconds. */
    void onThrottled();
}
