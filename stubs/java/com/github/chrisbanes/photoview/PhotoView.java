/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves here: a small
 * working replacement holding only what this app calls. The image is drawn through a matrix that
 * PhotoViewAttacher keeps: the scale type sets its base, a drag moves it, a pinch or setScale
 * zooms it up to the maximum scale.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(attacher);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /** The scale type sets the base of the attacher's matrix; the view itself draws by matrix. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // A layout's scale type arrives before the attacher exists and is lost to MATRIX;
        // PhotoView keeps it and applies it afterwards.
        if (attacher == null) super.setScaleType(scaleType);
        else attacher.setScaleType(scaleType);
    }

    /** A new image starts again at the base matrix, unzoomed. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        attacher.update();
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        attacher.setOnScaleChangeListener(listener);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }
}
