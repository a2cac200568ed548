/*
 * Builds a card with a rate title naming the item above a five-star bar that starts at the rating
 * given to newInstance. The arguments carry the item id, the name and an optional rating.
 */
package me.welretor.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import me.welretor.abaevents.R;

/** "Rate <name>" above five stars holding the given rating (none when null). */
public class RatingCardFragment extends Fragment {

    public static RatingCardFragment newInstance(String itemId, String name, Float rating) {
        RatingCardFragment fragment = new RatingCardFragment();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("name", name);
        // Without a rating the key is absent; getFloat then returns its default of 0, so the bar
        // starts empty.
        if (rating != null) {
            args.putFloat("rating", rating);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        // defaultString turns a null name into an empty string, so the title never reads null.
        title.setText(getString(R.string.rate_x, StringUtils.defaultString(getArguments().getString("name"))));
        RatingBar stars = new RatingBar(getContext());
        stars.setNumStars(5);
        // A step size of 1 limits the user's changes to whole stars.
        stars.setStepSize(1f);
        stars.setRating(getArguments().getFloat("rating"));
        card.addView(title);
        // WRAP_CONTENT keeps the bar at the width of its five stars.
        card.addView(stars, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }
}
