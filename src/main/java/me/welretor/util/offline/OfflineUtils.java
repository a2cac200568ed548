/*
 * Reads the "offline_mode" flag from the "welretor" preferences, and gives false when it was never
 * set.
 */
package me.welretor.util.offline;

import android.content.Context;

public final class OfflineUtils {

    public static boolean isOfflineModeEnabled(Context context) {
        return context.getSharedPreferences("welretor", Context.MODE_PRIVATE).getBoolean("offline_mode", false);
    }
}
