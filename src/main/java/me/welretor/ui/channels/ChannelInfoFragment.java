/*
 * Shows a channel's name and description from the fragment arguments and turns one card into
 * either a notification switch for members or a join button for non-members. The fragment is
 * registered with the default EventBus from onCreate to onDestroy. When a JoinChannelEvent
 * arrives, it hides the join button's progress and then either shows an error toast or redraws the
 * card in member mode. An options menu item closes the host activity.
 */
package me.welretor.ui.channels;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.UserPreferences;
import me.welretor.abaevents.R;
import me.welretor.events.ChannelEvents;
import me.welretor.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelInfoFragment extends BaseFragment {

    @BindView(R.id.topic_name_textview)
    protected TextView mTopicNameText;
    @BindView(R.id.topic_description_textview) protected TextView mTopicDescText;
    @BindView(R.id.channel_notification_switch) protected CustomTopicNotificationSwitch mNotificationSwitch;
    @BindView(R.id.mute_notification_textview) protected TextView mNotificationTextView;
    @BindView(R.id.topic_info_join_button) protected ChannelJoinButton mJoinButton;
    /**
     * Set from the "room_id" argument in onCreateView and handed to the switch, the preferences
     * lookup and the join button.
     */
    private String roomId;

    /**
     * POSTING runs this on the thread that posted the event, and the body changes views, so the
     * join result has to be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ChannelEvents.JoinChannelEvent event) {
        mJoinButton.hideProgress();
        // A failed join only shows a toast; the card stays in non-member mode.
        if (!event.isSuccess()) {
            Toast.makeText(getActivity(), R.string.channel_join_error_message, Toast.LENGTH_LONG).show();
        } else {
            updateMembershipUi(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.topic_channel_info_card_view, container, false);
        ButterKnife.bind(this, view);

        // Reads the keys "channel_name", "channel_description", "room_id" and "is_member"; roomId
        // is stored before updateMembershipUi because that method passes it on.
        Bundle bundle = getArguments();
        mTopicNameText.setText(bundle.getString("channel_name"));
        mTopicDescText.setText(bundle.getString("channel_description"));
        roomId = bundle.getString("room_id");

        updateMembershipUi(bundle.getBoolean("is_member"));
        setToolbarTitle(R.string.channel_details);
        setHasOptionsMenu(true);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.channel_info_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_channel_info_dismiss:
                // Ends the whole host activity, not just this fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the card for one membership state. Both branches put the same LEFT_OF rule on the
     * label, and addRule replaces the earlier anchor. So a card drawn as non-member and then
     * switched to member after a join ends up with the label beside the switch instead of the
     * hidden button.
     */
    private void updateMembershipUi(boolean isMember) {
        RelativeLayout.LayoutParams notificationLayoutParams = (RelativeLayout.LayoutParams) mNotificationTextView.getLayoutParams();
        if (isMember){
            mNotificationSwitch.setRoomId(roomId);
            mNotificationSwitch.setVisibility(View.VISIBLE);
            mNotificationTextView.setText(getActivity().getString(R.string.channel_notifications));

            mJoinButton.setVisibility(View.GONE);
            // The switch starts from the saved per-room preference, not from a default.
            mNotificationSwitch.setChecked(UserPreferences.isChannelNotificationEnabled(getActivity(), roomId));
            mNotificationTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            notificationLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.channel_notification_switch);
            mNotificationTextView.setTextSize(16f);
        } else {
            mNotificationTextView.setText(getActivity().getString(R.string.channel_info_join_text));
            mNotificationTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            mNotificationTextView.setTextSize(14f);

            mJoinButton.setVisibility(View.VISIBLE);
            notificationLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.topic_info_join_button);
            mJoinButton.configure(roomId, "infojoin");
        }
    }
}
