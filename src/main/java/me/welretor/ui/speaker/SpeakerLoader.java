/*
 * Loads one speaker off the main thread and keeps the last result, handing it back at once when
 * the loader starts again. The content observer registered in the constructor reports each change
 * to the items table, and the loader reloads on that change or on its next start. onReset
 * unregisters the observer.
 */
package me.welretor.ui.speaker;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import me.welretor.db.provider.DatabaseContract;

/**
 * Loads a speaker from the items table with its session ids. A speaker of type 3 is not stored
 * yet; the loader reloads whenever the items table changes.
 */
public class SpeakerLoader extends AsyncTaskLoader<SpeakerViewModel> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final String itemId;
    private SpeakerViewModel speaker;

    public SpeakerLoader(Context context, String itemId) {
        super(context);
        this.itemId = itemId;
        context.getContentResolver().registerContentObserver(DatabaseContract.ItemContract.CONTENT_URI, true, observer);
    }

    @Override
    public SpeakerViewModel loadInBackground() {
        // Copies the projection with one extra slot, which leaves the shared PROJECTION array
        // unchanged; the session ids column goes in that last slot.
        String[] projection = Arrays.copyOf(SpeakerViewModel.SpeakerColumns.PROJECTION, SpeakerViewModel.SpeakerColumns.PROJECTION.length + 1);
        projection[projection.length - 1] = "items.item_session_ids";
        try (Cursor cursor = getContext().getContentResolver().query(DatabaseContract.ItemContract.buildItemUri(itemId), projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return new SpeakerViewModel(3, itemId);
            }
            SpeakerViewModel result = new SpeakerViewModel();
            result.fromCursor(cursor);
            String sessionIds = cursor.getString(projection.length - 1);
            // A list such as "4,9" gives two session ids. Null or empty gives an empty list,
            // because splitting an empty string would give one empty id.
            result.setSessions(StringUtils.isEmpty(sessionIds) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(sessionIds.split(","))));
            return result;
        }
    }

    @Override
    public void deliverResult(SpeakerViewModel data) {
        // Kept even while stopped, so onStartLoading can deliver it later.
        speaker = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (speaker != null) {
            deliverResult(speaker);
        }
        // Reloads if the items table changed while the loader was stopped, or if nothing has been
        // loaded yet.
        if (takeContentChanged() || speaker == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        speaker = null;
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
