package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap's point-to-address query (the AMap SDK is not served here): a point and a radius in metres. */
public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;

    /**
     * latLonType is ignored here; AMap reads the point in that coordinate system.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
