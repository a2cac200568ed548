/*
 * Base activity that gives screens a sync spinner toggle and routes the back key through the shown
 * BaseFragment before the default handling.
 */
package me.welretor.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.welretor.abaevents.R;
import me.welretor.ui.BaseFragment;

public class BaseActivity extends AppCompatActivity {

    public void showSyncIndicator() {
        setSyncVisibility(View.VISIBLE);
    }

    public void hideSyncIndicator() {
        setSyncVisibility(View.GONE);
    }

    private void setSyncVisibility(int visibility) {
        // In layouts without sync_progress, both toggles do nothing.
        View progress = findViewById(R.id.sync_progress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }

    @Override
    public void onBackPressed() {
        // the shown fragment may handle back first
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            // Falls back to the root content view for screens that don't use content_frame.
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // A true result means the fragment consumed back, so the activity neither pops a fragment
        // nor finishes.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackNavigation(android.R.id.home)) {
            return;
        }
        super.onBackPressed();
    }
}
