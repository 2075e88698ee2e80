package com.briritor.kernel.base;

import android.content.Context;

/**
 * The application context, set once by the host application when it starts.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        // The application context is kept rather than the one passed, so an Activity passed in is
        // not held.
        context = appContext.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
