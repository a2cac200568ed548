/*
 * Stores per-room message drafts and each room's direct partner, plus one global messaging flag,
 * in the shared "welretor" preferences under keys built as prefix plus room id.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChatPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("welretor", Context.MODE_PRIVATE);
    }

    public static String getDraft(Context context, String roomId) {
        // Gives an empty string, not null, when the room has no draft.
        return prefs(context).getString("draft_" + roomId, "");
    }

    public static void saveDraft(Context context, String roomId, String text) {
        prefs(context).edit().putString("draft_" + roomId, text).apply();
    }

    public static void clearDraft(Context context, String roomId) {
        // Removes the key, so a later getDraft sees the empty default again.
        prefs(context).edit().remove("draft_" + roomId).apply();
    }

    /** The direct-message partner of a room, the target of its new messages. */
    public static String getUserId(Context context, String roomId) {
        // Gives null when no partner is stored, unlike getDraft's empty default.
        return prefs(context).getString("room_user_" + roomId, null);
    }

    public static void setUserId(Context context, String roomId, String userId) {
        prefs(context).edit().putString("room_user_" + roomId, userId).apply();
    }

    public static void setMessagingActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("messaging_active", active).apply();
    }
}
