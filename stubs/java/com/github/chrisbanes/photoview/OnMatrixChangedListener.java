// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served from Maven Central), written from its callers.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
