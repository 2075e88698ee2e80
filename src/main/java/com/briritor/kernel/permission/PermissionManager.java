/*
 * Groups the app's runtime permissions into named arrays and checks them against the application
 * context. Every request path funnels into one private method. That method collects only the
 * permissions still missing and sends them to the given activity, or else to the one
 * AppActivityManager reports on top, in a single system request.
 */
package com.briritor.kernel.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.briritor.kernel.base.AppActivityManager;
import com.briritor.kernel.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the runtime permissions the modules need and asks the user for missing ones from the
 * screen on top.
 */
public class PermissionManager {
    public static final String[] PERMISSIONS_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSIONS_FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] PERMISSIONS_COARSE_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Results of every request made here come back to the activity's onRequestPermissionsResult
     * with this code.
     */
    private static final int REQUEST_CODE = 1;

    /** True when any of the permissions is not granted. */
    public static boolean lacksPermissions(String... permissions) {
        // Checks against the application context, so it works without a screen on top. It returns
        // on the first denied permission, and an empty argument list gives false.
        Context context = AppContextHolder.getContext();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLocaltionPermissions() {
        // True when at least one of fine or coarse location is granted; only both being denied
        // gives false.
        return !lacksPermissions(PERMISSIONS_FINE_LOCATION) || !lacksPermissions(PERMISSIONS_COARSE_LOCATION);
    }

    /** True when the phone's location service is on (GPS or network). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Asks for whichever of location and storage permissions is missing. */
    public static void checkRequiredPermission(Activity activity) {
        // One system request covers all three groups. For example, with fine location granted and
        // everything else denied, it asks for coarse location, read storage and write storage
        // together.
        request(activity, PERMISSIONS_FINE_LOCATION, PERMISSIONS_COARSE_LOCATION, PERMISSIONS_EXTERNAL_STORAGE);
    }

    public static void requestFineLocationPermissions() {
        // currentActivity may be null when no screen is on top; request then does nothing.
        request(AppActivityManager.getInstance().currentActivity(), PERMISSIONS_FINE_LOCATION);
    }

    public static void requestCoarseLocationPermissions() {
        request(AppActivityManager.getInstance().currentActivity(), PERMISSIONS_COARSE_LOCATION);
    }

    public static void requestStoragePermissions() {
        request(AppActivityManager.getInstance().currentActivity(), PERMISSIONS_EXTERNAL_STORAGE);
    }

    private static void request(Activity activity, String[]... groups) {
        // With no activity there is nowhere to show the dialog, so the request is dropped
        // silently.
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String[] group : groups) {
            for (String permission : group) {
                if (lacksPermissions(permission)) {
                    missing.add(permission);
                }
            }
        }
        // When nothing is missing no dialog is shown and no result callback arrives.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
