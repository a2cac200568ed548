/*
 * Wires three views from the inflated layout into MessageComposeLayout's fields by id.
 * findRequiredViewAsType fails with the quoted field name when a view is missing or has the wrong
 * type, and unbind clears both the target and the fields.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.abaevents.R;

public class MessageComposeLayout_ViewBinding implements Unbinder {
  private MessageComposeLayout target;

  public MessageComposeLayout_ViewBinding(MessageComposeLayout target, View source) {
    this.target = target;

    target.mInputMsgEditText = Utils.findRequiredViewAsType(source, R.id.input_msg_text, "field 'mInputMsgEditText'", EditText.class);
    target.mChannelJoinButton = Utils.findRequiredViewAsType(source, R.id.topic_join_button, "field 'mChannelJoinButton'", ChannelJoinButton.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.message_post_button, "field 'mSendButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MessageComposeLayout target = this.target;
    // The target is read into a local and cleared first, so the binding no longer holds the
    // layout.
    this.target = null;

    target.mInputMsgEditText = null;
    target.mChannelJoinButton = null;
    target.mSendButton = null;
  }
}
