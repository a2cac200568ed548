/*
 * Shows a profile photo or an initials view in its place. load decides by whether the url has any
 * non-blank text and sets both views' visibility to match. Only when a url is present does it ask
 * Picasso to fetch the photo through Rounded, which redraws each fetched bitmap with rounded
 * corners.
 */
package me.welretor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.apache.commons.lang3.StringUtils;

public final class ProfileImageUtils {

    /** Shows the photo with rounded corners when there is a url, else the initials. */
    public static void load(Picasso picasso, String url, ImageView image, TextView initials, float cornerRadius) {
        boolean hasUrl = StringUtils.isNotBlank(url);
        image.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        initials.setVisibility(hasUrl ? View.GONE : View.VISIBLE);
        if (hasUrl) {
            picasso.load(url).transform(new Rounded(cornerRadius)).into(image);
        }
    }

    private static class Rounded implements Transformation {
        private final float radius;

        Rounded(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The rounded draw goes into a new ARGB_8888 bitmap of the same size. The clamped
            // shader paints source pixels only inside the rounded rectangle, so the corners stay
            // transparent.
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso's Transformation contract requires recycling the source when a different
            // bitmap is returned.
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            // Picasso caches by this key, so results with different radii stay apart; a radius of
            // 8f gives "rounded8.0".
            return "rounded" + radius;
        }
    }
}
