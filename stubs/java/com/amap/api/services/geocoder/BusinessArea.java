package com.amap.api.services.geocoder;

/** Stand-in for AMap's business area of an address (the AMap SDK is not served here). */
public class BusinessArea {

    private final String name;

    /**
     * Name only here; AMap's also gives a centre point.
     */
    public BusinessArea(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
