/*
 * Callback with no arguments that CacheManager runs after every follow change.
 */
package me.welretor.cache;

public interface CacheListener {
    void onCacheUpdated();
}
