package com.briritor.gh2.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.briritor.kernel.utils.StatusBarUtils;

/**
 * Notes how a GH2 screen shows the status bar, for views that size themselves around it.
 */
public class ViewInjector {
    /** Whether the last screen set up through inject() shows the status bar. */
    public static boolean statusBarShown;

    public static void inject(Activity activity) {
        // The bar counts as shown whenever FLAG_FULLSCREEN is clear. The field is static and keeps
        // only the latest screen's result.
        statusBarShown = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }
}
