/*
 * Immutable value, set in one step by the constructor and read through getters; nothing here
 * changes it after construction.
 */
package me.welretor.api.model.v2.messaging;

import java.util.Date;

public class Message {
    private final String targetUserId;
    private final int roomId;
    private final String senderId;
    private final String type;
    private final MessageBody body;
    private final Date date;
    private final int status;

    public Message(String targetUserId, int roomId, String senderId, String type, MessageBody body, Date date, int status) {
        this.targetUserId = targetUserId;
        this.roomId = roomId;
        this.senderId = senderId;
        this.type = type;
        // The body is kept by reference, so a later MessageBody.setText on it shows through
        // getBody.
        this.body = body;
        this.date = date;
        // status is stored as given; no value is checked here.
        this.status = status;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }
}
