package com.amap.api.maps2d.model;

/** Stand-in for AMap's marker (the AMap SDK is not served here): a picture at a point of the map. */
public class Marker {

    private LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible = true;
    private final Runnable onChange;

    /** onChange redraws the map the marker is on. */
    public Marker(MarkerOptions options, Runnable onChange) {
        position = options.position;
        icon = options.icon;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
