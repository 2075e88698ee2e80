/*
 * Callback reporting a requested zoom target and a mode, each as a byte.
 */
package com.briritor.gh2.ui;

public interface ZoomCallback {
    void onZoomChanged(byte targetZoom,byte mode);
}
