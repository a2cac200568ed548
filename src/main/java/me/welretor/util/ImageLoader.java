/*
 * Builds the Picasso instance lazily under a lock and then reuses it; using the application
 * context keeps it from holding on to an activity.
 */
package me.welretor.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** The app's one Picasso. */
public final class ImageLoader {

    private static Picasso picasso;

    public static synchronized Picasso get(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }
}
