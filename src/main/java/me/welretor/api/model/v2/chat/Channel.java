/*
 * Holds a room id and, when read from a cursor, its description. The id never changes, and the
 * description stays null for the id-only constructor.
 */
package me.welretor.api.model.v2.chat;

import android.database.Cursor;

public class Channel {
    private final String id;
    private String description;

    public Channel(String id) {
        this.id = id;
    }

    /** Reads a row of ItemListProjections.RoomQuery. */
    public Channel(Cursor cursor) {
        // Column 1 is the id and column 4 the description, the same positions Room(Cursor) uses.
        this(cursor.getString(1));
        description = cursor.getString(4);
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
