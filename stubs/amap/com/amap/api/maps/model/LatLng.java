package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's LatLng, which no registry here serves: a point in degrees, the
 * latitude held within -90..90 and the longitude brought into -180..180 (180 itself reads -180).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180
                ? longitude
                : ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
