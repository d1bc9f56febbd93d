package com.amap.api.maps2d.model;

/** Stand-in for AMap's map point (the AMap SDK is not served here). */
public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Kept as given here; AMap's LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
