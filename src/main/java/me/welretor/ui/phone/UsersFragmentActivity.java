/*
 * Lists the names of the users whose ids arrive in the intent, one name per line. onCreate adds a
 * text view and runs onRetry, which reads stored users from the content provider and asks a
 * ChannelJoinController for any ids that have no row. showText is shared with the other plain
 * screens in this package.
 */
package me.welretor.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.abaevents.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.provider.UserContract;
import me.welretor.model.User;
import me.welretor.ui.channels.ChannelJoinController;
import me.welretor.ui.itemlists.ItemListProjections;
import me.welretor.ui.util.UiUtils;

public class UsersFragmentActivity extends TabFragmentActivity implements ChannelJoinController.JoinCallbacks, ChannelJoinController.RoomCallbacks {

    private TextView namesView;
    /**
     * Null until a lookup first finds missing ids; once set, it stops later retries from
     * requesting the users again.
     */
    private ChannelJoinController joinController;

    public static Intent createIntent(Context context, List<String> userIds) {
        return new Intent(context, UsersFragmentActivity.class).putStringArrayListExtra("userIds", new ArrayList<>(userIds));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        namesView = showText(this, "");
        onRetry();
    }

    /** Shows the stored names; users not stored yet are asked from the server once, and shown when they come back. */
    @Override
    public void onRetry() {
        List<String> ids = getIntent().getStringArrayListExtra("userIds");
        // Starts with every id, and each row found removes its id, so whatever remains has no
        // stored row.
        List<String> missing = new ArrayList<>(ids);
        StringBuilder names = new StringBuilder();
        // One ? per id, so three ids give "?,?,?"; the ids go in as bound arguments, not into the
        // SQL text.
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        try (Cursor c = getContentResolver().query(UserContract.CONTENT_URI, ItemListProjections.UserQuery.PROJECTION,
                "id IN (" + marks + ")", ids.toArray(new String[0]), null)) {
            while (c != null && c.moveToNext()) {
                User user = User.fromCursor(c);
                // remove(Object) drops only the first match, so if an id appears twice, one copy
                // stays in missing.
                missing.remove(user.getId());
                names.append(user.getFullName()).append('\n');
            }
        }
        // trim drops the newline after the last name.
        namesView.setText(names.toString().trim());
        if (!missing.isEmpty() && joinController == null) {
            joinController = new ChannelJoinController(this, this, null);
            joinController.requestUsers(missing);
        }
    }

    @Override
    public void onJoinResult(boolean success) {
    }

    /** The plain form of the simple screens: a text in the content frame. */
    static TextView showText(Activity activity, CharSequence text) {
        TextView view = new TextView(activity);
        // 16 dp, converted to pixels for this screen's density.
        int pad = UiUtils.toPixels(16, activity);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        ((ViewGroup) activity.findViewById(R.id.content_frame)).addView(view);
        return view;
    }
}
