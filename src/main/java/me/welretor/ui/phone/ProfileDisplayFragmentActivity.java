package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileDisplayFragmentActivity extends UsersFragmentActivity {

    public static Intent createIntent(String userId, Context context) {
        // Opens the users screen for a single user. The id goes in a one-element ArrayList because
        // the extra requires an ArrayList.
        return new Intent(context, ProfileDisplayFragmentActivity.class).putStringArrayListExtra("userIds", new ArrayList<>(Collections.singletonList(userId)));
    }
}
