/*
 * Handles channel work against the server and the local store. requestDirectChannel and
 * joinChannel each run one server call on Api.BACKGROUND and answer by posting an event, while
 * getChannel reads a room row on the caller's thread. A join also writes its result into the rooms
 * table, whose change notification refreshes any open room cursor.
 */
package me.welretor.cache.channels;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.api.Api;
import me.welretor.api.model.v2.chat.Channel;
import me.welretor.db.provider.DatabaseContract.ChannelContract;
import me.welretor.events.ChannelEvents;
import me.welretor.model.User;
import me.welretor.ui.itemlists.ItemListProjections;
import me.welretor.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channels: direct room requests, joins, and the stored channel rows.
 */
@Singleton
public class ChannelCache {

    private static final String TAG = "ChannelCache";

    @Inject
    public ChannelCache() {
    }

    public void requestDirectChannel(User user) {
        Api.BACKGROUND.execute(() -> {
            try {
                // Creates a GROUP room whose only target user is this user. The answer goes to
                // Api.storeRoom before the DirectChannelEvent carrying its id is posted.
                JSONObject room = Api.call("POST", "/rooms", new JSONObject().put("type", "GROUP")
                        .put("targetUserIds", new JSONArray().put(user.getId())));
                Api.storeRoom(room);
                Api.post(new ChannelEvents.DirectChannelEvent(user.getId(), room.getString("id")));
            } catch (IOException | JSONException e) {
                // On failure nothing is posted, so no DirectChannelEvent arrives for this request.
                ViewUtils.logError(TAG, e);
            }
        });
    }

    public void joinChannel(int channelId) {
        Api.BACKGROUND.execute(() -> Api.post(join(String.valueOf(channelId))));
    }

    /** The stored channel, or one that knows only its id. */
    public Channel getChannel(String id) {
        // try-with-resources closes the cursor, and it skips the close when query returns null.
        try (Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(
                ChannelContract.buildRoomUri(id), ItemListProjections.RoomQuery.PROJECTION, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new Channel(cursor) : new Channel(id);
        }
    }

    private ChannelEvents.ChannelJoinedEvent join(String channelId) {
        try {
            JSONObject answer = Api.call("POST", "/channels/" + channelId + "/join", null);
            // The row is updated only on success: has_joined becomes 1 and member_count takes the
            // server's count, or 0 if the count is absent.
            if (answer.optBoolean("success")) {
                ContentValues row = new ContentValues();
                row.put("has_joined", 1);
                row.put("member_count", answer.optInt("memberCount"));
                WelreTorApplication.getInstance().getContentResolver()
                        .update(ChannelContract.buildRoomUri(channelId), row, null, null);
            }
            return new ChannelEvents.ChannelJoinedEvent(answer.optBoolean("success"), answer.optInt("memberCount"));
        } catch (IOException e) {
            ViewUtils.logError(TAG, e);
            // A network failure still yields an event, one that reports failure with a member
            // count of 0.
            return new ChannelEvents.ChannelJoinedEvent(false, 0);
        }
    }
}
