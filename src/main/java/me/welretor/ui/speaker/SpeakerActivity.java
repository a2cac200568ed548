/*
 * Opens a speaker screen. The item id and activity id travel in the intent and go to
 * SpeakerFragment only on a fresh start; after recreation the fragment manager restores the
 * fragment itself.
 */
package me.welretor.ui.speaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;

public class SpeakerActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId, String activityId) {
        return new Intent(context, SpeakerActivity.class).putExtra("itemId", itemId).putExtra("activityId", activityId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(SpeakerFragment.newInstance(getIntent().getStringExtra("itemId"), getIntent().getStringExtra("activityId")));
        }
    }
}
