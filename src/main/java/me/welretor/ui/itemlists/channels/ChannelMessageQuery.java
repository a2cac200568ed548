package me.welretor.ui.itemlists.channels;

/** Messages joined with their senders' user rows (senders=1). */
public interface ChannelMessageQuery {
    /**
     * Columns carry their table name because the query joins messages with users, and both tables
     * have columns such as _id.
     */
    String[] PROJECTION = {"messages._id", "messages.channel_id", "messages.message_index", "messages.type",
            "messages.sender_id", "messages.timestamp", "messages.text", "messages.status", "users.first_name",
            "users.last_name", "users.image_url", "messages.target_user_id"};
}
