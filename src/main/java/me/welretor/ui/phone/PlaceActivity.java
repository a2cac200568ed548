/*
 * Shows a feed item's place by name. The place travels in the intent as a Serializable extra, and
 * onCreate casts it back and shows its name as plain text.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;

public class PlaceActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, ActivityFeedItem.Place place) {
        return new Intent(context, PlaceActivity.class).putExtra("place", place);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsersFragmentActivity.showText(this, ((ActivityFeedItem.Place) getIntent().getSerializableExtra("place")).getName());
    }
}
