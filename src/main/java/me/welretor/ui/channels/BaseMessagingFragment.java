/*
 * Shared base for chat screens. It reads launch arguments, sets up a bottom-anchored message list,
 * subscribes the socket to the channel while resumed, and reacts to socket state events. When the
 * socket closes it resubscribes, and after repeated closes it switches to a periodic resync of the
 * channel. Call order matters: onCreate injects dependencies, registers on the EventBus and reads
 * arguments. onCreateView builds the list and decides whether the room is open. onResume
 * subscribes only for an open room, and onPause cancels any join sync, disconnects the socket and
 * stops pending resyncs. Subclasses supply the channel id and reload their own cursor.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.activity.BaseActivity;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.api.model.v2.chat.Channel;
import me.welretor.api.socket.SocketSubscription;
import me.welretor.api.socket.WebSocketClient;
import me.welretor.cache.channels.ChannelCache;
import me.welretor.events.ChannelEvents;
import me.welretor.events.WebSocketStateEvent;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ConnectivityMonitor;
import me.welretor.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * getChannelId must return a numeric string before subscribeToChannel or the resync runnable run,
 * because both pass it to Integer.parseInt without catching the failure.
 */
public abstract class BaseMessagingFragment extends BaseFragment implements ChannelSyncHelper.Listener, ConnectivityMonitor.Listener {

	private static String TAG = "BaseMessagingFragment";

	/**
	 * Gives every row the same bottom gap, in pixels. onCreateView passes 20.
	 */
	public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

	protected Context context;
	protected int screenWidth;
	protected int beginIndex;
	/**
	 * Stays -1 when the arguments carry no "endIndex". The subclass passes it unchanged into its
	 * message query URI.
	 */
	protected int endIndex = -1;
	protected boolean hasJoined = false;
	protected String roomTitle;
	protected int memberCount;
	protected String channelId;
	protected boolean shouldJoin;
	protected RecyclerView messageList;
	protected LinearLayoutManager layoutManager;
	protected User sender;
	protected MenuItem syncMenuItem;
	protected Cursor cursor;
	protected boolean isRoomOpen = false;
	protected boolean syncing = false;
	protected MessageComposeLayout composeLayout;
	protected SocketSubscription subscription;
	@Inject WebSocketClient socketClient;
	@Inject ChannelCache channelCache;
	ConnectivityMonitor connectivityMonitor;
	private ChannelSyncHelper joinHelper;
	/**
	 * Counts resubscribe calls since the socket last reported WEB_SOCKET_OPENED, which resets it
	 * to 0.
	 */
	private int reconnectAttempts = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * reconnectRunnable runs on that thread.
	 */
	private final Handler handler = new Handler();

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(WebSocketStateEvent event) {
		// For closes where the counter is 0 through 9, the handler resubscribes and counts, giving
		// 10 attempts. From the eleventh close on, it schedules the 15 second resync instead. The
		// counter only rises when subscribe does not throw.
		if (event.getState() == WebSocketClient.State.WEB_SOCKET_CLOSED) {
			// after 10 reconnect attempts, re-sync the channel periodically instead
			if (reconnectAttempts >= 10) {
				handler.postDelayed(reconnectRunnable, 15000);
			} else {
				try {
					socketClient.subscribe(subscription);
					reconnectAttempts++;
				} catch (Exception ex) {
					ViewUtils.logError(TAG, ex.toString(), ex);
				}
			}
		} else if (event.getState() == WebSocketClient.State.WEB_SOCKET_OPENED) {
			reconnectAttempts = 0;
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(ChannelEvents.ChannelDisabledEvent e) {
		// Both pressing OK and dismissing the dialog finish the host activity, so the user cannot
		// stay on a disabled channel.
		new AlertDialog.Builder(context).setTitle(this.getString(R.string.channels))
				.setMessage(this.getString(R.string.disabled_channel_post_error))
				.setPositiveButton(R.string.ok, this::finishOnOk)
				.setOnDismissListener(this::finishOnDismiss)
				.show();

	}

	@SuppressWarnings("unused")
	private void finishOnDismiss(DialogInterface dialogInterface) {
		this.getActivity().finish();
	}

	@SuppressWarnings("unused")
	private void finishOnOk(DialogInterface dialogInterface, int i) {
		this.getActivity().finish();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Stored for subclasses, which use it for layout sizing.
		screenWidth = UiUtils.getScreenWidth(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything touches socketClient or channelCache, which stay null until
		// injected.
		WelreTorApplication.getInstance().getAppComponent().inject(this);
		EventBus.getDefault().register(this);
		setHasOptionsMenu(true);
		// Arguments must be set when the fragment is created, because restoreArguments reads the
		// bundle without a null check.
		restoreArguments(getArguments());
		// Created here and only started and stopped in onResume and onPause, so network callbacks
		// arrive only while the screen is in front.
		connectivityMonitor = new ConnectivityMonitor(getContext(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.direct_messaging_view, container, false);
		messageList = v.findViewById(R.id.chat_view_messages);
		layoutManager = new LinearLayoutManager(this.getActivity());
		// With reverse layout, adapter position 0 sits at the bottom. Combined with the subclass's
		// descending sort, the highest message_index appears at the bottom.
		layoutManager.setReverseLayout(true);
		messageList.addItemDecoration(new SpacingItemDecoration(20));
		messageList.setLayoutManager(layoutManager);
		// With no channel id but a known sender, the cache is asked for a direct channel and the
		// room stays closed. Any non-empty id marks the room open, so onResume will subscribe.
		if (StringUtils.isEmpty(getChannelId()) && sender != null){
			channelCache.requestDirectChannel(sender);
		} else {
			if (StringUtils.isNotEmpty(getChannelId())) {
				isRoomOpen = true;
			}
		}
		composeLayout = v.findViewById(R.id.message_compose_layout);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events stop reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
		ChannelPreferences.clearActiveChannel(this.context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chat_room_menu, menu);
		syncMenuItem = menu.findItem(R.id.menu_syncing);
		syncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		// The progress item stays visible while a sync runs or the room is closed. It is hidden
		// only for an open, idle room.
		if (isRoomOpen && !syncing) {
			syncMenuItem.setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onSyncStateChanged(boolean subscribing) {
		// Called back by ChannelSyncHelper. The show and hide helpers cast the host to
		// BaseActivity, so this fragment must live inside one.
		if (subscribing)
			showSyncing();
		else
			hideSyncing();
	}

	@Override
	public boolean handleBackNavigation(int itemId) {
		try {
			// A non-numeric channel id makes parseInt throw. The failure is logged and back
			// navigation still proceeds through the final return.
			AnalyticsEvent.create().setType("action").setIdentifier("chatButton").addMetadata("ChannelId", Integer.parseInt(getChannelId()))
					.addMetadata("Type", "back").track();
			return super.handleBackNavigation(itemId);
		} catch (NumberFormatException ex) {
			ViewUtils.logException(ex.getMessage(), ex);
		}
		return super.handleBackNavigation(itemId);
	}

	@Override
	public void onResume() {
		super.onResume();
		connectivityMonitor.start();
		trackChannelView();
		// A closed room, meaning one with no channel id yet, is tracked but not subscribed.
		if (isRoomOpen) {
			subscribeToChannel();
			composeLayout.setIsRoomOpen(isRoomOpen);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		connectivityMonitor.stop();
		// joinHelper stays null until joinChannel runs, hence the guard.
		if(joinHelper != null){
			joinHelper.cancel();
		}
		ChannelPreferences.clearActiveChannel(this.context);
		// Disconnecting and removing the pending runnable together stop the self-rescheduling
		// resync loop once the screen pauses.
		socketClient.disconnect();
		handler.removeCallbacks(reconnectRunnable);
		composeLayout.hideKeyboard();
	}

	protected void trackChannelView() {
		try {
			// Reads the channelId field directly rather than getChannelId, and sends the view
			// event only when it is non-empty.
			if (StringUtils.isNotEmpty(channelId)) {
				AnalyticsEvent.create().setType("view").setIdentifier("chat").addMetadata("ChannelId", channelId).track();
			}
		} catch (NumberFormatException ex) {
			ViewUtils.logException(ex.getMessage(), ex);
		}
	}

	private void restoreArguments(Bundle args) {
		// beginIndex is read unconditionally and becomes 0 when absent. Every other value keeps
		// its field default unless its key is present.
		beginIndex = args.getInt("beginIndex");
		if (args.containsKey("endIndex")) {
			endIndex = args.getInt("endIndex");
		}
		if (args.containsKey("sender")) {
			sender = (User) args.getSerializable("sender");
		}
		if (args.containsKey("hasJoined")) {
			hasJoined = args.getBoolean("hasJoined");
		}
		if (args.containsKey("memberCount")) {
			memberCount = args.getInt("memberCount");
		}
		if (args.containsKey("shouldJoin")) {
			shouldJoin = args.getBoolean("shouldJoin");
		}
	}

	protected void joinChannel(Channel channel) {
		// Sets the flag before starting, so a menu built during the sync keeps its progress item
		// visible. The helper is kept so onPause can cancel it.
		syncing = true;
		// This fragment, a ChannelSyncHelper.Listener, is passed as the third argument.
		joinHelper = new ChannelSyncHelper(null,null,this);
		joinHelper.syncChannel(channel);
	}

	@Override
	public void onSyncComplete() {
		// Clears the flag raised by joinChannel or the resync runnable, and hides the progress
		// item if it is showing.
		syncing = false;
		if (syncMenuItem != null && syncMenuItem.isVisible()) {
			syncMenuItem.setVisible(false);
		}
	}

	protected void subscribeToChannel() {
		ChannelPreferences.setActiveChannel(context,getChannelId());
		// A fresh CHAT subscription is stored in the field so the socket-close handler can
		// resubscribe with the same channel.
		subscription = new SocketSubscription();
		subscription.type = WebSocketClient.ChannelType.CHAT;
		subscription.channelId = Integer.parseInt(getChannelId());
		try {
			// Subscribe failures are logged and swallowed, so the screen stays usable without live
			// updates.
			socketClient.subscribe(subscription);
		} catch (Exception ex) {
			ViewUtils.logError(TAG, ex.toString(), ex);
		}
	}

	private void hideSyncing() {
		((BaseActivity) this.getActivity()).hideSyncIndicator();
	}

	private void showSyncing() {
		((BaseActivity) this.getActivity()).showSyncIndicator();
	}

	private Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Resyncs just this channel, marks syncing, and reschedules itself every 15 seconds until
			// the screen pauses.
			ChannelSyncHelper syncHelper = new ChannelSyncHelper();
			List<Integer> channelIds = new ArrayList<Integer>();
			channelIds.add(Integer.parseInt(getChannelId()));
			syncHelper.syncChannels(channelIds);
			// In this code only onSyncComplete clears the flag again. While it is set,
			// onCreateOptionsMenu leaves the progress item visible.
			syncing = true;
			handler.postDelayed(reconnectRunnable, 15000);
		}
	};

	/**
	 * Called by subclasses to rebuild their message cursor from the database.
	 */
	protected abstract void restartLoader();
	protected abstract String getChannelId();
}
