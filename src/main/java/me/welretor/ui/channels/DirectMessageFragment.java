/*
 * Shows a conversation with one sender in a GROUP room, built on BaseMessagingFragment's list,
 * compose layout and cursor fields. If isRoomOpen holds when the view is created, the room opens
 * at once. Otherwise a DirectChannelEvent for this sender later supplies the room id and opens it.
 * Opening records the sender for the room, restarts the message loader and joins the channel, and
 * the loader feeds newest-first rows to the adapter.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.welretor.ChatPrefs;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.events.ChannelEvents;
import me.welretor.model.Sender;
import me.welretor.ui.itemlists.channels.ChannelMessageQuery;
import me.welretor.util.offline.OfflineUtils;

/** Direct messages with one sender (a GROUP room); without a room id it opens the room requested for them. */
public class DirectMessageFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ChannelMessagesAdapter messageAdapter;

    public static DirectMessageFragment newInstance(String roomId, int beginIndex, Sender sender) {
        DirectMessageFragment fragment = new DirectMessageFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putInt("beginIndex", beginIndex);
        args.putSerializable("sender", sender);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the thread that posts the event. Only the first matching event while the room is
     * closed opens it; setting isRoomOpen makes later ones do nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ChannelEvents.DirectChannelEvent event) {
        if (!isRoomOpen && sender.getId().equals(event.getUserId())) {
            channelId = event.getRoomId();
            isRoomOpen = true;
            // Rebinds with the new channel id and open state before subscribing and opening the
            // room.
            bindComposeLayout();
            subscribeToChannel();
            composeLayout.setIsRoomOpen(true);
            openRoom();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, as BaseMessagingFragment.onCreateView asks getChannelId.
        channelId = getArguments().getString("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter starts on the base class's cursor; onLoadFinished later swaps in the loaded
        // rows.
        messageAdapter = new ChannelMessagesAdapter(context, cursor, sender);
        messageList.setAdapter(messageAdapter);
        bindComposeLayout();
        setActionBarTitle(sender.getFullName());
        if (isRoomOpen) {
            openRoom();
        }
        return v;
    }

    private void bindComposeLayout() {
        composeLayout.bindChannel(channelId, "GROUP", !OfflineUtils.isOfflineModeEnabled(context), sender, isRoomOpen, hasJoined);
    }

    // The sender is the room's partner for new messages; the room's messages are loaded and synced.
    private void openRoom() {
        ChatPrefs.setUserId(context, channelId, sender.getId());
        restartLoader();
        joinChannel(channelCache.getChannel(channelId));
    }

    @Override
    protected void restartLoader() {
        // restartLoader rather than initLoader, so a changed channelId or index range always gets
        // a fresh query.
        LoaderManager.getInstance(this).restartLoader(1956, null, this);
    }

    @Override
    protected String getChannelId() {
        return channelId;
    }

    /**
     * Loads the room's messages between beginIndex and endIndex.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest first: row 0 is drawn at the bottom of the reversed list.
        return new CursorLoader(requireContext(), ChannelMessageContract.buildMessagesUri(channelId, beginIndex, endIndex, 1),
                ChannelMessageQuery.PROJECTION, null, null, "message_index DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Stored in the base class's cursor field as well as in the adapter.
        cursor = data;
        messageAdapter.swapCursor(data);
        // Position 0 is the newest message, so every load shows the latest one.
        messageList.scrollToPosition(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops both references to the cursor the loader is about to close.
        cursor = null;
        messageAdapter.swapCursor(null);
    }
}
