// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served from Maven Central), written from its callers.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Fits the photo in its ImageView; pinch zooms it (1x to the maximum), a drag pans, a tap is reported. */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float fitScale = 1f;
    private float maxScale = 3f;
    private boolean zoomEnabled = true;
    private OnPhotoTapListener tapListener;
    private OnMatrixChangedListener matrixListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getScale() / fitScale;
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxScale / zoom));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        // Unlike PhotoView, this stub sets no double-tap listener, so a double tap does not zoom,
        // and it has no onFling, so a pan stops when the finger lifts.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!zoomEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (tapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    tapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    /**
     * Unlike PhotoView, which throws IllegalArgumentException when the maximum is not above its
     * medium scale, this stub stores any value.
     */
    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    /** Fits the drawable to the view again, dropping zoom and pan. */
    public void update() {
        Drawable d = imageView.getDrawable();
        matrix.reset();
        if (d != null && imageView.getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        fitScale = getScale();
        apply();
    }

    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        if (r - l != oldR - oldL || b - t != oldB - oldT) {
            update();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            matrix.postTranslate(shift(rect.left, rect.right, imageView.getWidth()), shift(rect.top, rect.bottom, imageView.getHeight()));
            rect = getDisplayRect();
        }
        imageView.setImageMatrix(matrix);
        if (matrixListener != null && rect != null) {
            matrixListener.onMatrixChanged(rect);
        }
    }

    // Centres a span smaller than the view; a larger one is kept covering the view.
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
