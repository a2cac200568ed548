/*
 * Trims the text selection menu to the allowed actions each time the menu is prepared; subclasses
 * widen the allowed set by overriding keeps.
 */
package me.welretor.ui.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/** Selection in a message's text offers copying only. */
public class ActionModeCallback implements ActionMode.Callback {

    public ActionModeCallback(TextView textView) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Walks from the end, so removing an item does not shift the items still to be checked.
        for (int i = menu.size() - 1; i >= 0; i--) {
            int id = menu.getItem(i).getItemId();
            if (!keeps(id)) {
                menu.removeItem(id);
            }
        }
        return true;
    }

    protected boolean keeps(int id) {
        return id == android.R.id.copy || id == android.R.id.selectAll;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false leaves the kept items, such as copy, for the system to handle.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
