/*
 * Turns server rooms into ContentProvider insert operations on the rooms table, one for each room
 * in list order, for a caller to apply as a batch. An empty list gives an empty result.
 */
package me.welretor.cache.batch;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.messaging.Room;
import me.welretor.db.provider.DatabaseContract;

/** Builds one insert into the rooms table for each room. */
public class RoomOperationBuilder {
    public List<ContentProviderOperation> buildOperations(List<Room> rooms) throws IOException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Target ids are joined with commas, so ["a","b"] becomes "a,b", the form hasRoom
        // searches. has_joined is stored as 1 or 0, and a null date or list is stored as null.
        for (Room room : rooms) {
            // The provider inserts with CONFLICT_REPLACE on the unique id column, so a room that
            // is already stored is replaced rather than duplicated.
            operations.add(ContentProviderOperation.newInsert(DatabaseContract.ChannelContract.CONTENT_URI)
                    .withValue("id", room.getRoomId())
                    .withValue("type", room.getType())
                    .withValue("title", room.getTitle())
                    .withValue("description", room.getDescription())
                    .withValue("has_joined", room.hasJoined() ? 1 : 0)
                    .withValue("member_count", room.getMemberCount())
                    .withValue("message_count", room.getMessageCount())
                    .withValue("target_user_ids", room.getTargetUserIds() == null ? null : TextUtils.join(",", room.getTargetUserIds()))
                    .withValue("created", room.getCreated() == null ? null : room.getCreated().getTime())
                    .build());
        }
        return operations;
    }
}
