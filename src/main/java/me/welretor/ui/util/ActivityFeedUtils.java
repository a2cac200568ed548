/*
 * Helpers for feed posts: relative timestamps and the intent that opens a post's place.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import kotlin.Pair;

import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.PlaceActivity;

public final class ActivityFeedUtils {

    /** The shown (abbreviated) and the spoken relative time of a post. */
    public static Pair<String, String> formatTimestamp(Context context, long timestamp) {
        long now = System.currentTimeMillis();
        // A single now is read and used for both strings, so they always describe the same moment;
        // the minute resolution keeps seconds out of both.
        return new Pair<>(
                DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString(),
                DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS, 0).toString());
    }

    public static Intent createPlaceIntent(Context context, ActivityFeedItem item) {
        return PlaceActivity.createIntent(context, item.getPlace());
    }
}
