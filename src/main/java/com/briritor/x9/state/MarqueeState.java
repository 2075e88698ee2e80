package com.briritor.x9.state;

/**
 * A marquee view's state: idle (nothing shown), scrolling, or stopped mid-scroll.
 */
public enum MarqueeState {
    IDEL,
    START,
    /**
     * Keeps the scroll where it halted, unlike IDEL, where nothing shows.
     */
    STOP
}
