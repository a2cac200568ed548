/*
 * A row of five text views for a feed post, whose clicks all go through one callbacks array by
 * slot index. add creates each view and wires its click to fire(slot), the setters fill slots 0 to
 * 4, and bind writes the like label and the two counts from the item.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import me.welretor.abaevents.R;
import me.welretor.cache.LikesCache;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.util.UiUtils;

/** A post's row: Like/Liked, "N likes" (long press: the likes), "N comments" and Comment. */
public class LikesAndCommentsView extends LinearLayout {
    // like button, likes count, likes, comments, write a comment
    @SuppressWarnings("unchecked")
    private final Function0<Unit>[] callbacks = new Function0[5];
    private final TextView like;
    private final TextView likes;
    private final TextView comments;

    public LikesAndCommentsView(Context context) {
        this(context, null);
    }

    public LikesAndCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The call order sets both the left-to-right order of the views and the slot each one
        // fires. Slot 2 has no view of its own; only the long press on the likes count reaches it.
        like = add(0, R.string.like);
        likes = add(1, 0);
        // Because fire returns true, the long press counts as handled and no click on slot 1
        // follows it.
        likes.setOnLongClickListener(v -> fire(2));
        comments = add(3, 0);
        add(4, R.string.write_comment);
    }

    public void bind(ActivityFeedItem item) {
        like.setText(LikesCache.getInstance().isLiked(item) ? R.string.liked : R.string.like);
        likes.setText(getResources().getString(R.string.likes_count, item.getLikes().size()));
        comments.setText(getResources().getString(R.string.comments_count, item.getCommentCount()));
    }

    public void setLikeButtonClickCallback(Function0<Unit> callback) {
        callbacks[0] = callback;
    }

    public void setLikesCountContainerClickCallback(Function0<Unit> callback) {
        callbacks[1] = callback;
    }

    public void setLikesClickCallback(Function0<Unit> callback) {
        callbacks[2] = callback;
    }

    public void setCommentsClickCallback(Function0<Unit> callback) {
        callbacks[3] = callback;
    }

    public void setWriteCommentClickCallback(Function0<Unit> callback) {
        callbacks[4] = callback;
    }

    private TextView add(int callback, int text) {
        TextView view = new TextView(getContext());
        // A text of 0 means no label; the two count views get their text later in bind.
        if (text != 0) {
            view.setText(text);
        }
        int pad = UiUtils.toPixels(8, getContext());
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> fire(callback));
        addView(view);
        return view;
    }

    private boolean fire(int callback) {
        // An unset slot does nothing, but the event is still reported as handled.
        if (callbacks[callback] != null) {
            callbacks[callback].invoke();
        }
        return true;
    }
}
