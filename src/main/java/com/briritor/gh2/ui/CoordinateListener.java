package com.briritor.gh2.ui;

/**
 * Receives a latitude/longitude pair in degrees.
 */
public interface CoordinateListener {
    void onCoordinate(final double lat, final double longi);
}
