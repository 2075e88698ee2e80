package com.briritor.gh2.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * Gets each preview frame while a session is connected, with the camera it came from.
 */
@SuppressWarnings("deprecation")
public interface CameraFrameListener {
    /**
     * Called once for each preview frame, with the camera that produced it.
     */
    void onFrameAvailable(Bitmap frame, Camera camera);
}
