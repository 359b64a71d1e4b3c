/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves here: part of
 * a small working replacement holding only what this app calls.
 */
package com.github.chrisbanes.photoview;

/** Told the factor and focus of each pinch-zoom step. */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
