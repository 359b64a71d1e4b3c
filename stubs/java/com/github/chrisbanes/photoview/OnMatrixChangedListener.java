/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves here: part of
 * a small working replacement holding only what this app calls.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/** Told the image's new display rectangle after each change of its matrix. */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
