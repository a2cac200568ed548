/*
 * Mutable subscribe target; sets compare it by identity, not by its fields.
 */
package me.welretor.api.socket;

/**
 * A channel that the socket asks the server to push messages of.
 */
public class SocketSubscription {
    public WebSocketClient.ChannelType type;
    public int channelId;
}
