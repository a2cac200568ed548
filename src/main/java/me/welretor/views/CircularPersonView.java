/*
 * Round avatar: a FrameLayout clipped to an oval that stacks an ImageView under a TextView.
 * setPerson stores the placeholder, draws a white ring of the given width as the foreground, and
 * passes the user's url and initials to bindImage. bindImage lets ProfileImageUtils choose between
 * photo and initials, then falls back to the placeholder when both are blank.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.StringUtils;

import me.welretor.abaevents.R;
import me.welretor.model.User;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ImageLoader;
import me.welretor.util.ProfileImageUtils;

/** A person's round photo, else their initials on a round background, else a placeholder. */
public class CircularPersonView extends FrameLayout {
    private final ImageView image;
    private final TextView initials;
    /**
     * Only setPerson sets this. bindImage uses the stored drawable, or the default
     * person_placeholder when none was given.
     */
    private Drawable placeholder;

    public CircularPersonView(Context context) {
        this(context, null);
    }

    public CircularPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(ContextCompat.getColor(context, R.color.primary));
        setBackground(round);
        // The oval background is the outline, so the photo is clipped round.
        setClipToOutline(true);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        initials = new TextView(context);
        initials.setGravity(Gravity.CENTER);
        initials.setTextColor(Color.WHITE);
        // The image is added first and the initials second, so the initials sit on top as child 1.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(initials, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPerson(User user, int borderWidthDp, Drawable placeholder) {
        this.placeholder = placeholder;
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The border width is given in dp and goes through UiUtils.toPixels before it becomes the
        // white stroke.
        ring.setStroke(UiUtils.toPixels(borderWidthDp, getContext()), Color.WHITE);
        setForeground(ring);
        bindImage(user.getImageUrl(), user.getInitials());
    }

    public void bindImage(String imageUrl, String initials) {
        this.initials.setText(initials);
        // A radius of 0 makes Rounded draw a plain rectangle; the round shape comes only from the
        // outline clip set in the constructor.
        ProfileImageUtils.load(ImageLoader.get(getContext()), imageUrl, image, this.initials, 0f);
        // This must run after load: for a blank url, load has just shown the initials and hidden
        // the image, and this block reverses that.
        if (StringUtils.isAllBlank(imageUrl, initials)) {
            this.initials.setVisibility(GONE);
            image.setVisibility(VISIBLE);
            image.setImageDrawable(placeholder != null ? placeholder : ContextCompat.getDrawable(getContext(), R.drawable.person_placeholder));
        }
    }
}
