/*
 * Opens SpeakerActivity for a speaker either fetched from the server or stored in the item table,
 * and checks its header, tabs, About, Sessions and Connect pages, bookmarking and analytics
 * logging. open builds the screen, inserts a stored row afterwards if one is given, and calls
 * shown, which waits for the pager's adapter and selects the first tab. tab clicks an indicator
 * child, runs the pager's scroll to its end, and waits until that page has a view. Pages are read
 * through the pager adapter and views through the activity, so after a recreate shown must run
 * again to refresh screen, activity and pager.
 */
package me.welretor.ui.speaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import me.welretor.AppTest;
import me.welretor.abaevents.R;
import me.welretor.db.provider.DatabaseContract;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;

public class SpeakerTest extends AppTest {
    ActivityController<SpeakerActivity> screen;
    Activity activity;
    ViewPager pager;

    void open(String id, ContentValues stored) throws Exception {
        screen = Robolectric.buildActivity(SpeakerActivity.class, SpeakerActivity.createIntent(context, id, "a1")).setup();
        if (stored != null) context.getContentResolver().insert(DatabaseContract.ItemContract.CONTENT_URI, stored);
        shown();
    }

    void shown() throws Exception {
        activity = screen.get();
        pager = v(R.id.speaker_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        tab(0);
    }

    SpeakerBaseFragment page(int i) {
        // Returns the pager adapter's fragment for that position. tab waits for it to be non-null
        // before it is used.
        return ((SpeakerPagerAdapter) pager.getAdapter()).getFragmentAt(i);
    }

    <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    ViewGroup group(int id, int child) {
        return (ViewGroup) ((ViewGroup) v(id)).getChildAt(child);
    }

    String texts(View v) {
        // Collects the texts of visible TextViews in child order, each followed by |, so
        // "Lee|Acme|" lists what is on screen. Only a TextView's own visibility is checked, so a
        // hidden group's children still count.
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    String log() {
        return ShadowLog.getLogsForTag("Analytics").toString();
    }

    void tab(int i) throws Exception {
        // The first child of the pager indicator holds one tab button per page.
        group(R.id.speaker_pager_indicator, 0).getChildAt(i).performClick();
        // ends the pager's scroll, as drawn frames would: it then drops the pages it keeps no more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        waitFor(() -> page(i) != null && page(i).getView() != null);
        // lays the page out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String header() {
        return texts(v(R.id.speaker_name_textView)) + texts(v(R.id.speaker_title_textView))
                + texts(v(R.id.speaker_pager_indicator));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void fetchesSpeakerAndKeepsTabsInStep() throws Exception {
        open("s1", null);
        assertEquals("Ines Ortega|CTO at Solara|About|Sessions|Connect|", header());
        // s1 has no photo, so the image view is hidden.
        assertEquals(View.GONE, v(R.id.speaker_imageView).getVisibility());
        assertTrue(log(), log().contains("eventType=view, category=item, ItemId=s1"));
        tab(2);
        View connect = page(2).getScrollView();
        // A DOWN at y 100 and MOVEs to 70 and 40 drag up 60 pixels, which scrolls the Connect
        // page.
        for (int y : new int[] {100, 70, 40}) {
            connect.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertTrue(connect.getScrollY() > 0);
        View tabs = v(R.id.dockable_indicator);
        View title = v(R.id.speaker_title_textView);
        // After the scroll the tabs dock below the title, and the Connect card starts right under
        // them.
        assertTrue(top(title) + title.getHeight() <= top(tabs));
        assertEquals(top(tabs) + tabs.getHeight(), top(v(R.id.speaker_connect_connect_card)));
        tab(0);
        // Switching to About carries the same scroll offset over, so About's content also starts
        // under the docked tabs.
        assertEquals(connect.getScrollY(), page(0).getScrollView().getScrollY());
        assertEquals(top(tabs) + tabs.getHeight(), top(group(R.id.speaker_about_scrollview, 0)));
    }

    int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void storedSpeakerShowsWhatItHas() throws Exception {
        File photo = File.createTempFile("lee", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("id", "s9");
        row.put("item_last_name", "Lee");
        row.put("item_company", "Acme");
        row.put("item_linkedIn", "linkedin.com/in/lee");
        row.put("image_url", "file://" + photo);
        // stored once the screen is laid out: the photo is sized from the first layout
        open("s9", row);
        // The stored row has no first name, title or sessions, so only Lee, Acme and the About and
        // Connect tabs show.
        assertEquals("Lee|Acme|About|Connect|", header());
        assertEquals(View.GONE, v(R.id.speaker_about_web_card).getVisibility());
        // Picasso hands on its results in batches after 200 ms of the clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((ImageView) v(R.id.speaker_imageView)).getDrawable() != null;
        });
        tab(1);
        // Tab 1 is Connect here because there is no Sessions tab, and only the LinkedIn link is
        // offered.
        assertEquals("LinkedIn|", texts(v(R.id.speaker_connect_connect_card)));
    }

    @Test
    public void bookmarkToggles() throws Exception {
        open("s1", null);
        ActionMenuItemView button = v(R.id.menu_bookmark);
        for (String to : new String[] {"on", "off"}) {
            int icon = to.equals("on") ? R.drawable.actionbar_bookmarked : R.drawable.actionbar_bookmark;
            button.performClick();
            // Compares the resource the menu icon was created from, once for bookmarked and once
            // for not bookmarked.
            waitFor(() -> shadowOf(button.getItemData().getIcon()).getCreatedFromResId() == icon);
            assertTrue(log(), log().contains("ItemId=s1, Type=item, ToggledTo=" + to));
        }
    }

    @Test
    public void aboutTabShowsCards() throws Exception {
        open("s1", null);
        WebView about = (WebView) group(R.id.speaker_about_web_card, 1);
        // The About web card loads the speaker's bio as data, which is compared directly.
        assertEquals("Ines builds solar grids and talks about them.", shadowOf(about).getLastLoadDataWithBaseURL().data);
        assertTrue(page(0).getChildFragmentManager().findFragmentById(R.id.speaker_about_survey_card) instanceof SurveyCardFragment);
        assertEquals("Rate Ines Ortega|", texts(v(R.id.speaker_about_rating_card)));
    }

    @Test
    public void sessionsTabListsSessions() throws Exception {
        open("s1", null);
        tab(1);
        // Waits until the agenda card has a first child, meaning the sessions have been added.
        waitFor(() -> group(R.id.speaker_session_agenda_card, 0) != null);
        assertEquals("Keynote: Power at the Edge|Panel: Grids of Tomorrow|", texts(v(R.id.speaker_session_agenda_card)));
        assertTrue(log(), log().contains("eventType=view, category=list, Items=[x1, x2]"));
        // recreated, each page holds its own cards, once each
        screen.recreate();
        // recreate replaces the activity, so shown fetches the new activity and pager again.
        shown();
        tab(1);
        for (Fragment f : page(1).getParentFragmentManager().getFragments()) assertTrue(f instanceof SpeakerBaseFragment);
        assertEquals(2, page(0).getChildFragmentManager().getFragments().size());
        assertEquals(1, page(1).getChildFragmentManager().getFragments().size());
        assertEquals("Keynote: Power at the Edge|Panel: Grids of Tomorrow|", texts(v(R.id.speaker_session_agenda_card)));
    }

    @Test
    public void connectTabOpensLinks() throws Exception {
        open("s1", null);
        tab(2);
        ViewGroup card = v(R.id.speaker_connect_connect_card);
        assertEquals("Connect in app|View website|Twitter|", texts(card));
        // The intents each Connect row should start, in row order: the in-app profile of u3, the
        // website and Twitter.
        Intent[] opens = {ProfileDisplayFragmentActivity.createIntent("u3", activity),
                UrlFragmentActivity.createIntent(activity, "https://example.com/ines"),
                UrlFragmentActivity.createIntent(activity, "https://twitter.com/inesortega")};
        for (int i = 0; i < opens.length; i++) {
            card.getChildAt(i).performClick();
            // Comparing toUri(0) strings compares the component, data and extras of the two
            // intents.
            assertEquals(opens[i].toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
        }
    }
}
