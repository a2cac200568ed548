/*
 * Base fragment with action-bar title helpers, a back-navigation hook, and screen tracking on each
 * resume for fragments that report an item type.
 */
package me.welretor.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.welretor.analytics.AnalyticsEvent;

public class BaseFragment extends Fragment {

    /** Returns true when the fragment handled the navigation itself. */
    public boolean handleBackNavigation(int itemId) {
        // By default the navigation is not handled; subclasses override this to take it over.
        return false;
    }

    public void setToolbarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(String title) {
        // Null when the host is not an AppCompatActivity, is detached, or has no action bar; title
        // changes are then dropped.
        ActionBar bar = actionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setActionBarSubtitle(CharSequence subtitle) {
        ActionBar bar = actionBar();
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }
    }

    /** Called once the fragment's menu state is ready: rebuilds the options menu with it. */
    protected void finishSetup() {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        requireActivity().invalidateOptionsMenu();
    }

    private ActionBar actionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    protected void trackScreen() {
        // The base getItemType returns null, so only subclasses that name a type send a view
        // event.
        if (getItemType() != null) {
            AnalyticsEvent.create().setEventType("view").setCategory(getItemType()).track();
        }
    }

    public String getItemType() {
        return null;
    }
}
