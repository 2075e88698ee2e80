package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient, which no registry here serves. It asks
 * the phone's LocationManager for positions from the GPS and network providers (high accuracy
 * mode) at the option's interval, and hands each one, on the main thread, to its listeners.
 * Locating goes on until a once-only request has its position or it is stopped; taking a listener
 * off only stops the telling.
 */
public class AMapLocationClient {

    private final LocationManager locationManager;
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                locationManager.removeUpdates(this);
            }
            AMapLocation position = new AMapLocation(location);
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(position);
            }
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        locationManager.removeUpdates(platformListener);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider the phone lacks is skipped silently, and no failure is ever reported;
            // AMap instead reports failure to the listener as a location with a non-zero error
            // code.
            if (providers.contains(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener,
                        Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(platformListener);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }
}
