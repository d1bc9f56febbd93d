package org.telegram.messenger;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class Bitmaps {

    /** A copy of the bitmap scaled to width x height, smoothed when filter is set. */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
        // Sizes below 1 are raised to 1, because Bitmap.createScaledBitmap rejects zero or
        // negative sizes: 0x40 gives 1x40.
        return Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), filter);
    }
}
