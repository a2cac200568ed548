/*
 * Loads one item and its sessions from /items/{id} on the background thread, stores them through
 * Api.storeItem, and reports to the listener on the main thread.
 */
package me.welretor.api;

import android.os.Bundle;

import java.io.IOException;

import me.welretor.ui.LoaderHelper;

/**
 * Fetches an item (a speaker) into the local store; its loader sees the change.
 */
public final class ItemApi {

    private ItemApi() {
    }

    public static void fetchItem(String itemId, LoaderHelper.Listener callback) {
        // Posted before the work is queued, so on the main looper onStart always runs before
        // onSuccess or onFailure.
        Api.onMain(callback::onStart);
        Api.BACKGROUND.execute(() -> {
            Bundle result = new Bundle();
            try {
                Api.storeItem(Api.call("GET", "/items/" + itemId, null));
                result.putString("itemId", itemId);
                Api.onMain(() -> callback.onSuccess(result));
            } catch (IOException e) {
                // On failure the bundle holds the exception's text under "error"; on success it
                // holds "itemId".
                result.putString("error", e.toString());
                Api.onMain(() -> callback.onFailure(result));
            }
        });
    }
}
