package me.welretor.api.model.v2.chat;

import android.database.Cursor;

public class Channel {
    private final String id;
    private String title;
    private String description;

    public Channel(String id) {
        this.id = id;
    }

    /** Reads a row of ItemListProjections.RoomQuery. */
    public Channel(Cursor cursor) {
        this(cursor.getString(1));
        title = cursor.getString(3);
        description = cursor.getString(4);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
