/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl;

import android.graphics.Bitmap;

/** An image for the panorama or a hotspot. */
public class PLImage {
    private final Bitmap bitmap;

    public PLImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The copy flag is ignored here; PanoramaGL copies the bitmap when it is true.
     */
    public PLImage(Bitmap bitmap, boolean copy) {
        this(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
