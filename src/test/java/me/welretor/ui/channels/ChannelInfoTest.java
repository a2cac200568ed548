/*
 * Robolectric tests of the channel info screen and of the profile card opened from a channel's
 * messages, run against the example data. channel opens channel 12 through MessagingActivity,
 * waits until its five messages are loaded and the first row is laid out, and keeps the list for
 * later lookups. The tests then drive the screens by clicks and check both the views and the
 * backend's stored rows.
 */
package me.welretor.ui.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import me.welretor.AppTest;
import me.welretor.UserPreferences;
import me.welretor.abaevents.R;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.UserContract;
import me.welretor.model.User;
import me.welretor.ui.util.UiUtils;

public class ChannelInfoTest extends AppTest {
    private RecyclerView list;

    private FragmentActivity channel(boolean joined) throws Exception {
        FragmentActivity a = Robolectric.buildActivity(MessagingActivity.class,
                MessagingActivity.createChannelIntent(context, "12", "General", 0, joined, 2, false)).setup().get();
        list = a.findViewById(R.id.chat_view_messages);
        // Both conditions are needed, because the adapter can report five items before
        // RecyclerView has bound position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void infoFromChannelJoins() throws Exception {
        // Disabling notifications first makes the switch start unchecked, so the later click shows
        // that it turns them on.
        UserPreferences.setChannelNotificationEnabled(context, "12", false);
        Activity channel = channel(false);
        shadowOf(channel).clickMenuItem(R.id.menu_channel_info);
        Intent intent = shadowOf(channel).getNextStartedActivity();
        assertEquals(ChannelInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(ChannelInfoActivity.class, intent).setup().get();
        assertEquals("General", text(info.findViewById(R.id.topic_name_textview)));
        assertEquals("Talk about the event", text(info.findViewById(R.id.topic_description_textview)));
        // Before joining, the notification row shows the join text and the switch stays hidden.
        assertEquals(context.getString(R.string.channel_info_join_text), text(info.findViewById(R.id.mute_notification_textview)));
        CompoundButton toggle = info.findViewById(R.id.channel_notification_switch);
        View join = info.findViewById(R.id.topic_info_join_button);
        assertEquals(View.GONE, toggle.getVisibility());
        join.performClick();
        waitFor(() -> toggle.getVisibility() == View.VISIBLE && join.getVisibility() == View.GONE);
        // The backend's member list gains u1 after the existing u2 and u3, in that order.
        assertTrue(String.valueOf(backend.row("channels", "12")).contains("[\"u2\",\"u3\",\"u1\"]"));
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(UserPreferences.isChannelNotificationEnabled(context, "12"));
        shadowOf(info).clickMenuItem(R.id.menu_channel_info_dismiss);
        assertTrue(info.isFinishing());
    }

    @Test
    public void failedJoinShowsError() throws Exception {
        // The join on channel 13 is expected to fail, so the test waits only for the error toast.
        Activity info = Robolectric.buildActivity(ChannelInfoActivity.class,
                ChannelInfoActivity.createIntent(context, "13", "Archive", "", false)).setup().get();
        info.findViewById(R.id.topic_info_join_button).performClick();
        waitFor(() -> context.getString(R.string.channel_join_error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileCard() throws Exception {
        FragmentActivity channel = channel(true);
        // A blank title written to u3's local user row must hide the card's title view.
        ContentValues blank = new ContentValues();
        blank.put("title", "");
        context.getContentResolver().update(UserContract.buildUserUri("u3"), blank, null, null);
        // Row 0 is a message from u3, and its avatar opens u3's profile card.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_profile_pic_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog card = ShadowDialog.getLatestDialog();
        // Both labels are read once and checked again after each action, because the card updates
        // them in place.
        TextView follow = card.findViewById(R.id.follow_button_text), block = card.findViewById(R.id.block_button_text);
        waitFor(() -> text(card.findViewById(R.id.profile_name)).equals("Ines Ortega"));
        assertEquals("Solara", text(card.findViewById(R.id.profile_company)));
        assertEquals(View.GONE, card.findViewById(R.id.profile_title).getVisibility());
        card.findViewById(R.id.follow).performClick();
        int theme = UiUtils.getThemeColor(channel);
        // Following counts only once the backend holds the u1>u3 pair and the label has taken the
        // theme color.
        waitFor(() -> backend.holds("follows", "u1>u3") && follow.getCurrentTextColor() == theme);
        // Changing the cache alone must turn the label back, so the card has to follow
        // CacheManager's following state.
        CacheManager.getInstance().setFollowing("u3", false);
        waitFor(() -> follow.getCurrentTextColor() != theme);
        card.findViewById(R.id.block).performClick();
        // Blocking first asks for confirmation; pressing the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.holds("blocks", "u1>u3") && text(block).equals("Blocked"));
        assertEquals(Color.RED, block.getCurrentTextColor());
        // Unblocking needs no confirmation: the label changes at once, while the backend row is
        // removed later.
        card.findViewById(R.id.block).performClick();
        assertEquals("Block", text(block));
        waitFor(() -> !backend.holds("blocks", "u1>u3"));
        card.findViewById(R.id.profile_pic).performClick();
        // Tapping the photo must start a screen whose userIds list holds only u3.
        assertEquals("[u3]", shadowOf(channel).getNextStartedActivity().getStringArrayListExtra("userIds").toString());
        card.findViewById(R.id.chat).performClick();
        assertEquals("u3", ((User) shadowOf(channel).getNextStartedActivity().getSerializableExtra("sender")).getId());
        card.findViewById(R.id.cancel).performClick();
        waitFor(() -> !card.isShowing());
        String log = ShadowLog.getLogsForTag("Analytics").toString();
        // (?s) lets .* cross line breaks, and the five events must appear in exactly this order.
        assertTrue(log, log.matches("(?s).*ToggledTo=on.*Type=mute.*profilePictureButton.*Type=messageCompose.*Type=cancelX.*"));
    }
}
