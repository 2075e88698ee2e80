package com.briritor.kernel.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.briritor.kernel.base.AppContextHolder;

import java.io.File;
import java.util.List;

/**
 * Questions about the app's running screens and the room left on the phone.
 */
public class ActivityUtils {

    /** True when the screen of the given class is the top one of the app's foreground task. */
    public static boolean isTopActivity(String className, Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getTasks(context);
        // Task 0 is the first one getRunningTasks lists. An empty list gives false rather than an
        // exception.
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** True when a task of the app has the screen of the given class at its top or its base. */
    public static boolean isActivityRunning(String className, Context context) {
        for (ActivityManager.RunningTaskInfo task : getTasks(context)) {
            if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
                    || (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /** True when the storage that holds the app's media has less than the given megabytes free. */
    public static boolean isMemoryLow(int megabytes) {
        File mediaDir = new File(PathUtils.getLocalMediaDir());
        // The directory is created first, because getUsableSpace gives 0 for a path that does not
        // exist.
        mediaDir.mkdirs();
        // 1024L makes the product a long, so large counts do not overflow int: 4096 MB is
        // 4294967296 bytes.
        return mediaDir.getUsableSpace() < megabytes * 1024L * 1024L;
    }

    private static List<ActivityManager.RunningTaskInfo> getTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this lists only the caller's own tasks, which is why the
        // checks above speak of the app's screens.
        return manager.getRunningTasks(Integer.MAX_VALUE);
    }
}
