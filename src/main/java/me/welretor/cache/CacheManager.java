/*
 * Tracks which user ids the signed-in user follows, in one process-wide set, and tells every
 * registered listener after each setFollowing call. FollowUserAction feeds the set with the
 * server's answer. Screens read isFollowing and register here so they can redraw.
 */
package me.welretor.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welretor.api.Api;

/**
 * Whom this user follows; listeners hear of each change on the main thread.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Synchronized so that background writers and main-thread readers can call contains, add and
     * remove at the same time.
     */
    private final Set<String> following = Collections.synchronizedSet(new HashSet<>());
    /**
     * Iteration works on a snapshot, so a listener may remove itself inside onCacheUpdated;
     * listeners stay referenced until removeListener is called.
     */
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public boolean isFollowing(String userId) {
        return following.contains(userId);
    }

    public void setFollowing(String userId, boolean follow) {
        if (follow) {
            following.add(userId);
        } else {
            following.remove(userId);
        }
        // Runs even when the set did not change, for example when an id that is already followed
        // is added again.
        Api.onMain(() -> {
            for (CacheListener listener : listeners) {
                listener.onCacheUpdated();
            }
        });
    }

    public void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }
}
