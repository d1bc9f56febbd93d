/*
 * Draws a flat grid and the map's markers around the camera target, and turns touches into camera
 * pans or map clicks. The scale is 256 px per 360 degrees, times 2^zoom and the screen density. At
 * zoom 10 on density 2, one degree is 256·1024/360·2 ≈ 1456 px. Latitude and longitude share that
 * scale here, with none of the Mercator stretch of AMap's own tiles.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * Stand-in for AMap's 2D map view (the AMap SDK and its map tiles are not available here): a
 * plain view that draws a grid and the markers around the camera's centre. Dragging pans the
 * camera (the move finishes when the finger lifts); a tap without a drag is a map click.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint grid = new Paint();
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(0xFFD8D8D8);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedState) {
        setBackgroundColor(0xFFF1EFE8);
    }

    /** Nothing to release: this view holds no tiles or map engine. */
    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    /** Screen pixels per degree at the camera's zoom (256 px show the whole world at zoom 0). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360.0 * getResources().getDisplayMetrics().density;
    }

    private LatLng toLatLng(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double ppd = pixelsPerDegree();
        return new LatLng(camera.target.latitude - (y - getHeight() / 2f) / ppd, camera.target.longitude + (x - getWidth() / 2f) / ppd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    CameraPosition camera = map.getCameraPosition();
                    double ppd = pixelsPerDegree();
                    LatLng target = new LatLng(camera.target.latitude + (event.getY() - lastY) / ppd, camera.target.longitude - (event.getX() - lastX) / ppd);
                    map.setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.finishMove();
                } else {
                    if (map.clickListener != null) {
                        map.clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = Math.max(1, getWidth() / 6);
        for (int x = step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), grid);
        }
        for (int y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, grid);
        }
        CameraPosition camera = map.getCameraPosition();
        double ppd = pixelsPerDegree();
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - camera.target.longitude) * ppd);
            float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - camera.target.latitude) * ppd);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                grid.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, grid);
                grid.setColor(0xFFD8D8D8);
            }
        }
    }
}
