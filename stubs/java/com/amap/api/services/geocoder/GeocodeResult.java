package com.amap.api.services.geocoder;

/** Stand-in for AMap's address-to-point result (the AMap SDK is not served here); not searched by the app. */
public class GeocodeResult {
}
