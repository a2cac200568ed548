/*
 * Small view helpers: theme colours resolved from attributes, dp to pixel conversion, drawable
 * tinting and screen width.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import me.welretor.abaevents.R;

public final class UiUtils {

    public static int getThemeColor(Context context) {
        return attrColor(context, R.attr.colorPrimary);
    }

    public static int getAccentColor(Context context) {
        return attrColor(context, R.attr.colorAccent);
    }

    private static int attrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // With resolveRefs set to true, a colour attribute that points at a colour resource comes
        // back as the colour value itself in data.
        return value.data;
    }

    public static int toPixels(int dp, Context context) {
        // At a density of 2.0, 16 dp gives 32 pixels. The cast drops fractions, so 3 dp at 1.5
        // gives 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A tinted copy, leaving the shared resource untouched. */
    public static Drawable tintedDrawable(int resId, Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        tintDrawable(drawable, color);
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        applyTint(drawable, color, PorterDuff.Mode.SRC_IN);
    }

    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable != null) {
            // mutate comes first, so the filter applies to this drawable only and not to others
            // loaded from the same resource.
            drawable.mutate().setColorFilter(color, mode);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
