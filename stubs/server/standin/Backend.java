// A plain stand-in of the app's backend server, serving on this machine's loopback address from in-memory state seeded from a JSON file.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/*
 * Seed: {"users":[User], "channels":[Room fields ("id","type","title","description") plus "members":[userIds],
 * "disabled":bool, "messages":[{"index","type","senderId","timestamp","text"}]], "items":[Item, with a speaker's
 * "sessions" as item ids], "posts":[{"id","userId","likes":[userIds],"comments":n}]}; other keys are ignored.
 * Objects are the JSON that me.welretor.api.Api reads and writes; the caller is the X-User-Id header.
 */
public class Backend {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> users, channels, items, posts;
    private final Map<String, Set<WebSocket>> subscribers = new HashMap<>();
    // "caller>target" pairs
    private final Set<String> follows = new HashSet<>(), blocks = new HashSet<>(), mutes = new HashSet<>(),
            bookmarks = new HashSet<>(), flags = new HashSet<>();

    private Backend(JSONObject seed) throws JSONException {
        seed = new JSONObject(seed.toString());
        users = table(seed, "users");
        channels = table(seed, "channels");
        items = table(seed, "items");
        posts = table(seed, "posts");
        for (JSONObject ch : channels.values()) {
            if (!ch.has("members")) ch.put("members", new JSONArray());
            if (!ch.has("messages")) ch.put("messages", new JSONArray());
            JSONArray msgs = ch.getJSONArray("messages");
            for (int i = 0; i < msgs.length(); i++) msgs.getJSONObject(i).put("channelId", ch.getString("id"));
        }
    }

    public static Backend start(JSONObject seed) throws IOException {
        try {
            Backend b = new Backend(seed);
            b.server.setDispatcher(b.dispatcher);
            b.server.start(InetAddress.getLoopbackAddress(), 0);
            return b;
        } catch (JSONException e) {
            throw new IOException("bad seed", e);
        }
    }

    public String url() {
        return server.url("/").toString();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds a TEXT message from senderId to the channel, pushes it to its subscribers and returns it. */
    public synchronized JSONObject post(String channelId, String senderId, String text) {
        try {
            return add(channelId, senderId, "TEXT", text, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Read by tests: how many sockets are subscribed to the channel. */
    public synchronized int subscribers(String channelId) {
        return subscribers.getOrDefault(channelId, new HashSet<>()).size();
    }

    /** Read by tests: a stored row of users, channels, items or posts (null when there is none). */
    public synchronized JSONObject row(String table, String id) {
        return tables.get(table).get(id);
    }

    /** Read by tests: whether a "caller>target" pair is among the follows, blocks, mutes, bookmarks or flags. */
    public synchronized boolean holds(String relation, String pair) {
        return Map.of("follows", follows, "blocks", blocks, "mutes", mutes, "bookmarks", bookmarks, "flags", flags)
                .get(relation).contains(pair);
    }

    private Map<String, JSONObject> table(JSONObject seed, String name) throws JSONException {
        Map<String, JSONObject> t = new LinkedHashMap<>();
        JSONArray a = seed.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) t.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        tables.put(name, t);
        return t;
    }

    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            synchronized (Backend.this) {
                try {
                    return answer(request);
                } catch (JSONException e) {
                    return fail(400, "bad json");
                }
            }
        }
    };

    private MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        List<String> p = url.pathSegments();
        String caller = String.valueOf(request.getHeader("X-User-Id"));
        String id = p.size() > 1 ? p.get(1) : null;
        String route = request.getMethod() + " " + p.get(0) + (id != null ? "/*" : "") + (p.size() > 2 ? "/" + p.get(2) : "");
        JSONObject body = new JSONObject(request.getBodySize() > 0 ? request.getBody().readUtf8() : "{}");
        Map<String, JSONObject> table = tables.get(p.get(0));
        JSONObject target = table != null && id != null ? table.get(id) : null;
        if (table != null && id != null && target == null) return fail(404, "not found");
        if (target != null && table == channels && target.optBoolean("disabled")) return fail(403, "disabled");
        String key = caller + ">" + id;
        switch (route) {
            case "GET socket":
                return new MockResponse().withWebSocketUpgrade(sockets);
            case "GET channels/*": {
                int from = Integer.parseInt(url.queryParameter("from") != null ? url.queryParameter("from") : "0");
                JSONArray msgs = target.getJSONArray("messages"), out = new JSONArray();
                for (int i = 0; i < msgs.length(); i++) {
                    if (msgs.getJSONObject(i).getInt("index") >= from) out.put(message(msgs.getJSONObject(i)));
                }
                return ok(new JSONObject().put("channel", room(target, caller)).put("messages", out));
            }
            case "POST channels/*/join": {
                JSONArray members = target.getJSONArray("members");
                if (indexOf(members, caller) < 0) members.put(caller);
                return ok(new JSONObject().put("success", true).put("memberCount", members.length()));
            }
            case "POST channels/*/messages":
                return ok(add(id, caller, body.optString("type", "TEXT"), body.optString("text"),
                        body.has("targetUserId") ? body.getString("targetUserId") : null));
            case "GET rooms": {
                JSONArray out = new JSONArray();
                for (JSONObject ch : channels.values()) {
                    boolean group = "GROUP".equals(ch.optString("type"));
                    if (group ? indexOf(ch.getJSONArray("members"), caller) >= 0 : "TOPIC".equals(ch.optString("type"))) {
                        out.put(room(ch, caller));
                    }
                }
                return ok(new JSONObject().put("rooms", out));
            }
            case "POST rooms":
                return groupRoom(caller, body.getJSONArray("targetUserIds"));
            case "GET users": {
                JSONArray out = new JSONArray();
                String ids = url.queryParameter("ids");
                for (String uid : ids == null ? new String[0] : ids.split(",")) {
                    if (users.containsKey(uid)) out.put(users.get(uid));
                }
                return ok(new JSONObject().put("users", out));
            }
            case "POST users/*/follow":
                return ok(new JSONObject().put("following", toggle(follows, key)));
            case "POST users/*/block": {
                boolean on = body.optBoolean("blocked");
                if (on) blocks.add(key); else blocks.remove(key);
                return ok(new JSONObject().put("blocked", on));
            }
            case "POST users/*/mute":
                mutes.add(key);
                return ok(new JSONObject().put("muted", true));
            case "GET items/*":
                return ok(item(target));
            case "POST items/*/bookmark":
                return ok(new JSONObject().put("bookmarked", toggle(bookmarks, key)));
            case "POST posts/*/like": {
                JSONArray likes = target.optJSONArray("likes");
                if (likes == null) target.put("likes", likes = new JSONArray());
                int at = indexOf(likes, caller);
                if (body.optBoolean("liked") && at < 0) likes.put(caller);
                if (!body.optBoolean("liked") && at >= 0) likes.remove(at);
                return ok(new JSONObject().put("likes", likes.length()));
            }
            case "POST posts/*/comments":
                target.put("comments", target.optInt("comments") + 1);
                return ok(new JSONObject().put("comments", target.getInt("comments")));
            case "POST posts/*/flag":
                flags.add(key);
                return ok(new JSONObject().put("flagged", true));
            case "DELETE posts/*":
                posts.remove(id);
                return ok(new JSONObject().put("deleted", true));
            default:
                return fail(404, "not found");
        }
    }

    // Finds the caller's GROUP room with exactly these members, else makes one titled after the target.
    private MockResponse groupRoom(String caller, JSONArray targets) throws JSONException {
        Set<String> wanted = new HashSet<>();
        wanted.add(caller);
        for (int i = 0; i < targets.length(); i++) {
            if (!users.containsKey(targets.getString(i))) return fail(404, "not found");
            wanted.add(targets.getString(i));
        }
        int next = 1;
        for (JSONObject ch : channels.values()) {
            if ("GROUP".equals(ch.optString("type")) && wanted.equals(members(ch))) return ok(room(ch, caller));
            if (ch.getString("id").matches("\\d+")) next = Math.max(next, Integer.parseInt(ch.getString("id")) + 1);
        }
        JSONObject first = users.get(targets.getString(0));
        JSONObject ch = new JSONObject().put("id", String.valueOf(next)).put("type", "GROUP")
                .put("title", (first.optString("firstName") + " " + first.optString("lastName")).trim())
                .put("members", new JSONArray(wanted)).put("messages", new JSONArray());
        channels.put(ch.getString("id"), ch);
        return ok(room(ch, caller));
    }

    private JSONObject add(String channelId, String senderId, String type, String text, String targetUserId) throws JSONException {
        JSONArray msgs = channels.get(channelId).getJSONArray("messages");
        int index = 1;
        for (int i = 0; i < msgs.length(); i++) index = Math.max(index, msgs.getJSONObject(i).getInt("index") + 1);
        JSONObject msg = new JSONObject().put("channelId", channelId).put("index", index).put("type", type)
                .put("senderId", senderId).put("timestamp", System.currentTimeMillis()).put("text", text)
                .put("targetUserId", targetUserId);
        msgs.put(msg);
        JSONObject out = message(msg);
        String push = new JSONObject().put("message", out).toString();
        for (WebSocket ws : subscribers.getOrDefault(channelId, new HashSet<>())) ws.send(push);
        return out;
    }

    private JSONObject message(JSONObject msg) throws JSONException {
        return new JSONObject(msg.toString()).put("sender", users.get(msg.optString("senderId")));
    }

    private JSONObject room(JSONObject ch, String caller) throws JSONException {
        JSONArray members = ch.getJSONArray("members"), targets = new JSONArray();
        if ("GROUP".equals(ch.optString("type"))) {
            for (String m : members(ch)) if (!m.equals(caller)) targets.put(m);
        }
        return new JSONObject().put("id", ch.getString("id")).put("type", ch.optString("type", "TOPIC"))
                .put("title", ch.optString("title")).put("description", ch.optString("description"))
                .put("joined", indexOf(members, caller) >= 0).put("memberCount", members.length())
                .put("messageCount", ch.getJSONArray("messages").length()).put("targetUserIds", targets)
                .put("disabled", ch.optBoolean("disabled"));
    }

    private JSONObject item(JSONObject it) throws JSONException {
        JSONArray ids = it.optJSONArray("sessions"), sessions = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = items.get(ids.getString(i));
            if (s != null) sessions.put(new JSONObject().put("id", s.getString("id")).put("name", s.optString("name")));
        }
        return new JSONObject(it.toString()).put("sessions", sessions);
    }

    private static Set<String> members(JSONObject ch) throws JSONException {
        Set<String> s = new HashSet<>();
        JSONArray a = ch.getJSONArray("members");
        for (int i = 0; i < a.length(); i++) s.add(a.getString(i));
        return s;
    }

    private static int indexOf(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(value)) return i;
        return -1;
    }

    private static boolean toggle(Set<String> set, String key) {
        return set.add(key) || !set.remove(key);
    }

    private static MockResponse ok(JSONObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }

    private static MockResponse fail(int code, String error) {
        try {
            return ok(new JSONObject().put("error", error)).setResponseCode(code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final WebSocketListener sockets = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (Backend.this) {
                try {
                    String id = new JSONObject(text).optString("subscribe");
                    if (!id.isEmpty()) subscribers.computeIfAbsent(id, k -> new HashSet<>()).add(ws);
                } catch (JSONException ignored) {
                    // not a subscription
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            drop(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            drop(ws);
        }

        private void drop(WebSocket ws) {
            synchronized (Backend.this) {
                for (Set<WebSocket> s : subscribers.values()) s.remove(ws);
            }
        }
    };
}
