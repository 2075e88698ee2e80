package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names each module's entry screens and services by a route string ("activity://x9.main",
 * "service://x9.recordupload") so the host can open them without knowing their classes.
 */
public class Router {
    /**
     * Kept in registration order, which routes(scheme) returns. Registering a route again replaces
     * its target.
     */
    private static final Map<String, Class<?>> routes = new LinkedHashMap<>();
    private static final Map<String, Bundle> extras = new HashMap<>();

    public static synchronized void register(String route, Class<?> target) {
        // Extras from an earlier registration of this route stay in place.
        routes.put(route, target);
    }

    /** A route whose screen is opened with the given extras. */
    public static synchronized void register(String route, Class<?> target, Bundle routeExtras) {
        routes.put(route, target);
        extras.put(route, routeExtras);
    }

    /** The registered routes that start with the given scheme, e.g. "activity://". */
    public static synchronized List<String> routes(String scheme) {
        List<String> list = new ArrayList<>();
        for (String route : routes.keySet()) {
            if (route.startsWith(scheme)) {
                list.add(route);
            }
        }
        return list;
    }

    /** Starts the activity or service a route names; false when nothing is registered under it. */
    public static boolean open(Context context, String route) {
        Class<?> target;
        Bundle routeExtras;
        // Read under the class lock. The activity or service is started outside it.
        synchronized (Router.class) {
            target = routes.get(route);
            routeExtras = extras.get(route);
        }
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(context, target);
        // The bundle's entries are copied into the intent.
        if (routeExtras != null) {
            intent.putExtras(routeExtras);
        }
        if (route.startsWith("service://")) {
            context.startService(intent);
        } else {
            if (!(context instanceof Activity)) {
                // Android requires a new task when an activity is started from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }
}
