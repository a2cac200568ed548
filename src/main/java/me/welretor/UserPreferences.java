/*
 * Per-room notification switches in the shared "welretor" preferences, keyed
 * "channel_notification_" plus the room id.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("welretor", Context.MODE_PRIVATE);
    }

    public static boolean isChannelNotificationEnabled(Context context, String roomId) {
        // Defaults to true, so rooms never set have notifications on.
        return prefs(context).getBoolean("channel_notification_" + roomId, true);
    }

    public static void setChannelNotificationEnabled(Context context, String roomId, boolean enabled) {
        prefs(context).edit().putBoolean("channel_notification_" + roomId, enabled).apply();
    }
}
