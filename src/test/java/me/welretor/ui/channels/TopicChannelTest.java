/*
 * Drives MessagingActivity under Robolectric against a backend seeded from start/example.json. It
 * checks a channel's sync spinner, its message rows and their alignment, lookup of a room by id,
 * socket resubscription and timed resync, the disabled-channel dialog, the info screen and the
 * message adapter. Every screen is opened through open, which records its controller in opened so
 * that leave can tear down whatever is still alive after each test. hold keeps one background task
 * blocked until the test completes its future, so a screen can be inspected while its loading is
 * still pending. onEvent counts socket closes, and only the resubscription test registers for it.
 */
package me.welretor.ui.channels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppPreferences;
import me.welretor.AppTest;
import me.welretor.ChannelPreferences;
import me.welretor.abaevents.R;
import me.welretor.api.Api;
import me.welretor.api.socket.WebSocketClient;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.events.WebSocketStateEvent;
import standin.Backend;

public class TopicChannelTest extends AppTest {
    /**
     * Every controller built by open, in order. Tests reach the first screen as opened.get(0), and
     * leave destroys those not yet destroyed.
     */
    private final List<ActivityController<MessagingActivity>> opened = new ArrayList<>();
    /**
     * Counts WEB_SOCKET_CLOSED events since this test registered. Only the resubscription test
     * registers, so elsewhere it stays 0.
     */
    private int closes;

    @Subscribe
    public void onEvent(WebSocketStateEvent e) {
        if (e.getState() == WebSocketClient.State.WEB_SOCKET_CLOSED) closes++;
    }

    @After
    public void leave() {
        // Runs after each test. It unregisters first so that no socket event from a screen being
        // torn down reaches this instance.
        EventBus.getDefault().unregister(this);
        // The isDestroyed check skips screens a test already destroyed itself, as the first test
        // does, so each screen is taken down once.
        for (ActivityController<MessagingActivity> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private MessagingActivity open(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // screen is running when this returns.
        opened.add(Robolectric.buildActivity(MessagingActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private Intent channel(String id, int members) {
        // Builds a channel intent titled General whose member count feeds the subtitle. With 2
        // members the bar reads "General 2 joined"; with 0 the subtitle is null.
        return MessagingActivity.createChannelIntent(context, id, "General", 0, false, members, false);
    }

    private Intent room(String id) {
        // Carries only the room id, so the screen has to find the channel's name and members
        // elsewhere before it can show them.
        return MessagingActivity.createChannelRoomIntent(context, id);
    }

    private static CompletableFuture<Object> hold() {
        CompletableFuture<Object> gate = new CompletableFuture<>();
        // Blocks an Api.BACKGROUND thread on the gate. completeOnTimeout finishes the gate with
        // null after 10 seconds, so a gate the test never completes cannot block forever.
        Api.BACKGROUND.execute(() -> gate.completeOnTimeout(null, 10, TimeUnit.SECONDS).join());
        return gate;
    }

    private static Backend newBackend() throws Exception {
        // Each call starts another backend from the same JSON, so a second backend begins with the
        // same data at its own url.
        return Backend.start(new JSONObject(Files.readString(Path.of("start/example.json"))));
    }

    private static String bar(MessagingActivity a) {
        // Joins title and subtitle with a space. A null subtitle prints as "null" through string
        // concatenation.
        return a.getSupportActionBar().getTitle() + " " + a.getSupportActionBar().getSubtitle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position, int id, String shown) throws InterruptedException {
        // findViewHolderForAdapterPosition is null until that position is laid out, so this polls
        // until the holder exists and shows the expected text in the given view. This waits for a
        // specific message rather than for any content.
        waitFor(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h != null && h.itemView.findViewById(id) != null && shown.equals(text(h.itemView, id));
        });
        // Looked up again after the wait because the predicate's holder is not kept.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int left(View v) {
        // Index 0 of the window location is the x coordinate, used for horizontal alignment
        // checks.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    /** An own row's bubble ends at the list's end edge, less the paddings. */
    static void assertEndsAtListEnd(RecyclerView list, View row) {
        View bubble = row.findViewById(R.id.chat_text_view_user);
        // With the list at x 0, width 320, list paddingEnd 8 and row paddingEnd 4, the bubble's
        // right edge must fall at 308.
        assertEquals(left(list) + list.getWidth() - list.getPaddingEnd() - row.getPaddingEnd(), left(bubble) + bubble.getWidth());
    }

    @Test
    public void opensSyncsFollowsPushesAndDisconnects() throws Exception {
        // The screen opens while the gate is held, so the first sync is still pending when the
        // syncing menu item and title are checked.
        var sync = hold();
        MessagingActivity a = open(channel("12", 2));
        MenuItem progress = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_syncing);
        assertTrue(progress.isVisible());
        assertEquals("General 2 joined", bar(a));
        sync.complete(null);
        RecyclerView list = a.findViewById(R.id.chat_view_messages);
        View newest = row(list, 0, R.id.chat_text_view_sender, "My talk starts at 10.");
        assertEquals("Ines Ortega", text(newest, R.id.text_view_sender_name));
        // Child 1 of the profile picture view holds the initials, IO for Ines Ortega.
        assertEquals("IO", ((TextView) ((ViewGroup) newest.findViewById(R.id.chat_profile_pic_view)).getChildAt(1)).getText());
        assertTrue(text(newest, R.id.time_text_view_sender).endsWith(" ago"));
        // The newest message at adapter position 0 sits lower than position 1, so rows are stacked
        // from the bottom up.
        assertTrue(newest.getTop() > list.findViewHolderForAdapterPosition(1).itemView.getTop());
        waitFor(() -> !progress.isVisible());
        list.scrollToPosition(4);
        View notice = row(list, 4, R.id.chat_text_view_user, "Welcome to General. Be kind.").findViewById(R.id.chat_text_view_user);
        // The notice is centred: its middle, measured from the list's left edge, must equal half
        // the list width. A width of 320 puts the middle at 160.
        assertEquals(list.getWidth() / 2, (left(notice) - left(list)) + notice.getWidth() / 2);
        // A message pushed from u1 must appear in the own-bubble view, aligned to the end edge.
        backend.post("12", "u1", "Mine");
        assertEndsAtListEnd(list, row(list, 0, R.id.chat_text_view_user, "Mine"));
        // Once the pushed message is shown, both the read index and the seen index stored for
        // channel 12 are 6.
        assertEquals("6 6", ChannelPreferences.getLastReadIndex(context, "12") + " " + ChannelPreferences.getLastSeenIndex(context, "12"));
        // Destroying the screen must drop exactly one subscription on channel 12, compared with
        // the count taken just before.
        int sockets = backend.subscribers("12");
        opened.get(0).pause().stop().destroy();
        waitFor(() -> backend.subscribers("12") == sockets - 1);
    }

    @Test
    public void opensByRoomFromServerOrCacheElseToasts() throws Exception {
        // Held so that the fetch for room 12 stays pending while the progress dialog is checked.
        var fetch = hold();
        MessagingActivity a = open(room("12"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        fetch.complete(null);
        waitFor(() -> !progress.isShowing() && bar(a).equals("General 2 joined"));
        // The second screen for room 12 gets its title while the executor is held again, so the
        // name must come from what the first fetch stored.
        var none = hold();
        MessagingActivity cached = open(room("12"));
        assertEquals("General 2 joined", bar(cached));
        none.complete(null);
        // Room 99 yields neither a fetch result nor a cached channel here, so the screen ends on
        // the error toast.
        open(room("99"));
        waitFor(() -> "Unable to get data.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resubscribesTenTimesThenResyncsEvery15Seconds() throws Exception {
        // Registers so that onEvent counts the socket closes below.
        EventBus.getDefault().register(this);
        RecyclerView list = open(channel("12", 2)).findViewById(R.id.chat_view_messages);
        waitFor(() -> backend.subscribers("12") > 0);
        // With the server gone, every attempt ends in a close. Eleven closes are the first drop
        // plus ten resubscription attempts.
        backend.shutdown();
        waitFor(() -> closes >= 11);
        Backend second = newBackend();
        for (String text : List.of("Resynced", "Again")) {
            second.post("12", "u2", text);
            // Points the app at the second server, then advances the main looper 15 seconds so the
            // timed resync pulls the newly posted message. The loop repeats this to show the
            // resync recurs rather than firing once.
            AppPreferences.setServerUrl(context, second.url());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
            row(list, 0, R.id.chat_text_view_sender, text);
        }
        // A paused screen must not resync. After another 15 seconds the newest stored message is
        // still Again, not Paused.
        opened.get(0).pause();
        second.post("12", "u2", "Paused");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Waits for an empty task on Api.BACKGROUND, so the query comes after work already handed
        // to that executor.
        CompletableFuture.runAsync(() -> { }, Api.BACKGROUND).get();
        // Sorted by message_index descending, the first row is the newest stored message.
        try (Cursor c = context.getContentResolver().query(ChannelMessageContract.buildMessagesUri("12", 0, -1, 1), null, null, null, "message_index DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals("Again", c.getString(6));
        }
        // Resuming must subscribe again. Then moving the url to a fresh backend and shutting the
        // second one down checks that the screen follows to the new server.
        opened.get(0).resume();
        waitFor(() -> second.subscribers("12") > 0);
        backend = newBackend();
        AppPreferences.setServerUrl(context, backend.url());
        second.shutdown();
        waitFor(() -> backend.subscribers("12") > 0);
    }

    @Test
    public void disabledChannelClosesOnOkOrDismiss() throws Exception {
        // Runs twice: ok 1 closes the dialog with its positive button, ok 0 cancels it. Either way
        // the activity must finish.
        for (int ok = 1; ok >= 0; ok--) {
            MessagingActivity a = open(channel("13", 1));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("This channel has been disabled.", text(d.getWindow().getDecorView(), android.R.id.message));
            if (ok == 1) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); else d.cancel();
            // Runs the queued click and cancel handlers before finishing is checked.
            shadowOf(getMainLooper()).idle();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void channelInfoOfAChannelNotYetStored() throws Exception {
        MessagingActivity a = open(channel("12", 0));
        // A member count of 0 leaves the subtitle null, hence "General null".
        assertEquals("General null", bar(a));
        RecyclerView list = a.findViewById(R.id.chat_view_messages);
        // Five rows show that the channel's data has loaded before the info action is used.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_channel_info, 0);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelInfoActivity.class.getName(), info.getComponent().getClassName());
        // The description is passed on although the channel was not stored when the screen opened.
        assertEquals("Talk about the event", info.getStringExtra("channel_description"));
    }

    @Test
    public void rowsFollowTheirCursor() throws Exception {
        RecyclerView list = open(channel("12", 2)).findViewById(R.id.chat_view_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        ChannelMessagesAdapter adapter = (ChannelMessagesAdapter) list.getAdapter();
        // A hand-built cursor whose second row has a null sender_id and null names, to test
        // binding with no sender.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "channel_id", "message_index", "type", "sender_id",
                "timestamp", "text", "status", "first_name", "last_name", "image_url"});
        rows.addRow(new Object[] {1, 12, 1, "TEXT", "u2", 0, "Hi", 0, "Tomas", "Berg", null});
        rows.addRow(new Object[] {2, 12, 2, "TEXT", null, 0, "Hello", 0, null, null, null});
        adapter.swapCursor(rows);
        // a recycled row whose message has no sender shows no earlier sender
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, ChannelMessagesAdapter.VIEW_TYPE_SENDER);
        // The holder is forced to VIEW_TYPE_SENDER and bound first to Tomas Berg's row, then to
        // the row with no sender.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.text_view_sender_name).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.name_time_separator).getVisibility());
        // a cursor taken away empties the list
        boolean[] changed = {false};
        // Records whether the adapter reports a full data change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Swapping in null must notify observers, so that a list showing rows is emptied.
        adapter.swapCursor(null);
        assertTrue(changed[0]);
    }

    @Test
    public void emptyRoomIdListsNoMessages() throws Exception {
        MessagingActivity a = open(channel("", 0));
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        // Runs loader 1955's query directly on the test thread. An empty room id must give a
        // cursor with no rows.
        try (Cursor c = ((CursorLoader) LoaderManager.getInstance(f).<Cursor>getLoader(1955)).loadInBackground()) {
            assertEquals(0, c.getCount());
        }
    }
}
