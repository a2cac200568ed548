/*
 * An image view that creates a CustomPhotoViewAttacher on itself and exposes it through
 * getAttacher. It asks the attacher to update each time a new drawable is set.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomPhotoView extends AppCompatImageView {
    private CustomPhotoViewAttacher attacher;

    public CustomPhotoView(Context context) {
        this(context, null);
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new CustomPhotoViewAttacher(this);
    }

    public CustomPhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            // Lets the attacher recompute its zoom and position for the new drawable.
            attacher.update();
        }
    }
}
