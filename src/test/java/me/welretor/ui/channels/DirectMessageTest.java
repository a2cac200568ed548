/*
 * Robolectric tests of direct rooms in MessagingActivity. They open a room that has a locally
 * stored unsent message, let the server create a room when none is given, and open a room from a
 * push intent. open builds the direct-message intent from a room id and a partner made only of an
 * id and names; text reads one view of a laid-out row.
 */
package me.welretor.ui.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.welretor.AppTest;
import me.welretor.abaevents.R;
import me.welretor.api.Api;
import me.welretor.api.socket.WebSocketClient;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.events.WebSocketStateEvent;
import me.welretor.model.User;

public class DirectMessageTest extends AppTest {

    private AppCompatActivity open(String roomId, String userId, String first, String last) {
        return Robolectric.buildActivity(MessagingActivity.class, MessagingActivity.createDirectMessageIntent(context,
                roomId, 0, new User(userId, first, last, "", "", ""))).setup().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensStoredRoomAndPartnersCard() throws Exception {
        // A local message from u1 at index 3 with status 1 is inserted before the screen opens, so
        // it loads along with the room's stored messages.
        ContentValues v = new ContentValues();
        v.put("channel_id", "20");
        v.put("message_index", 3);
        v.put("sender_id", "u1");
        v.put("text", "Ping?");
        v.put("status", 1);
        context.getContentResolver().insert(ChannelMessageContract.CONTENT_URI, v);
        AppCompatActivity a = open("20", "u2", "Tomas", "Berg");
        RecyclerView list = a.findViewById(R.id.chat_view_messages);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The list shows the newest message first: the status-1 row appears as not sent with a
        // retry hint, above the two example messages.
        assertEquals("Ping?\nNot sent. Tap to retry.", text(list, 0, R.id.chat_text_view_user));
        assertEquals("Sure, 12:30.", text(list, 1, R.id.chat_text_view_sender));
        assertEquals("Lunch later?", text(list, 2, R.id.chat_text_view_user));
        TopicChannelTest.assertEndsAtListEnd(list, list.findViewHolderForAdapterPosition(2).itemView);
        ViewGroup avatar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_profile_pic_view);
        // Child 1 is read as the initials text, so the avatar's child order matters; the partner's
        // initials must be "TB".
        assertEquals("TB", ((TextView) avatar.getChildAt(1)).getText().toString());
        avatar.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Chat on the card of the partner the user is already talking to only closes the card and
        // starts no screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutRoomIdServerMakesOne() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies Api.BACKGROUND with a task that waits until countDown releases it.
        Api.BACKGROUND.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        AppCompatActivity a = open("", "u3", "Ines", "Ortega");
        // a close before the room exists
        Api.post(new WebSocketStateEvent(WebSocketClient.State.WEB_SOCKET_CLOSED));
        hold.countDown();
        // Channel 21 is the room the server creates, and a subscriber shows the screen has
        // attached to it.
        waitFor(() -> backend.subscribers("21") > 0);
        ((TextView) a.findViewById(R.id.input_msg_text)).setText("Hello Ines");
        View send = a.findViewById(R.id.message_post_button);
        assertTrue(send.isEnabled());
        send.performClick();
        // The new room on the backend must name u3 as its target user.
        waitFor(() -> String.valueOf(backend.row("channels", "21")).contains("\"targetUserId\":\"u3\""));
        RecyclerView list = a.findViewById(R.id.chat_view_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void opensFromPush() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(MessagingActivity.class,
                MessagingActivity.createPushIntent(context, "20", "u2", 2)).setup().get();
        waitFor(() -> a.findViewById(R.id.chat_view_messages) != null);
        // A dialog must have been shown and must already be dismissed by the time the list exists.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The title must be the full name of the partner given as u2 in the push intent.
        assertEquals("Tomas Berg", a.getSupportActionBar().getTitle());
        RecyclerView list = a.findViewById(R.id.chat_view_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
