package com.briritor.x9.listener;

import android.view.View;

/**
 * A marquee view's text reached its right edge (the next message may start), and the text has
 * left the view.
 */
public interface MarqueeListener {
    /**
     * Fires at the right edge, so the next message may start before this one has left.
     */
    void scheduleNext();

    /**
     * Fires once the text has left the view.
     */
    void onViewUpdated(View view);
}
