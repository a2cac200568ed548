/*
 * Copies a message row from a cursor into ContentValues keyed by column name, the shape
 * Api.sendMessage reads.
 */
package me.welretor.api.model.v2.chat;

import android.content.ContentValues;
import android.database.Cursor;

/** The stored row of a message to send again (columns 0..7 and 11 of ChannelMessageQuery). */
public class ChannelMessageRequest {
    /**
     * Array positions match cursor columns. The null slots 8 to 10 are skipped, so the joined
     * sender columns stay out of the values.
     */
    private static final String[] COLUMNS = {"_id", "channel_id", "message_index", "type", "sender_id", "timestamp", "text", "status",
            null, null, null, "target_user_id"};
    private final ContentValues values = new ContentValues();

    public ChannelMessageRequest(Cursor cursor) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i] == null) {
                continue;
            }
            // Each value keeps the cursor's own type: integers go in as Long, NULL as an explicit
            // null and anything else as a string. This is why getAsLong on _id and timestamp works
            // in sendMessage.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(COLUMNS[i]);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(COLUMNS[i], cursor.getLong(i));
                    break;
                default:
                    values.put(COLUMNS[i], cursor.getString(i));
            }
        }
    }

    public ContentValues getValues() {
        return values;
    }
}
