package com.briritor.kernel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes points in time as text.
 */
public class DateUtil {

    /** The time (milliseconds since 1970) in the phone's time zone, in the given pattern. */
    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names Latin whatever the phone's language. A new
        // formatter is made on each call.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
