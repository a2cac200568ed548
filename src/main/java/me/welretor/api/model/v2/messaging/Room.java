/*
 * Room model, built either from a few values for a new room or from a RoomQuery row that
 * Api.storeRoom wrote. The cursor path turns the comma-joined target ids back into a list and the
 * 1/0 join flag back into a boolean.
 */
package me.welretor.api.model.v2.messaging;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Room {
    private String roomId;
    private String type;
    private String title;
    private String description;
    private boolean hasJoined;
    private int memberCount;
    private int messageCount;
    private List<String> targetUserIds;
    private Date created;

    /**
     * roomId, description and the counts stay unset (null, false, 0) until a setter or the cursor
     * constructor fills them. The list is kept as passed, not copied.
     */
    public Room(String type, String title, List<String> targetUserIds, Date created) {
        this.type = type;
        this.title = title;
        this.targetUserIds = targetUserIds;
        this.created = created;
    }

    /** Reads a row of ItemListProjections.RoomQuery. */
    public Room(Cursor cursor) {
        // Column 9 is read as milliseconds since the epoch for the creation date.
        this(cursor.getString(2), cursor.getString(3), new ArrayList<>(), new Date(cursor.getLong(9)));
        // Null or empty ids leave the list empty, while "4,9" becomes [4, 9].
        if (StringUtils.isNotEmpty(cursor.getString(8))) {
            targetUserIds.addAll(Arrays.asList(cursor.getString(8).split(",")));
        }
        roomId = cursor.getString(1);
        description = cursor.getString(4);
        // Only 1 counts as joined, matching the 1 or 0 that storeRoom writes.
        hasJoined = cursor.getInt(5) == 1;
        memberCount = cursor.getInt(6);
        messageCount = cursor.getInt(7);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasJoined() {
        return hasJoined;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /**
     * Returns the live list, so changes made by a caller alter this room.
     */
    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public Date getCreated() {
        return created;
    }
}
