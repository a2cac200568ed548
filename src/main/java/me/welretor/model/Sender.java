/*
 * Base of message senders that holds only an id. fromCursor always builds a User, reading columns
 * by position.
 */
package me.welretor.model;

import android.database.Cursor;

import java.io.Serializable;

public class Sender implements Serializable {
    protected String id;

    public Sender(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Every sender handed on is a User, read from a UserQuery row. */
    public static Sender fromCursor(Cursor cursor) {
        return User.fromCursor(cursor);
    }
}
