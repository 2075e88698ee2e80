package com.briritor.kernel.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and density conversions.
 */
public class DensityUtils {

    /** Pixels of the given density-independent length on this screen. */
    public static float dpToPx(Context context, float dp) {
        // density is 1.0 at 160 dpi: 10 dp on a screen of density 2.0 is 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Whole pixels of the given density-independent length, rounded to the nearest. */
    public static int dip2px(Context context, float dp) {
        // Math.round rounds halves up: 1.5 px becomes 2.
        return Math.round(dpToPx(context, dp));
    }

    /** Width in pixels of the area the app may draw in, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height in pixels of the area the app may draw in, in the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Full width in pixels of the display, including the part held by soft navigation keys. */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
