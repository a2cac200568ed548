/*
 * Renders a themed join button that, when tapped, asks the injected ChannelCache to join a channel
 * and records an analytics event. configure has to run first: it stores the channel id and the
 * analytics source, styles the text and rounded background, and registers the button as its own
 * click listener. The click only shows progress; hiding it is left to whoever receives the join
 * result, such as ChannelInfoFragment.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import javax.inject.Inject;

import androidx.core.content.ContextCompat;

import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.cache.channels.ChannelCache;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ViewUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class ChannelJoinButton extends ColoredButton implements View.OnClickListener {

    @Inject ChannelCache channelCache;
    private String channelId;
    private String source;
    private String itemId;
    /**
     * Kept for the drawable, colour and string lookups in configure.
     */
    private Context context;

    public ChannelJoinButton(final Context context) {
        super(context);
        this.context = context;

        // channelCache is filled by this injection, so both constructors must keep it.
        WelreTorApplication.getInstance().getComponent().inject(this);
    }

    public ChannelJoinButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WelreTorApplication.getInstance().getComponent().inject(this);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void onClick(View v) {
        // A null or empty channelId means configure has not run, so the click does nothing;
        // otherwise the id is parsed as a decimal int, "42" giving 42.
        if (StringUtils.isNotEmpty(channelId)) {
            showProgress();
            channelCache.joinChannel(Integer.parseInt(channelId));
            trackJoinClick();
        }
    }

    /**
     * Package-visible entry point; calling it again replaces the id and source and restyles the
     * button.
     */
    protected void configure(String channelId, String source) {
        this.channelId = channelId;
        this.source = source;

        setTypeFace(Typeface.create("sans-serif-light", Typeface.NORMAL));
        setTextAllCaps(false);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.sender_rounded_text_view);
        // SRC_ATOP paints the theme colour only over the drawable's opaque pixels, keeping its
        // rounded shape.
        UiUtils.applyTint(background, UiUtils.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
        // Passing this as the listener is what routes taps to onClick.
        setup(context.getString(R.string.join_channel), background, this);
    }

    /**
     * Tracks ChannelId as an int and Type from configure's source (the info screen passes
     * "infojoin"). ItemId is added only when StringUtils.isNotEmpty(itemId) holds. A parse failure is logged rather
     * than thrown.
     */
    private void trackJoinClick() {
        try {
            AnalyticsEvent event = AnalyticsEvent
                    .create()
                    .setType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(channelId))
                    .addMetadata("Type", source);
            if (StringUtils.isNotEmpty(itemId)) {
                event.addMetadata("ItemId", itemId);
            }
            event.track();
        } catch (NumberFormatException e) {
            ViewUtils.logError(e.getMessage(), e);
        }
    }
}
