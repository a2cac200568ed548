/*
 * A PhotoViewAttacher subclass that adds nothing; it only forwards the ImageView to its parent
 * constructor.
 */
package me.welretor.views;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class CustomPhotoViewAttacher extends PhotoViewAttacher {

    public CustomPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
