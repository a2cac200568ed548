/*
 * Subclasses name a layout, and onCreateView inflates it and keeps its android.R.id.list view.
 * setGridMode and setAdapter act on that view, so both must be called after onCreateView.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** A fragment around the AbsListView with id android.R.id.list in its layout. */
public abstract class BaseListFragment extends BaseFragment {

    private AbsListView listView;

    public abstract int getLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        // findViewById gives null when the layout has no view with that id, and setAdapter then
        // fails on the null field.
        listView = view.findViewById(android.R.id.list);
        return view;
    }

    public void setGridMode(boolean gridMode) {
        // Only a GridView can change its column count: two in grid mode, one otherwise; any other
        // list view is left unchanged.
        if (listView instanceof GridView) {
            ((GridView) listView).setNumColumns(gridMode ? 2 : 1);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
