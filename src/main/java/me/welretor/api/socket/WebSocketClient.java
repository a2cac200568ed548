/*
 * Keeps one socket to the server and the set of channel subscriptions it should carry. subscribe
 * opens the socket lazily, and once OkHttp reports it open every remembered subscription is sent.
 * Pushed messages are written through Api.storeMessage on the background thread. State changes
 * happen under the instance lock, and open and close transitions reach the UI as
 * WebSocketStateEvent on the main thread.
 */
package me.welretor.api.socket;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.Api;
import me.welretor.events.WebSocketStateEvent;
import me.welretor.util.ViewUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's socket (GET /socket): subscribes to channels and stores the messages it pushes.
 */
@Singleton
public class WebSocketClient {

    public enum State { WEB_SOCKET_OPENED, WEB_SOCKET_CLOSED }

    public enum ChannelType { CHAT }

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Insertion-ordered, so after each open the subscriptions are resent in the order they were
     * added.
     */
    private final Set<SocketSubscription> subscriptions = new LinkedHashSet<>();
    /**
     * The current socket; callbacks from any older socket are ignored by comparing against it.
     */
    private WebSocket socket;
    /**
     * True only between onOpen and a close, so subscribe knows whether to send now or leave it to
     * onOpen.
     */
    private boolean open;

    @Inject
    public WebSocketClient() {
    }

    public synchronized void subscribe(SocketSubscription subscription) {
        // A direct room still being created has none yet; kept, it would break every later open.
        if (subscription == null) {
            return;
        }
        subscriptions.add(subscription);
        // With no socket, a new one is opened with the same address and X-User-Id rules as
        // Api.call, and the new subscription goes out from onOpen with the rest.
        if (socket == null) {
            Context app = WelreTorApplication.getInstance();
            Request request = new Request.Builder()
                    .url(AppPreferences.getServerUrl(app).replaceAll("/+$", "") + "/socket")
                    .header("X-User-Id", AppPreferences.getUserId(app))
                    .build();
            socket = client.newWebSocket(request, new Listener());
        } else if (open) {
            send(socket, subscription);
        }
    }

    /** Closes the socket quietly: no CLOSED event, since the app asked for it. */
    public synchronized void disconnect() {
        // Subscriptions are dropped too, so the next subscribe starts a socket carrying only its
        // own channel.
        subscriptions.clear();
        if (socket != null) {
            socket.close(1000, null);
            // Nulling socket makes closed() ignore the later onClosed from this socket.
            socket = null;
            open = false;
        }
    }

    private void send(WebSocket ws, SocketSubscription subscription) {
        // The id goes out as a JSON string, so channel 42 sends {"subscribe":"42"}.
        ws.send("{\"subscribe\":\"" + subscription.channelId + "\"}");
    }

    private synchronized void closed(WebSocket ws) {
        // After an unexpected close the subscriptions are kept, so the next subscribe reopens the
        // socket and resends all of them.
        if (ws == socket) {
            socket = null;
            open = false;
            Api.post(new WebSocketStateEvent(State.WEB_SOCKET_CLOSED));
        }
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (WebSocketClient.this) {
                // A socket that was replaced or disconnected before it opened is ignored here.
                if (ws != socket) {
                    return;
                }
                open = true;
                for (SocketSubscription subscription : subscriptions) {
                    send(ws, subscription);
                }
            }
            // Posted outside the lock; Api.post hands it to the main thread.
            Api.post(new WebSocketStateEvent(State.WEB_SOCKET_OPENED));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                // Only frames carrying a "message" object are stored. Anything else is ignored,
                // and unparsable text is logged.
                JSONObject message = new JSONObject(text).optJSONObject("message");
                if (message != null) {
                    // Storing runs on Api's single background thread, in line with other database
                    // work, not on OkHttp's reader thread.
                    Api.BACKGROUND.execute(() -> Api.storeMessage(message));
                }
            } catch (JSONException e) {
                ViewUtils.logError("WebSocketClient", e);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answers the server's close with a normal close, after which onClosed arrives.
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            // A failure counts as a close, so the next subscribe opens a new socket.
            closed(ws);
        }
    }
}
