/*
 * Talks JSON to the server over HTTP and copies its answers into the content provider tables. Work
 * runs on the single BACKGROUND thread. call blocks on the network, and the store methods turn
 * JSON objects into rows through values(). sendMessage ties both together for outgoing messages,
 * and results reach the UI on the main thread, either as posted runnables or as EventBus events
 * through post.
 */
package me.welretor.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.db.provider.DatabaseContract;
import me.welretor.db.provider.UserContract;
import me.welretor.events.ChannelEvents;
import me.welretor.util.ViewUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's JSON client, and the writes of its answers into the local store.
 */
public final class Api {

    /**
     * One thread, so tasks queued by FavoritesManager, ItemApi and the socket run strictly one
     * after another, in order.
     */
    public static final Executor BACKGROUND = Executors.newSingleThreadExecutor();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Carries the HTTP status so callers can react to one code, as sendMessage does for 403.
     */
    public static class HttpError extends IOException {
        public final int code;

        public HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private Api() {
    }

    public static void onMain(Runnable runnable) {
        // Each call makes a new Handler, but all of them post to the one main looper, which runs
        // them in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void post(Object event) {
        // EventBus subscribers therefore always receive events on the main thread, whatever thread
        // called post.
        onMain(() -> EventBus.getDefault().post(event));
    }

    /**
     * Blocks, so it must run off the main thread. It returns the parsed body, or an empty object
     * for an empty body, and throws HttpError for any non-2xx status.
     */
    public static JSONObject call(String method, String path, JSONObject body) throws IOException {
        WelreTorApplication app = WelreTorApplication.getInstance();
        // Only a bodiless GET goes out without a body; any other method without one sends "{}".
        RequestBody content = body == null && method.equals("GET") ? null
                : RequestBody.create(JSON, body == null ? "{}" : body.toString());
        Request request = new Request.Builder()
                .url(AppPreferences.getServerUrl(app).replaceAll("/+$", "") + path)
                .header("X-User-Id", AppPreferences.getUserId(app))
                .method(method, content)
                .build();
        // try-with-resources closes the response on every path, including when HttpError is
        // thrown.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpError(response.code());
            }
            String text = response.body().string();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            // Wrapping keeps one checked IOException for callers, who then treat a malformed body
            // like a network failure.
            throw new IOException(e);
        }
    }

    public static void storeUser(JSONObject user) {
        // Column names take the server's camelCase keys, e.g. first_name comes from firstName.
        resolver().insert(UserContract.CONTENT_URI, values(user, "id", "id", "first_name", "firstName",
                "last_name", "lastName", "company", "company", "title", "title", "image_url", "imageUrl"));
    }

    public static void storeRoom(JSONObject room) {
        ContentValues row = values(room, "id", "id", "type", "type", "title", "title", "description", "description");
        // An absent joined flag stores 0, and absent counts store 0.
        row.put("has_joined", room.optBoolean("joined") ? 1 : 0);
        row.put("member_count", room.optInt("memberCount"));
        row.put("message_count", room.optInt("messageCount"));
        JSONArray targets = room.optJSONArray("targetUserIds");
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas, the form Room(Cursor) splits again: ["4","9"] gives "4,9",
        // and a missing array gives "".
        for (int i = 0; targets != null && i < targets.length(); i++) {
            ids.append(i > 0 ? "," : "").append(targets.optString(i));
        }
        row.put("target_user_ids", ids.toString());
        resolver().insert(DatabaseContract.ChannelContract.CONTENT_URI, row);
    }

    public static void storeMessage(JSONObject message) {
        // The sender is stored first, so queries that join a message to its user find the name and
        // image.
        JSONObject sender = message.optJSONObject("sender");
        if (sender != null) {
            storeUser(sender);
        }
        ContentValues row = values(message, "channel_id", "channelId", "type", "type", "sender_id", "senderId",
                "text", "text", "target_user_id", "targetUserId");
        // A missing index or timestamp stores 0.
        row.put("message_index", message.optInt("index"));
        row.put("timestamp", message.optLong("timestamp"));
        row.put("status", 0);
        // The server's copy takes the place of the row of its index, but not of a failed one waiting to be sent again.
        resolver().delete(ChannelMessageContract.CONTENT_URI, "channel_id = ? AND message_index = ? AND status = 0",
                new String[] {row.getAsString("channel_id"), row.getAsString("message_index")});
        resolver().insert(ChannelMessageContract.CONTENT_URI, row);
    }

    public static void storeItem(JSONObject item) {
        // Each session becomes its own row in the item table with only id and name, and the item
        // keeps their ids joined by commas, e.g. "s1,s2".
        JSONArray sessions = item.optJSONArray("sessions");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject session = sessions.optJSONObject(i);
            resolver().insert(DatabaseContract.ItemContract.CONTENT_URI, values(session, "id", "id", "name", "name"));
            ids.append(i > 0 ? "," : "").append(session.optString("id"));
        }
        ContentValues row = values(item, "id", "id", "type", "type", "item_first_name", "firstName",
                "item_last_name", "lastName", "name", "name", "item_title", "title", "image_url", "imageUrl",
                "description", "description", "item_facebook", "facebook", "item_twitter", "twitter",
                "item_website", "website", "item_linkedIn", "linkedIn", "item_company", "company",
                "item_connected_user_id", "connectedUserId");
        row.put("item_session_ids", ids.toString());
        resolver().insert(DatabaseContract.ItemContract.CONTENT_URI, row);
    }

    /**
     * Sends a row of the messages table. The server's copy (its index and time) then takes the
     * row's place; a failure marks the row status 1.
     */
    public static void sendMessage(ContentValues row) {
        // The row must carry its _id; every update and the delete go through this single-row URI.
        Uri uri = ChannelMessageContract.buildMessageUri(row.getAsLong("_id"));
        String channelId = row.getAsString("channel_id");
        ContentValues status = new ContentValues();
        status.put("status", 0);
        // Status goes back to 0 before the request, so a row that failed earlier no longer shows
        // as failed while it is resent.
        resolver().update(uri, status, null, null);
        try {
            JSONObject body = new JSONObject().put("type", row.getAsString("type")).put("text", row.getAsString("text"))
                    .put("timestamp", row.getAsLong("timestamp")).put("targetUserId", row.getAsString("target_user_id"));
            JSONObject message = call("POST", "/channels/" + channelId + "/messages", body);
            // On success the local row is removed and the server's copy is stored instead, with
            // its own index and time. The return skips the failure marking below.
            resolver().delete(uri, null, null);
            storeMessage(message);
            return;
        } catch (IOException | JSONException e) {
            ViewUtils.logError("Api", e);
            // A 403 also posts ChannelDisabledEvent on the main thread; every failure still ends
            // with status 1.
            if (e instanceof HttpError && ((HttpError) e).code == 403) {
                post(new ChannelEvents.ChannelDisabledEvent());
            }
        }
        status.put("status", 1);
        resolver().update(uri, status, null, null);
    }

    /** Row values from pairs of column and JSON key; a missing or null key stores null. */
    private static ContentValues values(JSONObject json, String... columnsAndKeys) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndKeys.length; i += 2) {
            String key = columnsAndKeys[i + 1];
            row.put(columnsAndKeys[i], json.isNull(key) ? null : json.optString(key));
        }
        return row;
    }

    private static ContentResolver resolver() {
        // Needs the application created, since getInstance is null before onCreate.
        return WelreTorApplication.getInstance().getContentResolver();
    }
}
