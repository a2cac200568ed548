/*
 * A button made of a centred label and a small ProgressBar stacked in a FrameLayout. setup
 * supplies the label, background and click listener. showProgress and hideProgress swap the label
 * for the spinner, blocking clicks and then restoring them.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.welretor.ui.util.UiUtils;

/** A text button on a given background that can show a small progress in place of its text. */
public class ColoredButton extends FrameLayout {
    private final TextView text;
    private final ProgressBar progress;

    public ColoredButton(Context context) {
        this(context, null);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One padding unit comes from UiUtils.toPixels(8), and the label gets twice that on the
        // left and right. If toPixels returns 8, the sides get 16 and the top and bottom get 8.
        int pad = UiUtils.toPixels(8, context);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(2 * pad, pad, 2 * pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setup(String label, Drawable background, OnClickListener listener) {
        setBackground(background);
        text.setText(label);
        setOnClickListener(listener);
    }

    public void setTypeFace(Typeface typeface) {
        text.setTypeface(typeface);
    }

    public void setTextAllCaps(boolean allCaps) {
        text.setAllCaps(allCaps);
    }

    public void showProgress() {
        // INVISIBLE rather than GONE keeps the label measured, so the button keeps its width while
        // the spinner shows.
        text.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
        // Taps are ignored until hideProgress makes the view clickable again.
        setClickable(false);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        text.setVisibility(VISIBLE);
        setClickable(true);
    }
}
