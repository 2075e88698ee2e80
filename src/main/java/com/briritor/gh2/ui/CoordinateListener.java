package com.briritor.gh2.ui;

/**
 * Receives the angle coverage of a panorama: the covered angle and its share of the whole.
 */
public interface CoordinateListener {
    void onCoverageChanged(final double covered, final double share);
}
