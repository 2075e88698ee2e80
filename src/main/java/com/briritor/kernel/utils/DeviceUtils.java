package com.briritor.kernel.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Adjustments for the phone the app runs on.
 */
public class DeviceUtils {

    /**
     * True when the phone shows Chinese: its characters get extra letter and line spacing, which
     * would pull Latin words apart.
     */
    public static boolean needsTextSpacing() {
        // Only the language is checked, so Chinese of every region counts, for example both zh-CN
        // and zh-TW.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** The screen's context with the phone's font scale set back to 1, so text fits the fixed layouts. */
    public static Context wrapContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // A scale that is already 1 returns the same context, without creating a new one.
        if (configuration.fontScale == 1f) {
            return base;
        }
        // Changes only the copy made above, never the phone's own configuration.
        configuration.fontScale = 1f;
        return base.createConfigurationContext(configuration);
    }
}
