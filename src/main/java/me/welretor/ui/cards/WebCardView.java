/*
 * A vertical card with 16-unit padding, converted by UiUtils.toPixels, that shows a bold About
 * heading over a WebView. Callers can hide the heading and fill the WebView from an HTML string.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.abaevents.R;
import me.welretor.ui.util.UiUtils;

public class WebCardView extends LinearLayout {
    private final TextView title;
    private final WebView webView;

    public WebCardView(Context context) {
        this(context, null);
    }

    public WebCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UiUtils.toPixels(16, context);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setText(R.string.about);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        webView = new WebView(context);
        addView(title);
        addView(webView);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }

    public void setWebViewData(String html) {
        // The HTML comes from the string as UTF-8 text/html. With a null base URL, relative links
        // have no page to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
