package com.briritor.kernel.utils;

import java.util.Locale;

/**
 * Writes decimal numbers as text.
 */
public class DecimalUtil {

    /** The value rounded to the given number of decimal places, e.g. format(1.25f, 1) is "1.3". */
    public static String format(double value, int places) {
        // Locale.US always writes a point as the decimal separator, never a comma.
        return String.format(Locale.US, "%." + places + "f", value);
    }
}
