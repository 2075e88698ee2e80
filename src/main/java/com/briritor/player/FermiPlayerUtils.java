package com.briritor.player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the players' time labels.
 */
public class FermiPlayerUtils {

    /**
     * Writes a playback position as a clock reading, e.g. 83000 ms with "HH:mm:ss" as 00:01:23.
     */
    public static String getTimelineString(long millis, String pattern) {
        // Locale.US keeps the digits Western whatever the phone's language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC keeps the local offset out, so 83000 ms reads 00:01:23 in every time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
