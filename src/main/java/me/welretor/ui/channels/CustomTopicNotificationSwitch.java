/*
 * Saves every change of the checked state as the notification setting of the room given to
 * setRoomId.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import me.welretor.UserPreferences;

public class CustomTopicNotificationSwitch extends SwitchCompat {
    private String roomId;

    public CustomTopicNotificationSwitch(Context context) {
        this(context, null);
    }

    public CustomTopicNotificationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This also fires when code calls setChecked with a new state, so setRoomId must come
        // first, or the change is saved under a null room id.
        setOnCheckedChangeListener((button, checked) -> UserPreferences.setChannelNotificationEnabled(getContext(), roomId, checked));
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
