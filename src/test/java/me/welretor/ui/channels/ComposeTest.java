/*
 * Robolectric tests of MessageComposeLayout inside MessagingActivity, for a topic channel and for
 * direct room 20 with u2. They cover joining, a failed join, drafts kept across a restart, when
 * send is enabled, and resending a failed message. The tests read the layout's fields directly,
 * match Analytics log lines exactly, and confirm sends through serverText, which queries the
 * backend with Api.call.
 */
package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import me.welretor.AppTest;
import me.welretor.ChatPrefs;
import me.welretor.abaevents.R;
import me.welretor.api.Api;
import me.welretor.model.User;
import standin.Backend;

public class ComposeTest extends AppTest {
    private final User tomas = new User("u2", "Tomas", "Berg", "Fjord Labs", "Engineer", "");

    private ActivityController<MessagingActivity> open(Intent intent) {
        return Robolectric.buildActivity(MessagingActivity.class, intent).setup();
    }

    private static MessageComposeLayout bar(ActivityController<MessagingActivity> c) {
        return c.get().findViewById(R.id.message_compose_layout);
    }

    /**
     * The whole log message must equal event, so field order and spacing matter.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals(event));
    }

    /**
     * Returns the text of the first message the server gives from this index. Any failure gives
     * "", so a waitFor keeps polling.
     */
    private static String serverText(String channelId, int index) {
        try {
            return Api.call("GET", "/channels/" + channelId + "?from=" + index, null)
                    .getJSONArray("messages").getJSONObject(0).getString("text");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void joinsTopicChannelFromTheButton() throws Exception {
        ActivityController<MessagingActivity> c = open(MessagingActivity.createChannelIntent(context, "12", "General", 0, false, 2, false));
        MessageComposeLayout bar = bar(c);
        // Before joining, the join button is shown, send is hidden, and the input is disabled and
        // shows the preview hint.
        assertEquals(View.VISIBLE, bar.mChannelJoinButton.getVisibility());
        assertEquals(View.GONE, bar.mSendButton.getVisibility());
        assertFalse(bar.mInputMsgEditText.isEnabled());
        assertEquals(context.getString(R.string.join_channel_preview_text), bar.mInputMsgEditText.getHint().toString());
        bar.mChannelJoinButton.performClick();
        waitFor(() -> bar.mSendButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bar.mChannelJoinButton.getVisibility());
        assertTrue(bar.mInputMsgEditText.isEnabled());
        assertEquals(context.getString(R.string.joined_channel_text), bar.mInputMsgEditText.getHint().toString());
        bar.mInputMsgEditText.setText("Hi");
        bar.onKeyboardVisibilityChanged(true);
        assertTrue(bar.mSendButton.isEnabled());
        // The intent passed a member count of 2, so after u1 joins the subtitle shows three.
        assertEquals("3 joined", ((AppCompatActivity) c.get()).getSupportActionBar().getSubtitle());
        assertTrue(Api.call("GET", "/channels/12", null).getJSONObject("channel").getBoolean("joined"));
        assertTrue(logged("type=action, identifier=chatButton, ChannelId=12, Type=join"));
    }

    @Test
    public void failedJoinShowsErrorAndEndsProgress() throws Exception {
        // This opens channel 13 with the final flag set to true. No click is made, so the failing
        // join must start as the screen opens; the test waits for its toast.
        MessageComposeLayout bar = bar(open(MessagingActivity.createChannelIntent(context, "13", "Archive", 0, false, 1, true)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.channel_join_error_message), ShadowToast.getTextOfLatestToast());
        // Once the failure ends the progress, the join button must be clickable again.
        assertTrue(bar.mChannelJoinButton.isClickable());
        assertEquals(View.GONE, bar.mSendButton.getVisibility());
    }

    @Test
    public void keepsDraftAndSendsIt() throws Exception {
        Intent intent = MessagingActivity.createChannelIntent(context, "12", "General", 0, true, 2, false);
        ActivityController<MessagingActivity> c = open(intent);
        // Typing logs an entry event. The trailing space is dropped when the draft is stored, as
        // the reopened screen shows.
        bar(c).mInputMsgEditText.setText("See you at noon ");
        assertTrue(logged("category=action, action=chatTextButton, ChannelId=12, Type=entry"));
        // Destroying the activity and rebuilding it from the same intent shows that the draft
        // outlives the screen.
        c.pause().stop().destroy();
        c = open(intent);
        MessageComposeLayout bar = bar(c);
        assertEquals("See you at noon", bar.mInputMsgEditText.getText().toString());
        bar.onKeyboardVisibilityChanged(true);
        assertTrue(bar.mSendButton.isEnabled());
        RecyclerView list = c.get().findViewById(R.id.chat_view_messages);
        // The test waits for the five loaded messages first, so the sent one makes six.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        bar.mSendButton.performClick();
        // Sending clears both the input and the stored draft, and the empty input leaves send
        // disabled.
        assertEquals("", bar.mInputMsgEditText.getText().toString());
        assertEquals("", ChatPrefs.getDraft(context, "12"));
        assertFalse(bar.mSendButton.isEnabled());
        assertTrue(logged("category=action, action=chatTextButton, ChannelId=12, Type=submit"));
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The server's first message from index 6 must be the sent text.
        waitFor(() -> serverText("12", 6).equals("See you at noon"));
    }

    @Test
    public void groupSendFollowsTextNetworkAndOfflineMode() throws Exception {
        MessageComposeLayout bar = bar(open(MessagingActivity.createDirectMessageIntent(context, "20", 0, tomas)));
        assertTrue(bar.mInputMsgEditText.isEnabled());
        bar.mInputMsgEditText.setText("  ");
        assertFalse(bar.mSendButton.isEnabled());
        // Non-blank text enables send even while the keyboard is hidden.
        bar.mInputMsgEditText.setText("Hi");
        bar.onKeyboardVisibilityChanged(false);
        assertTrue(bar.mSendButton.isEnabled());
        // These are the same preferences and key that OfflineUtils reads. commit writes at once,
        // so the next screen sees offline mode.
        context.getSharedPreferences("welretor", 0).edit().putBoolean("offline_mode", true).commit();
        ChatPrefs.saveDraft(context, "20", "Later");
        // A second screen for the same room loads the saved draft, but send stays disabled in
        // offline mode.
        MessageComposeLayout offline = bar(open(MessagingActivity.createDirectMessageIntent(context, "20", 0, tomas)));
        assertEquals("Later", offline.mInputMsgEditText.getText().toString());
        offline.onKeyboardVisibilityChanged(true);
        assertFalse(offline.mSendButton.isEnabled());
        bar.mInputMsgEditText.setText("");
        // The active network is removed. On the first screen, with offline mode still on, new text
        // keeps send disabled.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bar.mInputMsgEditText.setText("Hello");
        assertFalse(bar.mSendButton.isEnabled());
    }

    @Test
    public void resendsARefusedMessage() throws Exception {
        ActivityController<MessagingActivity> c = open(MessagingActivity.createDirectMessageIntent(context, "20", 0, tomas));
        RecyclerView list = c.get().findViewById(R.id.chat_view_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // With the backend down, the send fails, and the newest row at position 0 ends with the
        // error text.
        backend.shutdown();
        bar(c).mInputMsgEditText.setText("Still there?");
        bar(c).mSendButton.performClick();
        String error = context.getString(R.string.send_message_error);
        waitFor(() -> row(list).endsWith(error));
        // The new backend comes from the same example data and goes into the inherited field, so
        // stopBackend shuts this one down. The app is then pointed at its url.
        backend = Backend.start(new JSONObject(new String(Files.readAllBytes(Paths.get("start/example.json")))));
        me.welretor.AppPreferences.setServerUrl(context, backend.url());
        // a synced message of the same index leaves the failed one in place
        backend.post("20", "u2", "Hi");
        new ChannelSyncHelper().syncChannels(java.util.List.of(20));
        // Four rows: the two loaded messages, the server's new "Hi", and the failed message.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Row 0 holds the failed message when it is the user's own type. Otherwise the synced
        // message sorts first and the failed one is at position 1.
        int failed = list.getAdapter().getItemViewType(0) == ChannelMessagesAdapter.VIEW_TYPE_USER ? 0 : 1;
        waitFor(() -> list.findViewHolderForAdapterPosition(failed) != null);
        TextView failedRow = list.findViewHolderForAdapterPosition(failed).itemView.findViewById(R.id.chat_text_view_user);
        assertTrue(failedRow.getText().toString().endsWith(error));
        // Tapping the failed row resends it. It must become the newest row without the error, and
        // it must reach the server at index 4.
        failedRow.performClick();
        waitFor(() -> row(list).equals("Still there?"));
        waitFor(() -> serverText("20", 4).equals("Still there?"));
    }

    /**
     * Returns "" while row 0 is not laid out or is not a user row, so waitFor keeps polling.
     */
    private static String row(RecyclerView list) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(0);
        TextView text = h == null ? null : h.itemView.findViewById(R.id.chat_text_view_user);
        return text == null ? "" : text.getText().toString();
    }
}
