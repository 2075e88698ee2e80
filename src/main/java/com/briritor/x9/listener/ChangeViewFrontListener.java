package com.briritor.x9.listener;

/**
 * Told when the right stick is touched (false) and let go (true), so that the screen can hold
 * back what it shows over the sticks.
 */
public interface ChangeViewFrontListener {
    /**
     * Inverted on purpose: false while the stick is held, true once it is let go.
     */
    void setMediaVisible(boolean visible);
}
