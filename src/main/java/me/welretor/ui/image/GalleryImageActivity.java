/*
 * Opens a full-screen gallery image. The intent carries the image URL and the feed item, and
 * onCreate adds a GalleryImageFragment directly to the window's content view.
 */
package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.BaseActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;

public class GalleryImageActivity extends BaseActivity {

    public static Intent createIntent(Context context, String imageUrl, ActivityFeedItem item) {
        return new Intent(context, GalleryImageActivity.class).putExtra("imageurl", imageUrl).putExtra("activityfeeditem", item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager brings the earlier fragment
        // back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GalleryImageFragment()).commit();
        }
    }
}
