/*
 * Fills the dialog fragment's fourteen annotated view fields from the inflated card layout and
 * nulls them all on unbind. The fields are package-visible in the fragment, which is what lets
 * this class assign them directly.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.abaevents.R;
import me.welretor.views.CircularPersonView;

public class ChannelsProfileCardDialogFragment_ViewBinding implements Unbinder {
  private ChannelsProfileCardDialogFragment target;

  /**
   * source is the inflated dialog view that onCreateDialog passes to ButterKnife.bind.
   */
  public ChannelsProfileCardDialogFragment_ViewBinding(ChannelsProfileCardDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup throws with the quoted field name when the id is missing or the view has another
    // type, so the layout must contain all fourteen views with these types.
    target.mProfileNameTV = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mProfileNameTV'", TextView.class);
    target.mProfileCompanyTV = Utils.findRequiredViewAsType(source, R.id.profile_company, "field 'mProfileCompanyTV'", TextView.class);
    target.mProfileTitleTV = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mProfileTitleTV'", TextView.class);
    target.mProfilePhotoImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    // The cancel icon and the three action rows are the click targets wired in onCreateDialog.
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mBlockButton = Utils.findRequiredViewAsType(source, R.id.block, "field 'mBlockButton'", LinearLayout.class);
    target.mChatButton = Utils.findRequiredViewAsType(source, R.id.chat, "field 'mChatButton'", LinearLayout.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow, "field 'mFollowButton'", LinearLayout.class);
    // These image and text pairs are what updateBlockUi, updateFollowUi and the chat tint
    // recolour.
    target.mBlockButtonImage = Utils.findRequiredViewAsType(source, R.id.block_button_image, "field 'mBlockButtonImage'", ImageView.class);
    target.mBlockButtonTV = Utils.findRequiredViewAsType(source, R.id.block_button_text, "field 'mBlockButtonTV'", TextView.class);
    target.mFollowButtonImage = Utils.findRequiredViewAsType(source, R.id.follow_button_image, "field 'mFollowButtonImage'", ImageView.class);
    target.mFollowButtonTV = Utils.findRequiredViewAsType(source, R.id.follow_button_text, "field 'mFollowButtonTV'", TextView.class);
    target.mChatButtonImage = Utils.findRequiredViewAsType(source, R.id.chat_button_image, "field 'mChatButtonImage'", ImageView.class);
    target.mChatButtonTV = Utils.findRequiredViewAsType(source, R.id.chat_button_text, "field 'mChatButtonTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelsProfileCardDialogFragment target = this.target;
    // Clearing target first leaves the binding without a reference to the fragment.
    this.target = null;

    // updateFollowUi and updateBlockUi use these fields without null checks, so they must not run
    // after unbind.
    target.mProfileNameTV = null;
    target.mProfileCompanyTV = null;
    target.mProfileTitleTV = null;
    target.mProfilePhotoImageView = null;
    target.mCancel = null;
    target.mBlockButton = null;
    target.mChatButton = null;
    target.mFollowButton = null;
    target.mBlockButtonImage = null;
    target.mBlockButtonTV = null;
    target.mFollowButtonImage = null;
    target.mFollowButtonTV = null;
    target.mChatButtonImage = null;
    target.mChatButtonTV = null;
  }
}
