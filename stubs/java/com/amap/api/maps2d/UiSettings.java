package com.amap.api.maps2d;

/** Stand-in for AMap's map controls switches (the AMap SDK is not served here); this map draws no controls. */
public class UiSettings {

    boolean zoomControls = true;
    boolean myLocationButton;
    boolean scaleControls;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
