/*
 * Wraps AsyncQueryHandler, which runs each started query or insert on a worker thread, and
 * forwards the two completions to one QueryListener along with the token and cookie the caller
 * passed.
 */
package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Runs provider queries and inserts off the main thread and reports back on it. */
public class QueryHandler extends AsyncQueryHandler {
    private final QueryListener listener;

    /**
     * Must be built on a thread that has a Looper, because the completions arrive on that thread.
     */
    public QueryHandler(Context context, QueryListener listener) {
        super(context.getContentResolver());
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The cursor may be null when the query failed.
        listener.onQueryComplete(token, cookie, cursor);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        listener.onInsertComplete(token, cookie, uri);
    }

    public interface QueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);
    }
}
