/*
 * Builds content URIs under one provider authority: uri() prefixes a table name with the content
 * scheme and authority, and each nested contract appends an id to its table's base URI.
 */
package me.welretor.db.provider;

import android.net.Uri;

public final class DatabaseContract {
    public static final String AUTHORITY = "me.welretor.abaevents.provider";

    public static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    public static final class ChannelContract {
        public static final Uri CONTENT_URI = uri("rooms");

        public static Uri buildRoomUri(String roomId) {
            return Uri.withAppendedPath(CONTENT_URI, roomId);
        }
    }

    public static final class ItemContract {
        public static final Uri CONTENT_URI = uri("items");

        public static Uri buildItemUri(String id) {
            return Uri.withAppendedPath(CONTENT_URI, id);
        }
    }
}
