/*
 * Asks the server, on Api.BACKGROUND, for each channel's messages after the newest local index,
 * and stores the channel and its messages. It then calls the listener once on the main thread,
 * unless cancel was called. newestIndex comes from the cursor given at construction or to
 * updateCursor and is read when a sync starts, so update it first. A channel whose request fails
 * is logged and skipped, and a 403 also posts ChannelDisabledEvent.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.api.Api;
import me.welretor.api.model.v2.chat.Channel;
import me.welretor.events.ChannelEvents;
import me.welretor.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches channels' messages from the server into the local store, then tells the listener.
 */
public class ChannelSyncHelper {

    public interface Listener {
        void onSyncComplete();
    }

    private final Listener listener;
    private volatile boolean cancelled;
    /**
     * -1 means no local messages are known, so the first sync asks from index 0.
     */
    private volatile int newestIndex = -1;

    public ChannelSyncHelper() {
        // With no listener, syncs still store their data but nobody is told.
        this(null, null, null);
    }

    public ChannelSyncHelper(Context context, Cursor cursor, Listener listener) {
        this.listener = listener;
        updateCursor(cursor);
    }

    public void syncChannel(Channel channel) {
        sync(Collections.singletonList(channel.getId()));
    }

    public void syncChannels(List<Integer> channelIds) {
        List<String> ids = new ArrayList<>();
        for (Integer id : channelIds) {
            ids.add(String.valueOf(id));
        }
        sync(ids);
    }

    public void cancel() {
        cancelled = true;
    }

    /** Remembers the newest local index (the cursor holds the newest row first); syncs ask for later ones. */
    public void updateCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            // Column 2 is read as the message index; a null or empty cursor keeps the previous
            // value.
            newestIndex = cursor.getInt(2);
        }
    }

    private void sync(List<String> channelIds) {
        // Captured before queueing, so newest index 41 gives from=42 for every channel in this
        // call, and updateCursor calls made meanwhile do not change it.
        int from = newestIndex + 1;
        Api.BACKGROUND.execute(() -> {
            for (String id : channelIds) {
                try {
                    JSONObject answer = Api.call("GET", "/channels/" + id + "?from=" + from, null);
                    Api.storeRoom(answer.getJSONObject("channel"));
                    JSONArray messages = answer.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        Api.storeMessage(messages.getJSONObject(i));
                    }
                } catch (IOException | JSONException e) {
                    ViewUtils.logError("ChannelSyncHelper", e);
                    // Only an HTTP 403 marks the channel disabled; every failure is logged and the
                    // loop moves on to the next id.
                    if (e instanceof Api.HttpError && ((Api.HttpError) e).code == 403) {
                        Api.post(new ChannelEvents.ChannelDisabledEvent());
                    }
                }
            }
            // Completion is reported even when some or all channels failed.
            if (listener != null) {
                Api.onMain(() -> {
                    if (!cancelled) {
                        listener.onSyncComplete();
                    }
                });
            }
        });
    }
}
