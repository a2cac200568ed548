/*
 * Sends analytics events for a post's like toggle and for the message-user button, each of type
 * "action" with an identifier and ids as metadata.
 */
package me.welretor.util;

import android.content.Context;

import me.welretor.analytics.AnalyticsEvent;
import me.welretor.model.activityfeed.ActivityFeedItem;

public final class TrackingUtils {

    public static void trackLike(Context context, boolean liked, ActivityFeedItem item) {
        // Besides PostId and Source, ToggledTo records the state just chosen: "on" when liked is
        // true.
        AnalyticsEvent.create().setType("action").setIdentifier("likeButton")
                .addMetadata("PostId", item.getId())
                .addMetadata("Source", item.getSource())
                .addMetadata("ToggledTo", liked ? "on" : "off")
                .track();
    }

    public static void trackMessageUser(String userId) {
        AnalyticsEvent.create().setType("action").setIdentifier("messageUserButton")
                .addMetadata("UserId", userId)
                .track();
    }
}
