/*
 * Fills ChannelInfoFragment's five annotated view fields from an inflated layout and clears them
 * again on unbind.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.abaevents.R;

public class ChannelInfoFragment_ViewBinding implements Unbinder {
  private ChannelInfoFragment target;

  public ChannelInfoFragment_ViewBinding(ChannelInfoFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field in the quoted text when the id is
    // absent or the view is of another type, so the layout must provide all five views.
    target.mTopicNameText = Utils.findRequiredViewAsType(source, R.id.topic_name_textview, "field 'mTopicNameText'", TextView.class);
    target.mTopicDescText = Utils.findRequiredViewAsType(source, R.id.topic_description_textview, "field 'mTopicDescText'", TextView.class);
    target.mNotificationSwitch = Utils.findRequiredViewAsType(source, R.id.channel_notification_switch, "field 'mNotificationSwitch'", CustomTopicNotificationSwitch.class);
    target.mNotificationTextView = Utils.findRequiredViewAsType(source, R.id.mute_notification_textview, "field 'mNotificationTextView'", TextView.class);
    target.mJoinButton = Utils.findRequiredViewAsType(source, R.id.topic_info_join_button, "field 'mJoinButton'", ChannelJoinButton.class);
  }

  @Override
  public void unbind() {
    ChannelInfoFragment target = this.target;
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    target.mTopicNameText = null;
    target.mTopicDescText = null;
    target.mNotificationSwitch = null;
    target.mNotificationTextView = null;
    target.mJoinButton = null;
  }
}
