package me.welretor.api.model.v2.chat;

import android.database.Cursor;

import me.welretor.model.User;

/** One row of ChannelMessageQuery: the message with its sender's name and image. */
public class ChannelMessage {
    private final String text;
    private final long timestamp;
    private final User sender;

    public ChannelMessage(Cursor cursor) {
        // Text comes from column 6 and time from column 5.
        text = cursor.getString(6);
        timestamp = cursor.getLong(5);
        // Column 4 holds the sender id. When it is null the message has no sender and getSender
        // returns null; otherwise columns 8 to 10 fill the User, and two of its arguments stay
        // null.
        sender = cursor.isNull(4) ? null
                : new User(cursor.getString(4), cursor.getString(8), cursor.getString(9), null, null, cursor.getString(10));
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getSender() {
        return sender;
    }
}
