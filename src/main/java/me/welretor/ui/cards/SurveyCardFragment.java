package me.welretor.ui.cards;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** An item's survey card. The store holds no surveys, so the card has no view. */
public class SurveyCardFragment extends Fragment {

    public static SurveyCardFragment newInstance(String itemId) {
        SurveyCardFragment fragment = new SurveyCardFragment();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }
}
