/*
 * Stores the last clamped scroll so that newly laid out pages can start at the same offset.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tabs that move up with the page's scroll, together with the header they close (their parent),
 * until they reach the top, then stay.
 */
public class StickyTabsIndicator extends FrameLayout {
    private float scroll;

    public StickyTabsIndicator(Context context) {
        super(context);
    }

    public StickyTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(float scrollY) {
        // Clamped to the range 0 to getTop(): with the tabs 300 px down inside their parent, a
        // scroll of 450 gives 300 and a scroll of -20 gives 0.
        scroll = Math.max(0, Math.min(scrollY, getTop()));
        ((View) getParent()).setTranslationY(-scroll);
    }

    public float getCurrentIndicatorScroll() {
        return scroll;
    }
}
