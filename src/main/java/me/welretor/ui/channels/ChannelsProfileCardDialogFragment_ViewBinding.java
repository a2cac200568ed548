package me.welretor.ui.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.abaevents.R;
import me.welretor.views.CircularPersonView;

/**
 * Assigns each profile-card view field from channels_profile_card_view_dialog_fragment by resource
 * id. Every id must exist there with the given view class, and the quoted label names the field
 * being bound.
 */
public class ChannelsProfileCardDialogFragment_ViewBinding implements Unbinder {
  private ChannelsProfileCardDialogFragment target;

  public ChannelsProfileCardDialogFragment_ViewBinding(ChannelsProfileCardDialogFragment target,
      View source) {
    this.target = target;

    // The target fields are package-private, which lets this class in the same package assign them
    // directly.
    target.mProfileNameTV = Utils.b(source, R.id.profile_name, "field 'mProfileNameTV'", TextView.class);
    target.mProfileCompanyTV = Utils.b(source, R.id.profile_company, "field 'mProfileCompanyTV'", TextView.class);
    target.mProfileTitleTV = Utils.b(source, R.id.profile_title, "field 'mProfileTitleTV'", TextView.class);
    target.mProfilePhotoImageView = Utils.b(source, R.id.profile_pic, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    target.mCancel = Utils.b(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mBlockButton = Utils.b(source, R.id.block, "field 'mBlockButton'", LinearLayout.class);
    target.mChatButton = Utils.b(source, R.id.chat, "field 'mChatButton'", LinearLayout.class);
    target.mFollowButton = Utils.b(source, R.id.follow, "field 'mFollowButton'", LinearLayout.class);
    // Button containers and their image and text children are bound separately. Click listeners go
    // on the containers, while the update*Ui methods tint the children.
    target.mBlockButtonImage = Utils.b(source, R.id.block_button_image, "field 'mBlockButtonImage'", ImageView.class);
    target.mBlockButtonTV = Utils.b(source, R.id.block_button_text, "field 'mBlockButtonTV'", TextView.class);
    target.mFollowButtonImage = Utils.b(source, R.id.follow_button_image, "field 'mFollowButtonImage'", ImageView.class);
    target.mFollowButtonTV = Utils.b(source, R.id.follow_button_text, "field 'mFollowButtonTV'", TextView.class);
    target.mChatButtonImage = Utils.b(source, R.id.chat_button_image, "field 'mChatButtonImage'", ImageView.class);
    target.mChatButtonTV = Utils.b(source, R.id.chat_button_text, "field 'mChatButtonTV'", TextView.class);
  }
}
