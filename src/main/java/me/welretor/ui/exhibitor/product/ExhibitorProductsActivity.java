/*
 * Opens the exhibitor products screen. createIntent packs the exhibitor id and uid as extras, and
 * onCreate reads them back and hands them to ExhibitorProductsFragment.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;

public class ExhibitorProductsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String exhibitorId, String uid) {
        return new Intent(context, ExhibitorProductsActivity.class).putExtra("exhibitorId", exhibitorId).putExtra("uid", uid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // shown only on a fresh start to avoid stacking two.
        if (savedInstanceState == null) {
            showFragment(ExhibitorProductsFragment.newInstance(getIntent().getStringExtra("exhibitorId"), getIntent().getStringExtra("uid")));
        }
    }
}
