package com.briritor.kernel.utils;

import android.os.SystemClock;

/**
 * Drops taps that follow an accepted tap too closely.
 */
public class FastClickUtil {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts one interval back, so the first tap after boot is always accepted.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /** True when this tap came less than half a second after the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        // Only accepted taps move the mark; dropped taps don't extend the wait.
        lastClickTime = now;
        return false;
    }
}
