package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Tabs that move up with the page's scroll until they reach the top of their parent, then stay. */
public class StickyTabsIndicator extends FrameLayout {
    private float scroll;

    public StickyTabsIndicator(Context context) {
        super(context);
    }

    public StickyTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(float scrollY) {
        scroll = Math.max(0, Math.min(scrollY, getTop()));
        setTranslationY(-scroll);
    }

    public float getCurrentIndicatorScroll() {
        return scroll;
    }
}
