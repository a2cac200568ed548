/*
 * Activity whose layout supplies the toolbar and content_frame. Callers place a fragment with
 * showFragment, and BaseActivity's back handling then finds it in that frame.
 */
package me.welretor.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import me.welretor.abaevents.R;

/** Hosts one fragment under a toolbar with a sync indicator. */
public class TabFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_fragment);
        // The layout must hold a Toolbar with id toolbar; otherwise getSupportActionBar returns
        // null and the next line throws.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showFragment(Fragment fragment) {
        // replace drops any fragment already in the frame. The commit is carried out later, and it
        // throws if called after the activity state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the activity instead of moving to a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
