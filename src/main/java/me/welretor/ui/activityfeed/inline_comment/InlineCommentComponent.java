/*
 * Builds a row with an input and Cancel and Send buttons inside a given container, hides it, and
 * shows it for one feed item at a time. Send hands the trimmed text and that item to
 * InlineCommentModel. Only when the model's posted LiveData fires does the component clear the
 * input, hide the box and call onPosted. attach must run before show, since show uses container
 * and input, and the container must be a ViewGroup.
 */
package me.welretor.ui.activityfeed.inline_comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import me.welretor.abaevents.R;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.activityfeed.inline_comment.data.InlineCommentModel;

/** A comment box in the given container; it closes and calls onPosted once the model publishes the text. */
public class InlineCommentComponent {
    private final Context context;
    private final InlineCommentModel model;
    private final Function1<String, Unit> onPosted;
    /**
     * Optional; it is invoked on every close, both from Cancel and after a post.
     */
    private Function0<Unit> onClose;
    private View container;
    private EditText input;
    /**
     * Set by show; Send posts to whichever item was shown last.
     */
    private ActivityFeedItem item;

    public InlineCommentComponent(Context context, FragmentManager fragmentManager, InlineCommentModel model, Function1<String, Unit> onPosted) {
        this.context = context;
        this.model = model;
        this.onPosted = onPosted;
    }

    public void attach(View container, LifecycleOwner owner) {
        this.container = container;
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(ContextCompat.getColor(context, R.color.overlay_light));
        input = new EditText(context);
        input.setHint(R.string.write_something);
        // Width 0 with weight 1 lets the input take the space the two buttons leave.
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> close());
        row.addView(cancel);
        Button send = new Button(context);
        send.setText(R.string.send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank or whitespace-only text is not sent, and the box stays open.
            if (!text.isEmpty()) {
                // The box stays open until the model publishes, so after a failed post, which
                // publishes nothing, the text remains for another try.
                model.post(item, text);
            }
        });
        row.addView(send);
        ((ViewGroup) container).addView(row);
        container.setVisibility(View.GONE);
        // A LiveData that already holds a value delivers it to a new observer once owner is
        // started, so attaching to a model that has already posted runs this block at once.
        model.getPosted().observe(owner, text -> {
            input.setText("");
            close();
            onPosted.invoke(text);
        });
    }

    public void setOnCloseListener(Function0<Unit> onClose) {
        this.onClose = onClose;
    }

    public void show(ActivityFeedItem item) {
        this.item = item;
        container.setVisibility(View.VISIBLE);
        input.requestFocus();
        // The input gets focus first, so the soft keyboard opens for it.
        keyboard().showSoftInput(input, 0);
    }

    private void close() {
        // The keyboard is hidden through the input's window token before the row is hidden.
        keyboard().hideSoftInputFromWindow(input.getWindowToken(), 0);
        container.setVisibility(View.GONE);
        if (onClose != null) {
            onClose.invoke();
        }
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
