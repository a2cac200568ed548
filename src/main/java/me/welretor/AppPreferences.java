/*
 * Reads and writes the user id and server address in the app's private "welretor" preferences, a
 * file the other preference classes share. Writes use apply, so they show in memory at once and
 * reach disk later.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.abaevents.R;

public final class AppPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("welretor", Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        // Gives an empty string when no user is set, and Api still sends that as the X-User-Id
        // header.
        return prefs(context).getString("user_id", "");
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    public static String getServerUrl(Context context) {
        // A stored address wins; otherwise the server_url string resource is used.
        return prefs(context).getString("server_url", context.getString(R.string.server_url));
    }

    public static void setServerUrl(Context context, String url) {
        prefs(context).edit().putString("server_url", url).apply();
    }
}
