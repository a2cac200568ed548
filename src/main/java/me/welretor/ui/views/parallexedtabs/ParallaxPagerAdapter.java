/*
 * A FragmentPagerAdapter whose subclasses supply pages through createFragment, while getItem
 * connects every Page to the one listener given at construction. Fragments that are not a Page are
 * returned unchanged.
 */
package me.welretor.ui.views.parallexedtabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Hands the scroll listener to each page it creates, before the page's view exists. */
public abstract class ParallaxPagerAdapter extends FragmentPagerAdapter {
    private final ParallaxScrollListener scrollListener;

    public interface Page {
        void setScrollListener(ParallaxScrollListener scrollListener);
    }

    public ParallaxPagerAdapter(FragmentManager fragmentManager, ParallaxScrollListener scrollListener) {
        super(fragmentManager);
        this.scrollListener = scrollListener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        if (fragment instanceof Page) {
            ((Page) fragment).setScrollListener(scrollListener);
        }
        return fragment;
    }

    /**
     * Subclasses create the page for a position; getItem sets the listener afterwards.
     */
    protected abstract Fragment createFragment(int position);
}
