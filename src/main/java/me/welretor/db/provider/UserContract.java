/*
 * Builds users table URIs: buildUserUri gives users/<id>, which is matched on the id column.
 */
package me.welretor.db.provider;

import android.net.Uri;

public final class UserContract {
    public static final Uri CONTENT_URI = DatabaseContract.uri("users");

    public static Uri buildUserUri(String id) {
        return Uri.withAppendedPath(CONTENT_URI, id);
    }
}
