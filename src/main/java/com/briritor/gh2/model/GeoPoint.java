/*
 * Mutable latitude/longitude pair with no validation. Both fields start at 0.0 and are
 * package-visible, so code in the same package can bypass the setters.
 */
package com.briritor.gh2.model;

public class GeoPoint {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
