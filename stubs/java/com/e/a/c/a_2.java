// Stand-in for an unavailable model-cursor library, written from its callers: a loader of model cursors.
package com.e.a.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.e.a.a.c_2;

/** Queries the uri set by a(Uri) and reloads when its data changes. */
public class a_2<T extends com.e.a.b.a_2> extends AsyncTaskLoader<c_2<T>> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final T prototype;
    private final String selection;
    private final String[] selectionArgs;
    private Uri uri;
    private c_2<T> cursor;

    public a_2(Context context, T prototype, String selection, String[] selectionArgs) {
        super(context);
        this.prototype = prototype;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public void a(Uri uri) {
        this.uri = uri;
    }

    @Override
    public c_2<T> loadInBackground() {
        Cursor c = getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (c == null) {
            return null;
        }
        c.getCount();
        c.registerContentObserver(observer);
        return new c_2<>(c, prototype);
    }

    @Override
    public void deliverResult(c_2<T> data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        c_2<T> old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(c_2<T> data) {
        if (data != null) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
