/*
 * Shows a topic channel. newInstance packs the launch arguments and readArguments unpacks the room
 * id, title and type on top of what the base reads. Messages come from a CursorLoader with id
 * 1955, sorted by message_index descending, and feed an InfoChannelMessagesAdapter. For "TOPIC"
 * rooms, onActivityCreated sets the title and subtitle, starts the loader and syncs the cached
 * channel, and each finished sync reloads the cursor while the fragment is visible. When
 * shouldJoin is set, a join request goes to the cache with a progress spinner. ChannelJoinedEvent
 * then hides the spinner and either rebinds the compose area or shows an error toast.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.ChannelPreferences;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.db.contract.channel.ChannelMessageContract;
import me.welretor.events.ChannelEvents;
import me.welretor.ui.itemlists.channels.ChannelMessageQuery;
import me.welretor.util.ViewUtils;
import me.welretor.util.offline.OfflineUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicChannelFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Built without a listener. It receives every cursor the loader delivers, empty ones included.
	 */
	protected ChannelSyncHelper cursorHelper;
	protected InfoChannelMessagesAdapter messageAdapter;
	protected String roomType;
	/**
	 * onCreateLoader only builds a loader for 1955, so the id set in onCreate must match that
	 * case.
	 */
	private int loaderId;

	/**
	 * The room type is always "TOPIC". endIndex and sender are not written, so the base defaults
	 * of -1 and null apply.
	 */
	public static TopicChannelFragment newInstance(String roomId, String roomTitle, int beginIndex, boolean hasJoined, int memberCount, boolean shouldJoin) {
		TopicChannelFragment fragment = new TopicChannelFragment();
		Bundle args = new Bundle();
		args.putString("roomId", roomId);
		args.putString("roomTitle", roomTitle);
		args.putInt("beginIndex", beginIndex);
		args.putBoolean("hasJoined", hasJoined);
		args.putInt("memberCount", memberCount);
		args.putBoolean("shouldJoin", shouldJoin);
		args.putString("ARG_ROOM_TYPE", "TOPIC");
		fragment.setArguments(args);
		return fragment;
	}

	public int getLoaderId() {
		return this.loaderId;
	}

	public void setLoaderId(int loaderId) {
		this.loaderId = loaderId;
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(ChannelEvents.ChannelJoinedEvent event) {
		this.composeLayout.mChannelJoinButton.hideProgress();
		if (event.isSuccessful()) {
			// Only reached on success, so hasJoined becomes true. The member count from the event
			// is then shown when the room is a topic.
			hasJoined = event.isSuccessful();
			memberCount = event.getMemberCount();
			// The third argument is true unless offline mode is enabled.
			composeLayout.bindChannel(channelId, roomType, !OfflineUtils.isOfflineModeEnabled(context), null, isRoomOpen, hasJoined);
			if (StringUtils.equals(roomType, "TOPIC")) {
				updateMemberCount();
			}
		} else {
			Toast.makeText(context, R.string.channel_join_error_message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base arguments are already read. readArguments then
		// reads the room keys the base ignores.
		cursorHelper = new ChannelSyncHelper(null,null,null);
		readArguments();
		setLoaderId(1955);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The cursor field is null until the first load finishes, so the list starts empty.
		messageAdapter = new InfoChannelMessagesAdapter(context,cursor);
		messageList.setAdapter(messageAdapter);
		composeLayout.bindChannel(channelId, roomType, !OfflineUtils.isOfflineModeEnabled(context), null, isRoomOpen, hasJoined);
		if (shouldJoin) {
			// Requires a numeric channel id whenever shouldJoin is set.
			channelCache.joinChannel(Integer.parseInt(channelId));
			composeLayout.mChannelJoinButton.showProgress();
		}
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.channel_message_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onSyncComplete() {
		super.onSyncComplete();
		// Reloads only while visible, so synced messages appear without touching the loader of a
		// hidden fragment.
		if (isVisible()) {
			LoaderManager.getInstance(this).restartLoader(loaderId, null, this);
		}
	}

	@Override
	protected void restartLoader() {
		LoaderManager.getInstance(this).restartLoader(loaderId, null, this);
	}

	@Override
	protected String getChannelId() {
		return channelId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// newInstance always stores "TOPIC", so this branch runs for every fragment built through
		// it.
		if (StringUtils.equals("TOPIC", roomType)) {
			setActionBarTitle(roomTitle);
			updateMemberCount();
			LoaderManager.getInstance(this).restartLoader(loaderId, null, this);
			// Starts a ChannelSyncHelper sync of the cached channel and marks syncing, which keeps
			// the menu's progress item visible until onSyncComplete.
			joinChannel(channelCache.getChannel(getChannelId()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_channel_info:
			logInfoClick();
			// Assumes the cache holds this channel, since getDescription is called on the result
			// directly.
			startActivity(ChannelInfoActivity.createIntent(getActivity(), channelId, roomTitle, channelCache.getChannel(channelId).getDescription(),
					hasJoined));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderIndex, Bundle args) {
		switch(loaderIndex) {
			case 1955:
				// The URI carries the channel id, beginIndex, endIndex (-1 by default) and 1. With
				// the descending sort and the reversed list, position 0 is the highest
				// message_index, shown at the bottom.
				return new CursorLoader(this.getActivity(), ChannelMessageContract.buildMessagesUri(channelId, beginIndex, endIndex, 1),
						ChannelMessageQuery.PROJECTION, null, null, "message_index DESC ");
			default:
				return null;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Stored so the base class and cursorHelper see the latest result.
		this.cursor = cursor;

		if(this.cursorHelper != null){
			this.cursorHelper.updateCursor(cursor);
		}

		// An empty result skips the swap, so the previously shown rows stay on screen.
		if (this.cursor != null && this.cursor.moveToFirst()) {
			messageAdapter.swapCursor(cursor);
			// moveToFirst leaves the cursor on the highest-index row, and its column 2 is stored
			// as both the last-read and last-seen index.
			ChannelPreferences.setLastReadIndex(this.context, channelId, this.cursor.getInt(2));
			ChannelPreferences.setLastSeenIndex(this.context, channelId, this.cursor.getInt(2));
			// Position 0 is the bottom of the reversed list, so the view jumps to the newest row.
			messageList.scrollToPosition(0);
		}
	}

	private void logInfoClick() {
		try {
			// A non-numeric channel id is logged instead of breaking the menu action.
			AnalyticsEvent.create().setType("action").setIdentifier("chatButton").addMetadata("ChannelId", Integer.parseInt(getChannelId())).addMetadata("Type", "info").track();
		} catch (NumberFormatException ex) {
			ViewUtils.logException(ex.getMessage(), ex);
		}
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args.containsKey("roomId")) {
			channelId = args.getString("roomId");
		}

		if (args.containsKey("roomTitle")) {
			roomTitle = args.getString("roomTitle");
		}

		if (args.containsKey("ARG_ROOM_TYPE")) {
			roomType = args.getString("ARG_ROOM_TYPE");
		}
	}

	private void updateMemberCount() {
		// A count of 0 or less leaves the subtitle unchanged. For example, 12 produces "12 "
		// followed by the joined string.
		if (memberCount > 0)
			setActionBarSubtitle(memberCount + " " + getString(R.string.joined));
	}
}
