/*
 * Column lists passed to content resolver queries for users and for rooms, so code reading the
 * cursors can rely on a fixed column order.
 */
package me.welretor.ui.itemlists;

public interface ItemListProjections {
    interface UserQuery {
        String[] PROJECTION = {"_id", "id", "first_name", "last_name", "company", "title", "image_url"};
    }

    interface RoomQuery {
        String[] PROJECTION = {"_id", "id", "type", "title", "description", "has_joined", "member_count",
                "message_count", "target_user_ids", "created"};
    }
}
