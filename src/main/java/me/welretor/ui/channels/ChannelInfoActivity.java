/*
 * Opens channel info in a tab activity. createIntent packs the channel's id, name, description and
 * membership into extras, and onCreate hands those extras unchanged to ChannelInfoFragment as its
 * arguments.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;

public class ChannelInfoActivity extends TabFragmentActivity {

    /** The extras are ChannelInfoFragment's arguments. */
    public static Intent createIntent(Context context, String channelId, String title, String description, boolean hasJoined) {
        return new Intent(context, ChannelInfoActivity.class).putExtra("room_id", channelId).putExtra("channel_name", title)
                .putExtra("channel_description", description).putExtra("is_member", hasJoined);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This happens only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            ChannelInfoFragment fragment = new ChannelInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment);
        }
    }
}
