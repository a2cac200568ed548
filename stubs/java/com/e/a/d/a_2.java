// Stand-in for an unavailable model-cursor library, written from its callers: a list adapter over a model cursor.
package com.e.a.d;

import android.widget.BaseAdapter;

import com.e.a.a.c_2;

/** Subclasses write getView, reading their row's model through a(position).j(). */
public abstract class a_2<T extends com.e.a.b.a_2> extends BaseAdapter {
    private c_2<T> cursor;

    public a_2(T prototype) {
    }

    public void a(c_2<T> cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /** The cursor moved to that row. */
    public c_2<T> a(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return a(position).j();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
