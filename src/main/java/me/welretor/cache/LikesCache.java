/*
 * Answers and flips whether the signed-in user likes a feed item by searching the item's own like
 * list for a like whose user id matches the id stored in AppPreferences. No separate store is
 * kept, so the change lives only in that ActivityFeedItem object.
 */
package me.welretor.cache;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.model.Like;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * The signed-in user's like of a post, kept in the post's list of likes.
 */
public class LikesCache {

    private static final LikesCache INSTANCE = new LikesCache();

    public static LikesCache getInstance() {
        return INSTANCE;
    }

    public boolean isLiked(ActivityFeedItem item) {
        return ownLike(item) != null;
    }

    /** Adds or removes the user's like; returns the new state. */
    public boolean toggleLike(ActivityFeedItem item) {
        Like like = ownLike(item);
        if (like != null) {
            item.getLikes().remove(like);
            return false;
        }
        // The added like's User carries only the id, which is all that ownLike compares.
        item.getLikes().add(new Like(new User(userId(), null, null, null, null, null)));
        return true;
    }

    private Like ownLike(ActivityFeedItem item) {
        String userId = userId();
        for (Like like : item.getLikes()) {
            // Likes without a user are skipped; only the first match is returned, and only that
            // one is removed.
            if (like.getUser() != null && userId.equals(like.getUser().getId())) {
                return like;
            }
        }
        return null;
    }

    private String userId() {
        return AppPreferences.getUserId(WelreTorApplication.getInstance());
    }
}
