/*
 * Lists the names of the given sessions in a vertical card, one padded TextView each, sorted by
 * name. The ids passed through newInstance's arguments are looked up in the local item store with
 * a single IN query, run synchronously while the view is created. Ids not found in the store are
 * simply absent from the card.
 */
package me.welretor.ui.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.db.provider.DatabaseContract;
import me.welretor.ui.util.UiUtils;

public class AgendaCardFragment extends Fragment {

    public static AgendaCardFragment newInstance(ArrayList<String> sessionIds) {
        AgendaCardFragment fragment = new AgendaCardFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("sessionIds", sessionIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance always stores this list, and ids.size() below depends on it being present.
        List<String> ids = getArguments().getStringArrayList("sessionIds");
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = UiUtils.toPixels(16, getContext());
        // One placeholder per id, so three ids give "?,?,?" and the ids are bound as selection
        // arguments rather than pasted into the SQL.
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        // try-with-resources closes the cursor when the loop ends or throws; the loop's null check
        // covers a provider that returns no cursor.
        try (Cursor c = requireContext().getContentResolver().query(DatabaseContract.ItemContract.CONTENT_URI, new String[] {"name"},
                "id IN (" + marks + ")", ids.toArray(new String[0]), "name")) {
            while (c != null && c.moveToNext()) {
                TextView session = new TextView(getContext());
                session.setText(c.getString(0));
                session.setPadding(pad, pad, pad, pad);
                card.addView(session);
            }
        }
        return card;
    }
}
