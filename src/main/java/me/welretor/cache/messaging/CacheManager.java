/*
 * Writes outgoing messages to the local messages table and reads room rows. add runs on
 * Api.BACKGROUND: it picks the next message_index in the channel, inserts the row so that cursors
 * on messages refresh, then passes the same row, now holding its _id, to Api.sendMessage. getRoom
 * and hasRoom query on the caller's thread.
 */
package me.welretor.cache.messaging;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.api.Api;
import me.welretor.api.model.v2.messaging.Message;
import me.welretor.api.model.v2.messaging.Room;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.db.provider.DatabaseContract.ChannelContract;
import me.welretor.ui.itemlists.ItemListProjections;

/**
 * Outgoing messages and the stored rooms.
 */
@Singleton
public class CacheManager {

    @Inject
    public CacheManager() {
    }

    /** Stores the message as the channel's newest row, so it shows at once, then sends it. */
    public void add(Message message) {
        Api.BACKGROUND.execute(() -> {
            String channelId = String.valueOf(message.getRoomId());
            ContentValues row = new ContentValues();
            row.put("channel_id", channelId);
            // One past the highest stored index: a highest index of 4 gives 5, and an empty
            // channel gives -1 + 1 = 0.
            row.put("message_index", highestIndex(channelId) + 1);
            row.put("type", message.getType());
            row.put("sender_id", message.getSenderId());
            row.put("timestamp", message.getDate().getTime());
            row.put("text", message.getBody().getText());
            row.put("status", message.getStatus());
            row.put("target_user_id", message.getTargetUserId());
            // The provider answers an insert into messages with messages/<rowId>, so parseId
            // yields the new row's _id.
            row.put("_id", ContentUris.parseId(resolver().insert(ChannelMessageContract.CONTENT_URI, row)));
            Api.sendMessage(row);
        });
    }

    public Room getRoom(String roomId) {
        try (Cursor cursor = resolver().query(ChannelContract.buildRoomUri(roomId),
                ItemListProjections.RoomQuery.PROJECTION, null, null, null)) {
            // A missing room gives null here, unlike ChannelCache.getChannel.
            return cursor != null && cursor.moveToFirst() ? new Room(cursor) : null;
        }
    }

    /** Whether a room of that type has the user among its target users. */
    public boolean hasRoom(String userId, String type) {
        // Wrapping the stored list in commas lets only a whole id match: ",a,b,c," LIKE "%,b,%" is
        // true, while the id "b" does not match "bb". Rows whose target_user_ids is null never
        // match.
        try (Cursor cursor = resolver().query(ChannelContract.CONTENT_URI, ItemListProjections.RoomQuery.PROJECTION,
                "type = ? AND ',' || target_user_ids || ',' LIKE ?", new String[] {type, "%," + userId + ",%"}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    private int highestIndex(String channelId) {
        // end -1 and senders 0 select every message of the channel from index 0, with no user
        // join. The sort is descending, so the first row holds the highest index.
        try (Cursor cursor = resolver().query(ChannelMessageContract.buildMessagesUri(channelId, 0, -1, 0),
                new String[] {"message_index"}, null, null, "message_index DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private ContentResolver resolver() {
        return WelreTorApplication.getInstance().getContentResolver();
    }
}
