/*
 * Base for the speaker's tab pages. Each page receives the shared scroll listener from the pager
 * adapter and exposes its scroll view, so onTabScroll can move the page to an offset another page
 * reported.
 */
package me.welretor.ui.speaker;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.ParallaxPagerAdapter;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;

public abstract class SpeakerBaseFragment extends BaseFragment implements ParallaxPagerAdapter.Page {
    protected SpeakerViewModel speaker;

    @Override
    public abstract void setScrollListener(ParallaxScrollListener scrollListener);

    public abstract ObservableScrollView getScrollView();

    public void onTabScroll(float scrollY) {
        ObservableScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.scrollTo(0, (int) scrollY);
        }
    }
}
