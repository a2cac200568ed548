/*
 * Turns web addresses in the builder's text into link spans, in place.
 */
package me.welretor.ui.util;

import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public final class SpannableUtils {

    public static void linkify(SpannableStringBuilder ssb) {
        Linkify.addLinks(ssb, Linkify.WEB_URLS);
    }
}
