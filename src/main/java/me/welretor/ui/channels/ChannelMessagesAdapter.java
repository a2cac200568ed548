/*
 * Turns a message cursor into chat rows, choosing per position between another user's message and
 * the current user's own message. The choice compares column 4 with the user id read once at
 * construction. Columns are read by index: 1 channel id, 4 sender id, 5 timestamp, 6 text, 7
 * status. The cursor is the only data source and is shared by binding, view-type lookup and click
 * handlers, so each of them moves it to the right position first. Own messages with status 1 show
 * a red error line and can be tapped to queue a resend. Tapping the avatar on other rows logs
 * analytics and opens a profile card.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.AppPreferences;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.api.model.v2.chat.ChannelMessageRequest;
import me.welretor.actions.FavoritesManager;
import me.welretor.managers.tasks.ResendMessageTask;
import me.welretor.model.User;
import me.welretor.ui.util.ActionModeCallback;
import me.welretor.util.TimeUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ChannelMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The base getItemViewType only returns SENDER or USER. VIEW_TYPE_MESSAGE rows come from
	 * subclasses that override it.
	 */
	public static final int VIEW_TYPE_SENDER = 0;
	public static final int VIEW_TYPE_USER = 2;
	public static final int VIEW_TYPE_MESSAGE = 4;

	protected Context context;
	protected Cursor cursor;
	protected String agoText;
	protected String currentUserId;
	/**
	 * One person for the whole adapter: every SenderViewHolder shows this same sender, which must
	 * be non-null when such a row is created.
	 */
	protected User sender;
	@Inject FavoritesManager dispatcher;
	/**
	 * Optional. It is added to avatar-click analytics only when non-empty.
	 */
	protected String itemId;

	public ChannelMessagesAdapter(Context context, Cursor cursor, User sender) {
		this.context = context;
		this.cursor = cursor;
		this.sender = sender;
		agoText = context.getString(R.string.ago);
		currentUserId = AppPreferences.getUserId(context);
		WelreTorApplication.getInstance().getAppComponent().inject(this);
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Returns the previous cursor, or null when the same cursor is passed again. Any new cursor,
	 * null included, triggers a refresh.
	 */
	public Cursor swapCursor(Cursor cursor) {
		if (this.cursor == cursor) {
			return null;
		}
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		// The old cursor is returned to the caller and is not closed here.
		notifyDataSetChanged();
		return oldCursor;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		// An unknown view type yields null.
		switch(viewType){
		case VIEW_TYPE_SENDER:
			// Inflating with a null parent means the inflater does not apply layout parameters
			// from the row XML root.
			return createSenderViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.direct_messaging_list_row_item_sender, null),sender);
		case VIEW_TYPE_USER:
			return createUserViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.direct_messaging_list_row_item_user, null));
		case VIEW_TYPE_MESSAGE:
			return createServerMessageViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.topic_channel_server_message_view,null));
		default:
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
		// Moves the shared cursor onto this row before any column read. getItemViewType and click
		// handlers may have left it elsewhere.
		cursor.moveToPosition(index);

		final String messageText = cursor.getString(6);
		long timestamp = cursor.getLong(5);
		int status = cursor.getInt(7);

		if (holder.getItemViewType() == VIEW_TYPE_SENDER) {
			SenderViewHolder senderHolder = (SenderViewHolder) holder;
			// setText replaces any error line appended during an earlier bind of this recycled
			// holder.
			senderHolder.messageText.setText(messageText);
			senderHolder.timeText.setText(TimeUtils.getTimeAgo(new Date(timestamp)) + " " + agoText);

		} else if (holder.getItemViewType() == VIEW_TYPE_USER) {
			UserViewHolder userHolder = (UserViewHolder) holder;
			userHolder.messageText.setText(messageText);
			userHolder.timeText.setText(TimeUtils.getTimeAgo(new Date(timestamp)) + " " + agoText);
			// status 1 marks a message that failed to send
			if (status == 1) {
				// Example: text "Hi" has length 2, so appendColoredText colours only the
				// characters from offset 2 to the new end, which is the newline plus the error
				// string.
				userHolder.messageText.setClickable(true);
				appendColoredText(userHolder.messageText, "\n" + context.getResources().getString(R.string.send_message_error),
						Color.RED);
			}
		}
	}
	@Override
	public int getItemViewType(int index) {
		// StringUtils.equals is null-safe. A row whose sender id differs from the stored user id,
		// or is null while the user id is not, stays a sender row.
		int type = VIEW_TYPE_SENDER;
		cursor.moveToPosition(index);
		if (StringUtils.equals(cursor.getString(4), currentUserId)) {
			type = VIEW_TYPE_USER;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		// A null cursor counts as zero rows, so the adapter can be created before any data has
		// loaded.
		return (cursor == null) ? 0 : cursor.getCount();
	}

	public class SenderViewHolder extends RecyclerView.ViewHolder {
		public TextView messageText;
		public TextView timeText;
		public CircularPersonView profilePic;
		public User sender;

		public SenderViewHolder(View itemView, User sender) {
			super(itemView);
			messageText = itemView.findViewById(R.id.chat_text_view_sender);
			messageText.setCustomSelectionActionModeCallback(new ActionModeCallback(messageText));
			timeText = itemView.findViewById(R.id.time_text_view_sender);
			profilePic = itemView.findViewById(R.id.chat_profile_pic_view);
			this.sender = sender;
			// The avatar is bound once here, not in onBindViewHolder. Since the same sender is
			// used for every row, recycling does not change it.
			if(StringUtils.isNotBlank(this.sender.getId())){
				profilePic.setPerson(this.sender, 1, null);
			}else{
				profilePic.bindImage(null,null);
			}
			profilePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(SenderViewHolder.this.sender.getId() != null){
						// Repositions the shared cursor at the tapped row to read its channel id
						// from column 1, then opens the card with the flag set to true.
						cursor.moveToPosition(getAdapterPosition());
						int channelId= cursor.getInt(1);
						logChatButtonClick(channelId);
						ChannelsProfileCardDialogFragment profileFragment = ChannelsProfileCardDialogFragment.newInstance(SenderViewHolder.this.sender.getId(), channelId, true);
						FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
						profileFragment.show(fm, "Profile_Card");
					}
				}
			});
		}
	}

	public class UserViewHolder extends RecyclerView.ViewHolder {
		public TextView messageText;
		public TextView timeText;

		public UserViewHolder(View itemView) {
			super(itemView);
			messageText = itemView.findViewById(R.id.chat_text_view_user);
			timeText = itemView.findViewById(R.id.time_text_view_user);
			messageText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Re-reads the tapped row, because the cursor was last moved by whichever bind
					// or lookup ran most recently.
					cursor.moveToPosition(getAdapterPosition());
					// tapping a failed message resets its status and sends it again
					if (cursor.getInt(7) == 1) {
						// Builds the request from the current row and sets its status value to 0
						// before queuing it as a ResendMessageTask.
						ChannelMessageRequest messageEvent = new ChannelMessageRequest(cursor);
						messageEvent.getValues().put("status", 0);
						postEvent(messageEvent);
					}
				}
			});
			messageText.setCustomSelectionActionModeCallback(new ActionModeCallback(messageText));
		}
	}

	protected void appendColoredText(TextView tv, String text, int color) {
		// TextView.append switches the text to an editable buffer, which is Spannable, so the cast
		// after it holds. The span covers only the newly appended range.
		int start = tv.getText().length();
		tv.append(text);
		int end = tv.getText().length();

		Spannable spannableText = (Spannable) tv.getText();
		spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
	}

	/**
	 * Protected so a subclass can supply its own holder for other users' messages.
	 */
	protected RecyclerView.ViewHolder createSenderViewHolder(View view,User sender) {
		return new SenderViewHolder(view,sender);
	}

	private RecyclerView.ViewHolder createUserViewHolder(View view) {
		return new UserViewHolder(view);
	}

	private RecyclerView.ViewHolder createServerMessageViewHolder(View view) {
		return new ServerMessageViewHolder(view);
	}

	private void postEvent(ChannelMessageRequest event) {
		dispatcher.enqueue(new ResendMessageTask(event));
	}

	protected void logChatButtonClick(int channelId) {
		AnalyticsEvent event=AnalyticsEvent.create().setType("action").setIdentifier("chatButton").addMetadata("ChannelId", channelId).addMetadata("Type", "user");
		// Adds the item id to the event only when one was set through setItemId.
		if (StringUtils.isNotEmpty(itemId)) {
			event.addMetadata("ItemId", itemId);
		}
		event.track();
	}

	public class ServerMessageViewHolder extends RecyclerView.ViewHolder {
		public TextView messageText;

		public ServerMessageViewHolder(View itemView) {
			super(itemView);
			// Looks up chat_text_view_user inside the server-message layout, so that layout must
			// define a view with this id.
			messageText = itemView.findViewById(R.id.chat_text_view_user);
		}
	}
}
