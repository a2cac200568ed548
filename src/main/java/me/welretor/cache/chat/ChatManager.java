/*
 * Keeps the set of user ids blocked in chat and mirrors each block or unblock to the server. The
 * local set changes at once, before the request, so isBlocked answers immediately; the POST runs
 * later on Api.BACKGROUND.
 */
package me.welretor.cache.chat;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.welretor.api.Api;
import me.welretor.api.model.v2.chat.BlockedUser;
import me.welretor.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users this user has blocked in chat; each change is sent to the server.
 */
@Singleton
public class ChatManager {

    private final Set<String> blocked = Collections.synchronizedSet(new HashSet<>());

    @Inject
    public ChatManager() {
    }

    public boolean isBlocked(String userId) {
        return blocked.contains(userId);
    }

    public void blockUser(BlockedUser user) {
        setBlocked(user, true);
    }

    public void unblockUser(BlockedUser user) {
        setBlocked(user, false);
    }

    private void setBlocked(BlockedUser user, boolean block) {
        String userId = user.getUserId();
        if (block) {
            blocked.add(userId);
        } else {
            blocked.remove(userId);
        }
        // A failed request is only logged, and the local set keeps the new state, so it can differ
        // from the server.
        Api.BACKGROUND.execute(() -> {
            try {
                // Sends the new flag and the BlockedUser's date, taken via getTime(), to
                // /users/{id}/block.
                Api.call("POST", "/users/" + userId + "/block", new JSONObject().put("blocked", block).put("date", user.getDate().getTime()));
            } catch (IOException | JSONException e) {
                ViewUtils.logError("ChatManager", e);
            }
        });
    }
}
