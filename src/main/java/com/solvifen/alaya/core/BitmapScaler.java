package com.solvifen.alaya.core;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a width, keeping its aspect ratio.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap source, int width) {
        // The source itself is returned when no scaling applies, so the result may be the same
        // object as the source.
        if (source == null || width <= 0 || source.getWidth() == width) {
            return source;
        }
        // Height keeps the ratio and is at least 1. For example, 1920x1080 scaled to width 480
        // gives 270.
        int height = Math.max(1, Math.round(source.getHeight() * (float) width / source.getWidth()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
