/*
 * Runnable that asks the server to toggle an item's bookmark and stores the resulting state in
 * BookmarkCache.
 */
package me.welretor.favorites;

import java.io.IOException;

import me.welretor.api.Api;
import me.welretor.cache.BookmarkCache;
import me.welretor.util.ViewUtils;

/**
 * Toggles an item's bookmark on the server and keeps its answer in the BookmarkCache.
 */
public class FavoriteItem implements Runnable {

    private final String itemId;

    public FavoriteItem(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void run() {
        try {
            // optBoolean yields false when the field is missing, and that is then stored as not
            // bookmarked.
            boolean bookmarked = Api.call("POST", "/items/" + itemId + "/bookmark", null).optBoolean("bookmarked");
            BookmarkCache.getInstance().setBookmarked(itemId, bookmarked);
        } catch (IOException e) {
            // A failed request leaves the cache unchanged.
            ViewUtils.logError("FavoriteItem", e);
        }
    }
}
