package com.elnoria.highperformancefriendscircle.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded corners for views.
 */
public class CornerUtils {

    /** Clips the view to its bounds with corners of the radius given by the dimension resource. */
    public static void apply(View view, int radiusRes) {
        // The radius is read once; the outline uses the view's current size each time it is asked,
        // so a resized view still fits its corners.
        final float radius = view.getResources().getDimension(radiusRes);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this, the outline only shapes the shadow and the content is not clipped.
        view.setClipToOutline(true);
    }
}
