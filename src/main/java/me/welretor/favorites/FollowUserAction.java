/*
 * Runnable that toggles following a user on the server and stores the answer through
 * CacheManager.setFollowing, which then notifies its listeners.
 */
package me.welretor.favorites;

import java.io.IOException;

import me.welretor.api.Api;
import me.welretor.cache.CacheManager;
import me.welretor.util.ViewUtils;

/**
 * Toggles following a user on the server and keeps its answer in the CacheManager.
 */
public class FollowUserAction implements Runnable {

    private final String userId;

    public FollowUserAction(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // A missing following field reads as false and unfollows the user locally; an
            // IOException changes nothing.
            boolean following = Api.call("POST", "/users/" + userId + "/follow", null).optBoolean("following");
            CacheManager.getInstance().setFollowing(userId, following);
        } catch (IOException e) {
            ViewUtils.logError("FollowUserAction", e);
        }
    }
}
