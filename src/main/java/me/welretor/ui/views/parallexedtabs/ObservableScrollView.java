package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Reports the user's scrolling to its listener. Scrolls set from code (keeping pages in step)
 * are not reported back.
 */
public class ObservableScrollView extends ScrollView {
    private ParallaxScrollListener scrollListener;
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

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && !scrollingFromCode) {
            scrollListener.onTabScroll(t);
        }
    }
}
