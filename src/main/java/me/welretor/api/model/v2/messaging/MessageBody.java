/*
 * Mutable holder of a message's text, which is null until setText.
 */
package me.welretor.api.model.v2.messaging;

public class MessageBody {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
