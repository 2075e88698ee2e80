package com.briritor.kernel.utils;

import android.content.Context;

/**
 * Density conversions that give whole pixels, for layout sizes.
 */
public class DensityUtils2 {

    /** Whole pixels of the given density-independent length, rounded to the nearest. */
    public static int dip2px(Context context, float dp) {
        return Math.round(DensityUtils.dpToPx(context, dp));
    }
}
