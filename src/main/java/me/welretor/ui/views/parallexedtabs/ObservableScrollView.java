/*
 * The tab indicator is looked up by id across the whole view tree on each pass, and the view
 * behaves as a plain ScrollView when no indicator is present. onMeasure sets the padding and the
 * content's minimum height, onLayout sets the first scroll, and scrollTo and onScrollChanged share
 * a flag that filters which scrolls are reported.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import me.welretor.abaevents.R;

/**
 * Reports the user's scrolling to its listener. Scrolls set from code (keeping pages in step)
 * are not reported back. Its content starts under the header and tabs drawn over it, and a new
 * page starts scrolled as far as the tabs.
 */
public class ObservableScrollView extends ScrollView {
    private ParallaxScrollListener scrollListener;
    /**
     * True only during a scrollTo call; onScrollChanged runs inside that call and reads the flag.
     */
    private boolean scrollingFromCode;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ParallaxScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        scrollingFromCode = true;
        super.scrollTo(x, y);
        scrollingFromCode = false;
    }

    private StickyTabsIndicator tabs() {
        return (StickyTabsIndicator) getRootView().findViewById(R.id.dockable_indicator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        StickyTabsIndicator tabs = tabs();
        if (tabs != null && getChildCount() > 0) {
            // The header is the indicator's parent, so the content starts just below it.
            setPadding(0, ((View) tabs.getParent()).getMeasuredHeight(), 0, 0);
            // A short page still scrolls until the tabs dock, so it keeps in step with a long one
            getChildAt(0).setMinimumHeight(MeasureSpec.getSize(heightMeasureSpec) - tabs.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // False until the view's first layout completes, so the jump below happens once per view.
        boolean first = !isLaidOut();
        super.onLayout(changed, l, t, r, b);
        StickyTabsIndicator tabs = tabs();
        if (first && tabs != null) {
            // Puts the page where the tabs already are; if another page moved them 120 px, this
            // page starts at 120.
            scrollTo(0, (int) tabs.getCurrentIndicatorScroll());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && !scrollingFromCode) {
            scrollListener.onTabScroll(t);
        }
    }
}
