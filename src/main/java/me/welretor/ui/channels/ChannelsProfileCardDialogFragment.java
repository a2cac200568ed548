/*
 * Shows another user's profile in an AlertDialog with cancel, follow, block, message and
 * profile-picture actions. newInstance packs user id, room id and a from-DM flag into the
 * arguments that onCreate reads. onCreateDialog inflates and binds the layout, injects the chat
 * and favourites managers, wires the clicks and starts a cursor loader for the user row. Follow
 * and block state are read from CacheManager and ChatManager in onResume, and cache callbacks keep
 * the follow state current only while the dialog is resumed. The cancel, message, follow,
 * profile-picture and block-prompt actions also record an AnalyticsEvent.
 */
package me.welretor.ui.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.api.model.v2.chat.BlockedUser;
import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.cache.chat.ChatManager;
import me.welretor.db.provider.UserContract;
import me.welretor.actions.FavoritesManager;
import me.welretor.favorites.FollowUserAction;
import me.welretor.model.User;
import me.welretor.ui.itemlists.ItemListProjections;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ChannelsProfileCardDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, CacheListener {

    @BindView(R.id.profile_name) TextView mProfileNameTV;
    @BindView(R.id.profile_company) TextView mProfileCompanyTV;
    @BindView(R.id.profile_title) TextView mProfileTitleTV;
    @BindView(R.id.profile_pic) CircularPersonView mProfilePhotoImageView;
    @BindView(R.id.cancel) ImageView mCancel;
    @BindView(R.id.block) LinearLayout mBlockButton;
    @BindView(R.id.chat) LinearLayout mChatButton;
    @BindView(R.id.follow) LinearLayout mFollowButton;
    @BindView(R.id.block_button_image) ImageView mBlockButtonImage;
    @BindView(R.id.block_button_text) TextView mBlockButtonTV;
    @BindView(R.id.follow_button_image) ImageView mFollowButtonImage;
    @BindView(R.id.follow_button_text) TextView mFollowButtonTV;
    @BindView(R.id.chat_button_image) ImageView mChatButtonImage;
    @BindView(R.id.chat_button_text) TextView mChatButtonTV;

    private View dialogView;
    private String userId;
    private int roomId;
    /**
     * When true, the message button only closes the card instead of opening a new direct message.
     */
    private boolean fromDm;
    /**
     * Null until the loader returns a row for userId.
     */
    private User user;
    /**
     * following and blocked mirror the managers and are flipped locally on each toggle so the
     * buttons redraw at once.
     */
    private boolean following;
    private boolean blocked;
    @Inject ChatManager blockManager;
    @Inject FavoritesManager followManager;
    private String itemId;

    @Override
    public void onCacheUpdated() {
        // Redraws only when the cache now disagrees with the local flag, so a local toggle the
        // cache confirms causes no second redraw.
        boolean nowFollowing = CacheManager.getInstance().isFollowing(userId);
        if (following != nowFollowing) {
            following = nowFollowing;
            updateFollowUi();
        }
    }

    /**
     * Use this instead of the constructor, since onCreate expects these three argument keys.
     */
    public static ChannelsProfileCardDialogFragment newInstance(String userId, int roomId, boolean isDm) {
        ChannelsProfileCardDialogFragment frag = new ChannelsProfileCardDialogFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putInt("room_id", roomId);
        args.putBoolean("isfromdm", isDm);
        frag.setArguments(args);
        return frag;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        this.userId = b.getString("user_id");
        this.roomId = b.getInt("room_id");
        // Defaults to true when the key is missing, a key that newInstance always sets.
        this.fromDm = b.getBoolean("isfromdm", true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the dialog has no container yet.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.channels_profile_card_view_dialog_fragment, null);
        // Binding comes first because every listener below is set on a bound view; injection has
        // to precede initLoader, as onLoadFinished uses blockManager.
        ButterKnife.bind(this, dialogView);
        WelreTorApplication.getInstance().getComponent().inject(this);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();

                AnalyticsEvent event = AnalyticsEvent
                        .create()
                        .setType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId", roomId)
                        .addMetadata("UserId", userId)
                        .addMetadata("Type", "cancelX");
                addItemId(event);
                event.track();
            }
        });

        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        mChatButtonTV.setTextColor(ContextCompat.getColor(getContext(), R.color.material_color_accent));
        UiUtils.tintDrawable(mChatButtonImage.getDrawable(), ContextCompat.getColor(getContext(), R.color.material_color_accent));

        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = AnalyticsEvent
                        .create()
                        .setType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId", roomId)
                        .addMetadata("UserId", userId)
                        .addMetadata("Type", "messageCompose");
                addItemId(event);
                event.track();
                // A new direct message is opened only when the card was not shown from a DM and
                // the user row has loaded; in every other case the tap just dismisses the card.
                if (!fromDm && user != null) {
                    Intent activityIntent = MessagingActivity.createDirectMessageIntent(WelreTorApplication.getInstance(),
                            "", 0, user);
                    startActivity(activityIntent);
                } else {
                    dismiss();
                }
            }
        });
        mBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlock();
            }
        });
        mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        initLoader();
        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Queries the single user row for userId with the shared user projection; no selection or
        // sort is needed.
        return new CursorLoader(getActivity(), UserContract.buildUserUri(userId), ItemListProjections.UserQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves user null and the card's text unset.
        if (cursor != null && cursor.moveToFirst()) {
            user = User.fromCursor(cursor);
            // This path can only set blocked to true; clearing it is left to onResume and
            // toggleBlock.
            if (blockManager.isBlocked(user.getId())) {
                blocked = true;
                updateBlockUi();
            }

            // Binding is posted to the handler and is skipped if the fragment is not added when
            // the row arrives.
            if (isAdded()) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        bindProfile(user);
                    }
                });
            }
        }
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both states are re-read here, since they may have changed while the card was paused.
        following = CacheManager.getInstance().isFollowing(userId);
        updateFollowUi();

        blocked = blockManager.isBlocked(userId);
        updateBlockUi();
        // Listening only between onResume and onPause keeps onCacheUpdated from touching the card
        // while it is not in front.
        CacheManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance().removeListener(this);
    }

    private void initLoader() {
        // restartLoader discards any earlier loader under this id and queries again, so each new
        // dialog loads fresh data.
        LoaderManager.getInstance(this).restartLoader(1957, null, this);
    }

    private void openProfile() {
        AnalyticsEvent event = AnalyticsEvent
                .create()
                .setType("action")
                .setIdentifier("profilePictureButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId", userId);
        addItemId(event);
        event.track();
        Intent intent = ProfileDisplayFragmentActivity.createIntent(userId, getActivity());
        startActivity(intent);
    }

    private void toggleBlock() {
        // The record is stamped with the current time and is used for both block and unblock.
        final BlockedUser block = new BlockedUser(userId, Calendar.getInstance().getTime());
        // Unblocking happens at once; blocking asks first, in a confirmation that back or an
        // outside tap cannot dismiss.
        if (blocked) {
            blockManager.unblockUser(block);
            blocked = !blocked;
            updateBlockUi();
        } else {
            final AlertDialog.Builder blockConfirm = new AlertDialog.Builder(getActivity(), 0);
            blockConfirm.setTitle(R.string.block_dialog_title);

            blockConfirm.setMessage(R.string.block_dialog_body)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            blockManager.blockUser(block);
                            blocked = !blocked;
                            updateBlockUi();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining shows the profile card dialog again.
                            getDialog().show();
                        }
                    });
            AlertDialog alert = blockConfirm.create();
            alert.show();
            // The "mute" event is recorded when the confirmation opens, whether or not the user
            // then confirms.
            AnalyticsEvent event = AnalyticsEvent
                    .create()
                    .setType("action")
                    .setIdentifier("chatProfileButton")
                    .addMetadata("ChannelId", roomId)
                    .addMetadata("UserId", userId)
                    .addMetadata("Type", "mute");
            addItemId(event);
            event.track();
        }
    }

    /**
     * The same FollowUserAction is submitted for follow and unfollow. The local flag flips before
     * the cache confirms, and ToggledTo reports the new state, so false before the tap gives "on".
     * onCacheUpdated later corrects the flag if the cache disagrees.
     */
    private void toggleFollow() {
        followManager.submit(new FollowUserAction(userId));
        following = !following;
        String toggledTo = following ? "on" : "off";
        AnalyticsEvent event = AnalyticsEvent.create().setType("action")
                .setIdentifier("followButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId", userId)
                .addMetadata("ToggledTo", toggledTo);
        addItemId(event);
        event.track();
        updateFollowUi();
    }

    private void updateFollowUi() {
        // Following uses the theme colour and the channel_following icon; otherwise it uses the
        // accent colour and the channel_follow icon.
        if (following) {
            int color = UiUtils.getThemeColor(getActivity());
            mFollowButtonTV.setTextColor(color);
            mFollowButtonImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.channel_following));
            UiUtils.tintDrawable(mFollowButtonImage.getDrawable(), color);
        } else {
            mFollowButtonTV.setTextColor(ContextCompat.getColor(getContext(), R.color.material_color_accent));
            mFollowButtonImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.channel_follow));
            UiUtils.tintDrawable(mFollowButtonImage.getDrawable(), ContextCompat.getColor(getContext(), R.color.material_color_accent));
        }
    }

    private void updateBlockUi() {
        // Blocked shows the blocked label in red; otherwise the block label in the accent colour.
        if (blocked) {
            mBlockButtonTV.setText(R.string.blocked);
            mBlockButtonTV.setTextColor(Color.RED);
            UiUtils.tintDrawable(mBlockButtonImage.getDrawable(), Color.RED);
        } else {
            mBlockButtonTV.setText(R.string.block);
            mBlockButtonTV.setTextColor(ContextCompat.getColor(getContext(), R.color.material_color_accent));
            UiUtils.tintDrawable(mBlockButtonImage.getDrawable(), ContextCompat.getColor(getContext(), R.color.material_color_accent));
        }
    }

    private void bindProfile(User user) {
        // dialogView is null until onCreateDialog has run, so nothing is bound before that.
        if (dialogView != null) {
            if (mProfileNameTV != null)
                mProfileNameTV.setText(user.getFullName());

            // isBlank treats null, empty and whitespace-only values alike, so any of these hides
            // the company or title line.
            if (mProfileCompanyTV != null && !StringUtils.isBlank(user.getCompany())) {
                mProfileCompanyTV.setText(user.getCompany());
            } else
                mProfileCompanyTV.setVisibility(View.GONE);
            if (mProfileTitleTV != null && !StringUtils.isBlank(user.getTitle())) {
                mProfileTitleTV.setText(user.getTitle());
            } else {
                mProfileTitleTV.setVisibility(View.GONE);
            }
            if (mProfilePhotoImageView != null)
                mProfilePhotoImageView.setPerson(user, 1, null);
        }
    }

    /**
     * Shared by every event on this card. ItemId is added only when StringUtils.isNotEmpty(itemId) holds.
     */
    private void addItemId(AnalyticsEvent event) {
        if (StringUtils.isNotEmpty(itemId)) {
            event.addMetadata("ItemId", itemId);
        }
    }

}
