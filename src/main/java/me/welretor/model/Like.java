/*
 * One like on a feed item; LikesCache identifies it by its user's id.
 */
package me.welretor.model;

import java.io.Serializable;

public class Like implements Serializable {
    private final User user;

    public Like(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
