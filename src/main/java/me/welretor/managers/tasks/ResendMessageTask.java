/*
 * Runnable that passes a request's stored values to Api.sendMessage, the same call
 * CacheManager.add makes after inserting a new message row.
 */
package me.welretor.managers.tasks;

import me.welretor.api.Api;
import me.welretor.api.model.v2.chat.ChannelMessageRequest;

/**
 * Sends a failed message's row again.
 */
public class ResendMessageTask implements Runnable {

    private final ChannelMessageRequest request;

    public ResendMessageTask(ChannelMessageRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Api.sendMessage(request.getValues());
    }
}
