package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** Stand-in for AMap's marker picture factory (the AMap SDK is not served here). */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }
}
