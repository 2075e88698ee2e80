package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationListener, which no registry here serves:
 * hears each position an AMapLocationClient gets.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
