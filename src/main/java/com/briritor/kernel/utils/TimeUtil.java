package com.briritor.kernel.utils;

import java.util.Locale;

/**
 * Writes lengths of time as text.
 */
public class TimeUtil {

    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Rounds down to whole seconds, e.g. 3,725,000 ms gives "1:02:05" and 59,999 gives
        // "00:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
