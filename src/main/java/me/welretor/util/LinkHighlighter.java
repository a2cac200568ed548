/*
 * Marks one link's range in a text builder as a clickable, coloured span that opens the link's URL
 * in UrlFragmentActivity.
 */
package me.welretor.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.model.activityfeed.ActivityFeedLink;
import me.welretor.ui.phone.UrlFragmentActivity;

/** Colours one link of a post's text; a tap opens its page in the app. */
public class LinkHighlighter {

    private final ActivityFeedLink link;

    public LinkHighlighter(ActivityFeedLink link) {
        this.link = link;
    }

    public void apply(Context context, SpannableStringBuilder ssb, int color) {
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                context.startActivity(UrlFragmentActivity.createIntent(context, link.getUrl()));
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Only the colour is set here, so the link gets no underline unless the paint
                // already had one.
                paint.setColor(color);
            }
        }, link.getStart(), link.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
