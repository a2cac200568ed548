/*
 * Sends a comment on Api.BACKGROUND. On the main thread it then stores the server's new comment
 * count on the item and publishes the text through posted. Failures are only logged, so observers
 * hear nothing.
 */
package me.welretor.ui.activityfeed.inline_comment.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;

import me.welretor.api.Api;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts inline comments; publishes each posted text once the server has it.
 */
public class InlineCommentModel {

    /**
     * Written only inside Api.onMain, because MutableLiveData.setValue must be called on the main
     * thread.
     */
    private final MutableLiveData<String> posted = new MutableLiveData<>();

    public InlineCommentModel(ViewModel owner) {
    }

    public void post(ActivityFeedItem item, String text) {
        Api.BACKGROUND.execute(() -> {
            try {
                int comments = Api.call("POST", "/posts/" + item.getId() + "/comments",
                        new JSONObject().put("text", text)).getInt("comments");
                Api.onMain(() -> {
                    // The count is taken from the answer's comments field and replaces the item's
                    // count rather than adding one to it.
                    item.setCommentCount(comments);
                    posted.setValue(text);
                });
            } catch (IOException | JSONException e) {
                ViewUtils.logError("InlineCommentModel", e);
            }
        });
    }

    public LiveData<String> getPosted() {
        return posted;
    }
}
