/*
 * Immutable holder of one WebSocketClient.State, set in the constructor and returned unchanged by
 * getState.
 */
package me.welretor.events;

import me.welretor.api.socket.WebSocketClient;

public class WebSocketStateEvent {

    private final WebSocketClient.State state;

    public WebSocketStateEvent(WebSocketClient.State state) {
        this.state = state;
    }

    public WebSocketClient.State getState() {
        return state;
    }
}
