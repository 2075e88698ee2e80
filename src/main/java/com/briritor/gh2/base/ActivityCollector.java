/*
 * Keeps a static map of live activities keyed by class, so code can look one up by type or finish
 * them all at once. The map keeps insertion order, and a second put for the same class replaces
 * the first entry.
 */
package com.briritor.gh2.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityCollector {
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clzss) {
        activities.put(clzss, activity);
    }

    public static <T extends Activity> T getActivity(Class<T> cls) {
        return (T) activities.get(cls);
    }

    public static void removeActivity(Activity activity) {
        if (activities.containsValue(activity)) {
            // Removal uses the runtime class, which matches the key BaseGHTwoActivity passes when
            // adding.
            activities.remove(activity.getClass());
        }
    }

    /**
     * 销毁所有的Activity集合
     */
    public static void finishAll() {
        if (activities != null && activities.size() > 0) {
            for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
                if (!entry.getValue().isFinishing()) {
                    entry.getValue().finish();
                }
            }
        }
        activities.clear();
    }
}
