package com.briritor.kernel.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, in the order they were created; the last one is the screen on top.
 */
public class AppActivityManager {
    private static final AppActivityManager instance = new AppActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps each screen listed once and moves a re-added screen to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently created screen still open, or null when there is none. */
    public synchronized Activity currentActivity() {
        // A screen stays listed until removeActivity is called for it.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
