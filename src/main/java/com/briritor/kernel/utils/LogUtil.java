/*
 * Logs tagged messages through android.util.Log at debug, info or error level.
 */
package com.briritor.kernel.utils;

import android.util.Log;

/**
 * Tagged logging through android.util.Log; the short and long names log at the same levels.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null"; log writes at info level, like
        // i and info.
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        // The only method here that logs at error level.
        Log.e(tag, String.valueOf(message));
    }
}
