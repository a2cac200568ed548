/*
 * Keeps per-channel read and seen positions, plus which channel is active, in the shared
 * "welretor" preferences. Per-channel keys join a prefix and the channel id, so channel 12 uses
 * "last_read_12" and "last_seen_12".
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChannelPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("welretor", Context.MODE_PRIVATE);
    }

    public static void setActiveChannel(Context context, String channelId) {
        prefs(context).edit().putString("active_channel", channelId).apply();
    }

    public static void clearActiveChannel(Context context) {
        // Removes the key instead of storing null, so no active channel is recorded at all.
        prefs(context).edit().remove("active_channel").apply();
    }

    public static void setLastReadIndex(Context context, String channelId, int index) {
        prefs(context).edit().putInt("last_read_" + channelId, index).apply();
    }

    public static void setLastSeenIndex(Context context, String channelId, int index) {
        prefs(context).edit().putInt("last_seen_" + channelId, index).apply();
    }

    public static int getLastReadIndex(Context context, String channelId) {
        // Gives -1 when the channel has nothing stored, which keeps "never set" apart from index
        // 0.
        return prefs(context).getInt("last_read_" + channelId, -1);
    }

    public static int getLastSeenIndex(Context context, String channelId) {
        return prefs(context).getInt("last_seen_" + channelId, -1);
    }
}
