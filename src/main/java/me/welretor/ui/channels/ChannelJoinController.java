/*
 * Runs /rooms or /users requests on Api.BACKGROUND, stores each returned row with Api.storeRoom or
 * Api.storeUser, then reports through deliver. start reports success to JoinCallbacks for any call
 * that did not fail, even one with zero rooms. requestUsers calls RoomCallbacks.onRetry only when
 * at least one user was stored. cancel suppresses callbacks, including ones already queued, and
 * refresh allows them again; the network work itself always runs to the end.
 */
package me.welretor.ui.channels;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import me.welretor.api.Api;
import me.welretor.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the user's rooms, or missing users, into the local store for MessagingActivity.
 * Callbacks go to the given handler (the main thread when null) unless cancelled.
 */
public class ChannelJoinController {

    public interface JoinCallbacks {
        void onJoinResult(boolean success);
    }

    public interface RoomCallbacks {
        void onRetry();
    }

    private final JoinCallbacks joinCallbacks;
    private final RoomCallbacks roomCallbacks;
    private final Handler handler;
    /**
     * volatile because the caller's thread writes it while the delivering thread reads it just
     * before each callback.
     */
    private volatile boolean cancelled;

    public ChannelJoinController(JoinCallbacks joinCallbacks, RoomCallbacks roomCallbacks, Handler handler) {
        this.joinCallbacks = joinCallbacks;
        this.roomCallbacks = roomCallbacks;
        this.handler = handler;
    }

    public void refresh() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start() {
        Api.BACKGROUND.execute(() -> {
            // Zero rooms still counts as success; only -1, meaning an IOException or
            // JSONException, is a failure.
            boolean ok = fetch("/rooms", "rooms") >= 0;
            deliver(() -> joinCallbacks.onJoinResult(ok));
        });
    }

    /** Retries only when users came back, so an unknown user does not loop. */
    public void requestUsers(List<String> userIds) {
        Api.BACKGROUND.execute(() -> {
            // For example, ids a and b give /users?ids=a,b; the joined text goes into the path as
            // it is.
            if (fetch("/users?ids=" + TextUtils.join(",", userIds), "users") > 0) {
                deliver(roomCallbacks::onRetry);
            }
        });
    }

    /** Stores each room or user of the answer; returns their count, -1 when the call failed. */
    private int fetch(String path, String key) {
        try {
            JSONArray rows = Api.call("GET", path, null).getJSONArray(key);
            for (int i = 0; i < rows.length(); i++) {
                // key picks both the answer field and the store method; any key other than rooms
                // is stored as users.
                if (key.equals("rooms")) {
                    Api.storeRoom(rows.getJSONObject(i));
                } else {
                    Api.storeUser(rows.getJSONObject(i));
                }
            }
            return rows.length();
        } catch (IOException | JSONException e) {
            ViewUtils.logError("ChannelJoinController", e);
            return -1;
        }
    }

    private void deliver(Runnable callback) {
        // The cancel check runs when the callback executes, not when it is queued, so a cancel
        // after queueing still suppresses it.
        Runnable guarded = () -> {
            if (!cancelled) {
                callback.run();
            }
        };
        if (handler != null) {
            handler.post(guarded);
        } else {
            Api.onMain(guarded);
        }
    }
}
