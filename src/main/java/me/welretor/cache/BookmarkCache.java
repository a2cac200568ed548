/*
 * Process-wide, in-memory set of bookmarked item ids behind one eagerly created instance; nothing
 * is written to storage.
 */
package me.welretor.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The items this user has bookmarked, as the server last answered.
 */
public class BookmarkCache {

    private static final BookmarkCache INSTANCE = new BookmarkCache();
    /**
     * A synchronized set, so any thread can read and write it. Each call is atomic on its own, but
     * a check followed by a set is not.
     */
    private final Set<String> bookmarked = Collections.synchronizedSet(new HashSet<>());

    public static BookmarkCache getInstance() {
        return INSTANCE;
    }

    public boolean isBookmarked(String itemId) {
        return bookmarked.contains(itemId);
    }

    public void setBookmarked(String itemId, boolean bookmark) {
        // Adding an id twice, or removing one that is absent, changes nothing.
        if (bookmark) {
            bookmarked.add(itemId);
        } else {
            bookmarked.remove(itemId);
        }
    }
}
