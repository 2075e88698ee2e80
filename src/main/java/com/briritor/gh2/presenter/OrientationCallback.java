/*
 * Listener for orientation changes, each given with a byte speed, and for a ready signal.
 */
package com.briritor.gh2.presenter;

public interface OrientationCallback {

    /**
     * 方向改变
     */
    void onOrientationChanged(Orientation orientation,byte speed);

    void onReady();

    /**
     * 横竖屏
     */
    enum Orientation {
        horizontal,
        vertical
    }


}
