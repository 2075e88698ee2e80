package com.briritor.x9.listener;

/**
 * A fire button pressed (true) or let go (false).
 */
public interface BulletsCallback {
    /**
     * Called twice per press: true on touch down, false on release.
     */
    void onPressChanged(boolean pressed);
}
