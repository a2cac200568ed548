/*
 * Background task that posts an item's like state to /posts/{id}/like.
 */
package me.welretor.actions;

import java.io.IOException;

import me.welretor.api.Api;
import me.welretor.cache.LikesCache;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the post's current like state (as LikesCache holds it) to the server.
 */
public class LikeAction implements Runnable {

    private final ActivityFeedItem item;

    public LikeAction(ActivityFeedItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        try {
            // The state is read from LikesCache when the task runs, not when it is built, so a
            // queued like sends the latest toggle; the body is {"liked":true} or {"liked":false}.
            Api.call("POST", "/posts/" + item.getId() + "/like",
                    new JSONObject().put("liked", LikesCache.getInstance().isLiked(item)));
        } catch (IOException | JSONException e) {
            // Network, HTTP and JSON failures are only logged, and nothing is retried.
            ViewUtils.logError("LikeAction", e);
        }
    }
}
