/*
 * Builds URIs into the messages table: either a single row by _id, or one channel's range of
 * messages, which WelreTorProvider turns into a where clause.
 */
package me.welretor.db.contract.channel;

import android.content.ContentUris;
import android.net.Uri;

import me.welretor.db.provider.DatabaseContract;

public final class ChannelMessageContract {
    public static final Uri CONTENT_URI = DatabaseContract.uri("messages");

    /** endIndex -1: no upper bound; withSenders 1 joins each sender's user row. */
    public static Uri buildMessagesUri(String channelId, int beginIndex, int endIndex, int withSenders) {
        return CONTENT_URI.buildUpon().appendPath("channel").appendPath(channelId)
                .appendQueryParameter("begin", String.valueOf(beginIndex))
                .appendQueryParameter("end", String.valueOf(endIndex))
                .appendQueryParameter("senders", String.valueOf(withSenders)).build();
    }

    public static Uri buildMessageUri(long rowId) {
        // The URI has two path segments, so the provider matches it against _id.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }
}
