/*
 * Extends the chat adapter with a third row kind. Rows whose column 3 equals "INFO", ignoring
 * case, become server messages showing the raw text of column 6. Other rows are split into own and
 * others' messages as in the base adapter. Others' rows use InfoSenderViewHolder, which takes the
 * sender, name and avatar from each message rather than from one fixed person.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import me.welretor.abaevents.R;
import me.welretor.api.model.v2.chat.ChannelMessage;
import me.welretor.model.User;
import me.welretor.util.TimeUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class InfoChannelMessagesAdapter extends ChannelMessagesAdapter {

	public InfoChannelMessagesAdapter(Context context, Cursor cursor) {
		// Passing a null sender is fine because the overridden createSenderViewHolder never uses
		// it.
		super(context, cursor, null);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
		cursor.moveToPosition(index);

		// The message is null only when column 3 is exactly "INFO". Such rows are typed
		// VIEW_TYPE_MESSAGE and read their text straight from column 6, so they never touch it.
		final ChannelMessage message = StringUtils.equals(cursor.getString(3), "INFO") ? null
				: new ChannelMessage(cursor);
		switch (holder.getItemViewType()) {
		case VIEW_TYPE_SENDER:
			((InfoSenderViewHolder)holder).bindMessage(message);
			break;
		case VIEW_TYPE_USER:
			UserViewHolder userHolder = (UserViewHolder) holder;
			userHolder.messageText.setText(message.getText());
			userHolder.timeText.setText(TimeUtils.getTimeAgo(new Date(message.getTimestamp())) + " " + agoText);
			break;
		case VIEW_TYPE_MESSAGE:
			ServerMessageViewHolder serverHolder = (ServerMessageViewHolder) holder;
			serverHolder.messageText.setText(cursor.getString(6));
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemViewType(int index) {
		int type = VIEW_TYPE_SENDER;
		cursor.moveToPosition(index);
		// The INFO check runs first, so an INFO row is shown as a server message even when its
		// sender id matches the current user.
		if (StringUtils.equalsIgnoreCase(cursor.getString(3), "INFO")) {
			type = VIEW_TYPE_MESSAGE;
		} else if (StringUtils.equals(cursor.getString(4), currentUserId)) {
			type = VIEW_TYPE_USER;
		}
		return type;
	}

	@Override
	protected RecyclerView.ViewHolder createSenderViewHolder(View view,User sender) {
		return new InfoSenderViewHolder(view);
	}

	public class InfoSenderViewHolder extends RecyclerView.ViewHolder {
		private TextView messageText;
		private TextView timeText;
		private CircularPersonView profilePic;
		private TextView senderName;
		private ImageView separator;
		private User sender;

		public InfoSenderViewHolder(View itemView) {
			super(itemView);
			messageText = itemView.findViewById(R.id.chat_text_view_sender);
			timeText = itemView.findViewById(R.id.time_text_view_sender);
			profilePic = itemView.findViewById(R.id.chat_profile_pic_view);
			senderName = itemView.findViewById(R.id.text_view_sender_name);
			separator = itemView.findViewById(R.id.name_time_separator);
		}

		/**
		 * Runs on every bind, so a recycled holder gets the new row's sender, visibility state and
		 * click listener.
		 */
		public void bindMessage(final ChannelMessage message) {
			messageText.setText(message.getText());
			timeText.setText(TimeUtils.getTimeAgo(new Date(message.getTimestamp())) + " " + agoText);
			sender = message.getSender();
			if (sender != null) {
				if(StringUtils.isNotBlank(sender.getId())){
					profilePic.setPerson(sender, 1, null);
				}else{
					profilePic.bindImage(null,null);
				}

				senderName.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				senderName.setText(sender.getFullName());
			} else {
				profilePic.bindImage(null, null);
				senderName.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
			profilePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Analytics are logged for every tap. The profile card opens only when the
					// sender has an id, with the flag false and the adapter's item id passed
					// along.
					cursor.moveToPosition(getAdapterPosition());
					int channelId = cursor.getInt(1);
					logChatButtonClick(channelId);
					if (sender != null && sender.getId() != null) {
						ChannelsProfileCardDialogFragment profileFragment = ChannelsProfileCardDialogFragment.newInstance(
								sender.getId(), channelId, false);
						profileFragment.setItemId(itemId);
						FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
						profileFragment.show(fm, "Profile_Card");

					}
				}
			});
		}
	}
}
