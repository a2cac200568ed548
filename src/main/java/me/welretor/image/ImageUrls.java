/*
 * Small helpers for network state and image URLs; getSizedUrl adds a scheme when one is needed,
 * then a width parameter.
 */
package me.welretor.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import me.welretor.ui.util.UiUtils;

public final class ImageUrls {

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Adds a scheme when the url has none, e.g. "example.com" -> "http://example.com". */
    public static String getAbsoluteUrl(String url) {
        return url.contains("://") ? url : "http://" + url;
    }

    /** The image url asking for the screen's width. */
    public static String getSizedUrl(String url, Context context) {
        return Uri.parse(getAbsoluteUrl(url)).buildUpon()
                .appendQueryParameter("width", String.valueOf(UiUtils.getScreenWidth(context)))
                .build().toString();
    }
}
