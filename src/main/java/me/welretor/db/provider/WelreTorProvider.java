/*
 * Maps resolver calls onto SQLite. The first path segment is always used as the table name, and
 * keySelection and keyArgs add the row key for two-segment URIs. Every write notifies the table's
 * root URI, and each cursor watches that root, so any change to a table reloads every open cursor
 * on it, whatever URI that cursor was opened with.
 */
package me.welretor.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The app's SQLite store. URIs are content://AUTHORITY/table[/key] (key is _id for messages, id
 * otherwise), plus messages/channel[/channelId]?begin=&end=&senders= for one channel's messages.
 */
public class WelreTorProvider extends ContentProvider {
    /**
     * Created in onCreate; the database itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Also names the table to watch for changes, so a messages/channel query watches messages.
        String table = segments.get(0);
        String from = table;
        if (segments.size() > 1 && "channel".equals(segments.get(1))) {
            // An empty channel id drops the last segment: it lists no messages.
            String channelId = segments.size() == 3 ? segments.get(2) : "";
            // Any end other than "-1" caps the range: begin 10 with end 20 selects indexes 10 to
            // 20, both included.
            boolean bounded = !"-1".equals(uri.getQueryParameter("end"));
            // Columns are qualified with "messages." so the clause stays valid when users is
            // joined. concatenateWhere ANDs it with the caller's selection.
            selection = DatabaseUtils.concatenateWhere(selection, "messages.channel_id=? AND messages.message_index>=?"
                    + (bounded ? " AND messages.message_index<=?" : ""));
            // The new arguments go after the caller's, matching the order of the placeholders.
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, bounded
                    ? new String[] {channelId, uri.getQueryParameter("begin"), uri.getQueryParameter("end")}
                    : new String[] {channelId, uri.getQueryParameter("begin")});
            if ("1".equals(uri.getQueryParameter("senders"))) {
                // LEFT JOIN keeps messages whose sender has no users row; those rows get null user
                // columns.
                from = "messages LEFT JOIN users ON users.id = messages.sender_id";
            }
        } else {
            selection = keySelection(uri, selection);
            selectionArgs = keyArgs(uri, selectionArgs);
        }
        Cursor cursor = helper.getReadableDatabase().query(from, projection, selection, selectionArgs, null, null, sortOrder);
        // A notify on the table root reaches this cursor whichever URI it was opened with.
        cursor.setNotificationUri(getContext().getContentResolver(), DatabaseContract.uri(table));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        // With CONFLICT_REPLACE, a row whose UNIQUE id already exists is deleted and the new one
        // inserted, so a re-sent room or user overwrites the old row. Messages have no unique
        // column besides _id.
        long row = helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(table);
        if (row < 0) {
            return null;
        }
        // Messages are keyed by row id and the other tables by their id value, so the returned URI
        // works with the two-segment forms that the other methods accept. A failed insert returns
        // null.
        return Uri.withAppendedPath(DatabaseContract.uri(table), "messages".equals(table) ? String.valueOf(row) : values.getAsString("id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        int count = helper.getWritableDatabase().delete(table, keySelection(uri, selection), keyArgs(uri, selectionArgs));
        notifyChange(table);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        int count = helper.getWritableDatabase().update(table, values, keySelection(uri, selection), keyArgs(uri, selectionArgs));
        notifyChange(table);
        return count;
    }

    private void notifyChange(String table) {
        getContext().getContentResolver().notifyChange(DatabaseContract.uri(table), null);
    }

    private static String keySelection(Uri uri, String selection) {
        // Only table/key URIs get a key clause; a table-only URI uses the caller's selection
        // unchanged.
        if (uri.getPathSegments().size() != 2) {
            return selection;
        }
        // For example, messages/12 adds _id=? with "12", and rooms/42 adds id=? with "42"; keyArgs
        // places the value after the caller's arguments.
        return DatabaseUtils.concatenateWhere(selection, ("messages".equals(uri.getPathSegments().get(0)) ? "_id" : "id") + "=?");
    }

    private static String[] keyArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() != 2) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1: onCreate creates every table when the database file is first made.
            super(context, "welretor.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table except messages has a UNIQUE id column, which the CONFLICT_REPLACE in
            // insert relies on to overwrite rows.
            db.execSQL("CREATE TABLE users(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, first_name TEXT, last_name TEXT, company TEXT, title TEXT, image_url TEXT)");
            db.execSQL("CREATE TABLE rooms(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, type TEXT, title TEXT, description TEXT, has_joined INTEGER,"
                    + " member_count INTEGER, message_count INTEGER, target_user_ids TEXT, created INTEGER)");
            db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY, channel_id TEXT, message_index INTEGER, type TEXT, sender_id TEXT,"
                    + " timestamp INTEGER, text TEXT, status INTEGER, target_user_id TEXT)");
            db.execSQL("CREATE TABLE items(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, type TEXT, item_first_name TEXT, item_last_name TEXT, name TEXT,"
                    + " item_title TEXT, image_url TEXT, description TEXT, item_facebook TEXT, item_twitter TEXT, item_website TEXT,"
                    + " item_linkedIn TEXT, item_company TEXT, item_connected_user_id TEXT, item_session_ids TEXT)");
            db.execSQL("CREATE TABLE products(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, exhibitor_id TEXT, name TEXT, image_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
