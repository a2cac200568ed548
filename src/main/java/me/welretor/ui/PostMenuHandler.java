/*
 * Inflates a post's menu and shows delete only on the user's own post, and flag and mute only on
 * other users' posts. The chosen item becomes one request. The activity calls the three menu
 * methods; send runs the request on Api.BACKGROUND and reports back on the main thread with a
 * toast.
 */
package me.welretor.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;

import me.welretor.AppPreferences;
import me.welretor.abaevents.R;
import me.welretor.api.Api;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.ViewUtils;

/** Delete (own post), flag and mute-author actions of a post. */
public class PostMenuHandler {

    private final Activity activity;
    private final ActivityFeedItem post;

    public PostMenuHandler(Activity activity, ActivityFeedItem post) {
        this.activity = activity;
        this.post = post;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post_menu, menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Whether the stored user id equals the author's id decides which of the mutually
        // exclusive items are visible.
        boolean own = AppPreferences.getUserId(activity).equals(post.getUser().getId());
        menu.findItem(R.id.menu_delete).setVisible(own);
        menu.findItem(R.id.menu_flag_action).setVisible(!own);
        menu.findItem(R.id.menu_block_user_action).setVisible(!own);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            // Delete also finishes the activity, since the post it shows is gone.
            send("DELETE", "/posts/" + post.getId(), R.string.post_deleted, true);
        } else if (id == R.id.menu_flag_action) {
            send("POST", "/posts/" + post.getId() + "/flag", R.string.post_flagged, false);
        } else if (id == R.id.menu_block_user_action) {
            send("POST", "/users/" + post.getUser().getId() + "/mute", R.string.user_muted, false);
        } else {
            // Returning false leaves items that are not in this menu to the activity.
            return false;
        }
        return true;
    }

    /**
     * On success it shows doneMessage and, when finish is set, closes the activity. On IOException
     * it logs and shows the generic error toast instead.
     */
    private void send(String method, String path, int doneMessage, boolean finish) {
        Api.BACKGROUND.execute(() -> {
            try {
                // The answer is ignored; finishing without an IOException is what counts as done.
                Api.call(method, path, null);
                Api.onMain(() -> {
                    Toast.makeText(activity, doneMessage, Toast.LENGTH_SHORT).show();
                    if (finish) {
                        activity.finish();
                    }
                });
            } catch (IOException e) {
                ViewUtils.logError("PostMenuHandler", e);
                Api.onMain(() -> Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show());
            }
        });
    }
}
