/*
 * Shows a fixed survey label as the whole card. The item id given to newInstance stays in the
 * arguments, but the view does not depend on it.
 */
package me.welretor.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.welretor.abaevents.R;

/** An item's survey card, in its plainest form: its title (the store holds no survey questions). */
public class SurveyCardFragment extends Fragment {

    public static SurveyCardFragment newInstance(String itemId) {
        SurveyCardFragment fragment = new SurveyCardFragment();
        // Values kept in arguments survive the framework recreating the fragment, unlike
        // constructor parameters.
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView card = new TextView(getContext());
        card.setText(R.string.survey);
        return card;
    }
}
