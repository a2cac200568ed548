/*
 * Shows a check-in post as plain text: the author's name, the post text, and its like and comment
 * counts. Only the item travels in the intent; onCreate reads it back and builds the text through
 * showText.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

import me.welretor.abaevents.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;

public class CheckinCommentsFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, ActivityFeedItem item, String id, String source, boolean showLikes, boolean writeAComment, boolean likeButton) {
        return new Intent(context, CheckinCommentsFragmentActivity.class).putExtra("item", item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFeedItem item = (ActivityFeedItem) getIntent().getSerializableExtra("item");
        // defaultString turns a post with no text into an empty line instead of the word null.
        UsersFragmentActivity.showText(this, item.getUser().getFullName() + "\n\n" + StringUtils.defaultString(item.getText()) + "\n\n"
                + getString(R.string.likes_count, item.getLikes().size()) + "  " + getString(R.string.comments_count, item.getCommentCount()));
    }
}
