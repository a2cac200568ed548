/*
 * Builds one equal-weight TextView tab per adapter page in a horizontally scrolling row, and
 * underlines the selected tab. The style setters only store values that setViewPager copies onto
 * the tabs it creates, so they must come before it; tabs built earlier keep their old style.
 * setThemeColor is the exception, since its paint is read on every draw. pageListener keeps
 * selected in step with the pager and asks for a redraw, and dispatchDraw paints a bar under the
 * child at that index.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import me.welretor.ui.util.UiUtils;

/**
 * One tab per page title of a ViewPager, styled as set before setViewPager; the selected tab is
 * underlined and a tap selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only the index is stored; the underline moves on the redraw that invalidate
            // requests.
            selected = position;
            invalidate();
        }
    };
    private int textColor = 0xDE000000;
    private int textSize;
    private Typeface typeface;
    private int style;
    private int selected;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tab row stretch across the whole strip when the
        // tabs are narrower than it.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This value serves as the text size, the tabs' side padding and, divided by 5, the
        // underline height.
        textSize = UiUtils.toPixels(14, context);
    }

    public void setThemeColor(int color) {
        indicator.setColor(color);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.style = style;
    }

    public void setTextSize(int px) {
        textSize = px;
    }

    public void setViewPager(ViewPager pager) {
        // Removing first keeps a repeated setViewPager on the same pager from registering the
        // listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Effectively final copy of i, which the click lambda needs.
            int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(textSize, 0, textSize, 0);
            tab.setTextColor(textColor);
            tab.setTypeface(typeface, style);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Sets selected to the pager's current page right away, since onPageSelected only fires on
        // later changes.
        pageListener.onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null when no tab has that index, for example before setViewPager, so
        // nothing is drawn.
        View tab = tabs.getChildAt(selected);
        if (tab != null) {
            // The bar spans the tab from left to right at the strip's bottom; a 40 px text size
            // gives a bar 40 / 5 = 8 px tall.
            canvas.drawRect(tab.getLeft(), getHeight() - textSize / 5f, tab.getRight(), getHeight(), indicator);
        }
    }
}
