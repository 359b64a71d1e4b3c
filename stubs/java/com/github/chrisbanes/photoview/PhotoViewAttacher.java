/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves here: the part
 * of the small working replacement that keeps the image matrix (a base from the scale type, times
 * the user's zoom and pan), turns touches into drags and pinches, and tells the listeners.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float maximumScale = 3f;
    private float lastX, lastY;
    private OnScaleChangedListener scaleListener;
    private OnMatrixChangedListener matrixListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    /**
     * Any type but CENTER_CROP is fitted and centred in this stub; PhotoView also lays out CENTER,
     * FIT_START, FIT_END and FIT_XY by their own rules.
     */
    void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Taken unchecked in this stub; PhotoView throws unless minimum, medium and maximum scale rise
     * in that order.
     */
    void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleListener = listener;
    }

    void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    /** Lays the drawable into the view by the scale type, with no zoom or pan of the user's. */
    void update() {
        Drawable drawable = imageView.getDrawable();
        float viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) return;
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        float scale;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            scale = Math.max(viewWidth / width, viewHeight / height);
        } else {
            scale = Math.min(viewWidth / width, viewHeight / height);
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        apply();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to the scale, between 1 and the maximum, about the view's centre. */
    void setScale(float scale) {
        // Clamped into range in this stub; PhotoView throws for a scale outside its minimum and
        // maximum.
        scale = Math.max(1f, Math.min(maximumScale, scale));
        suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        apply();
    }

    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        factor = Math.max(1f, Math.min(maximumScale, scale * factor)) / scale;
        if (factor == 1f) return;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        if (scaleListener != null) scaleListener.onScaleChange(factor, focusX, focusY);
        apply();
    }

    /** The drawable's bounds as drawn, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix drawMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    /** Keeps the image over the view (centred where it is smaller), then draws and tells. */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(
                    keepInside(rect.left, rect.right, imageView.getWidth()),
                    keepInside(rect.top, rect.bottom, imageView.getHeight()));
        }
        imageView.setImageMatrix(drawMatrix());
        if (matrixListener != null && rect != null) matrixListener.onMatrixChanged(getDisplayRect());
    }

    private static float keepInside(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            onDrag(event.getX() - lastX, event.getY() - lastY);
        }
        // Where a finger lifts, the drag goes on from the finger that stays.
        int stays = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(stays);
        lastY = event.getY(stays);
        return true;
    }
}
