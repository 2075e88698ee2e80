package com.briritor.kernel.utils;

import android.content.Context;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    /** Decodes the drawable once ahead of use, so the resources' cache serves it when a view needs it. */
    public static void preload(Context context, int resId) {
        // The returned drawable is dropped; only the decoding into the resources' cache matters
        // here.
        context.getResources().getDrawable(resId, context.getTheme());
    }
}
