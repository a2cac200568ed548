/*
 * Keeps the show-more row as the last child and inserts each link just before it. refresh runs
 * after every change. While collapsable is set it hides every link but the first, and it shows the
 * show-more row only when that row would reveal something. Tapping show-more expands the card
 * until setCollapsable(true) is called again.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.abaevents.R;
import me.welretor.ui.util.UiUtils;

/** Rows of links that start their intents. Collapsed, the first shows, then a row that shows the rest. */
public class CollapsableLinksCardView extends LinearLayout {
    private final TextView more;
    private boolean collapsable = true;

    public CollapsableLinksCardView(Context context) {
        this(context, null);
    }

    public CollapsableLinksCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Built and added before any link, so every later addLink can insert ahead of it.
        more = row(R.string.show_more);
        more.setOnClickListener(v -> setCollapsable(false));
        addView(more);
        refresh();
    }

    public void setCollapsable(boolean collapsable) {
        this.collapsable = collapsable;
        refresh();
    }

    public void addLink(int titleRes, Intent intent, Drawable icon) {
        TextView row = row(titleRes);
        row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        row.setOnClickListener(v -> getContext().startActivity(intent));
        // Index getChildCount() - 1 puts the link before the show-more row, keeping that row last,
        // which refresh depends on.
        addView(row, getChildCount() - 1);
        refresh();
    }

    private TextView row(int text) {
        TextView row = new TextView(getContext());
        int pad = UiUtils.toPixels(16, getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    private void refresh() {
        // Every child except the trailing show-more row; the links sit at indexes 0 to links - 1,
        // and the loop skips the first.
        int links = getChildCount() - 1;
        for (int i = 1; i < links; i++) {
            getChildAt(i).setVisibility(collapsable ? GONE : VISIBLE);
        }
        // For example, three links while collapsed: indexes 1 and 2 are hidden and show-more
        // appears. A single link needs no show-more row.
        more.setVisibility(collapsable && links > 1 ? VISIBLE : GONE);
    }
}
