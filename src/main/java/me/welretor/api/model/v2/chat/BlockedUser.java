/*
 * Immutable pair of a blocked user id and a Date. The Date is kept as passed, so if a caller
 * changes it, getDate returns the changed value.
 */
package me.welretor.api.model.v2.chat;

import java.util.Date;

public class BlockedUser {
    private final String userId;
    private final Date date;

    public BlockedUser(String userId, Date date) {
        this.userId = userId;
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public Date getDate() {
        return date;
    }
}
