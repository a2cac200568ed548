/*
 * Receives a page's vertical scroll offset, in pixels, as the user scrolls.
 */
package me.welretor.ui.views.parallexedtabs;

public interface ParallaxScrollListener {
    void onTabScroll(float scrollY);
}
