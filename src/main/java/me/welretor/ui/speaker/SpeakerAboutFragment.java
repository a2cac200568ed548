/*
 * Shows the about tab for one speaker. The model arrives through the fragment arguments. Its
 * description fills a web card, which is hidden when the text is blank. Survey and rating cards
 * are placed as child fragments keyed by the speaker id. The scroll view is exposed to the
 * parallax pager, and the listener given to setScrollListener is handed to that scroll view when
 * the view is built.
 */
package me.welretor.ui.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import me.welretor.abaevents.R;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;

public class SpeakerAboutFragment extends SpeakerBaseFragment {

	private ParallaxScrollListener scrollListener;
	private ObservableScrollView scrollView;

	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The whole model is serialized into the arguments, so it survives fragment recreation;
     * onCreate reads it back under the same key.
     */
    public static SpeakerAboutFragment newInstance(SpeakerViewModel speaker) {
		SpeakerAboutFragment fragment = new SpeakerAboutFragment();
		Bundle args = new Bundle();
		args.putSerializable("speakerViewModelId", speaker);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The speaker is restored before super.onCreate runs, so the inherited field is already
		// set when the base class does its own setup.
		if (getArguments() != null) {
			speaker = (SpeakerViewModel) getArguments().getSerializable("speakerViewModelId");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.speaker_about, container, false);
		scrollView = v.findViewById(R.id.speaker_about_scrollview);
		// The listener has to be stored before this runs; a later setScrollListener call only
		// updates the field and does not reach a scroll view that already exists.
		scrollView.setScrollListener(scrollListener);
		WebCardView about = v.findViewById(R.id.speaker_about_web_card);
		about.setTitleVisibility(View.GONE);
		if(StringUtils.isNotBlank(speaker.getDescription())){
			about.setWebViewData(speaker.getDescription());
		} else {
			about.setVisibility(View.GONE);
		}

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.speaker_about_survey_card, SurveyCardFragment.newInstance(speaker.getId()))
				.replace(R.id.speaker_about_rating_card, RatingCardFragment.newInstance(speaker.getId(),speaker.getName(), null))
				.commit();

		return v;
	}

	@Override
	public void setScrollListener(ParallaxScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public ObservableScrollView getScrollView() {
		return scrollView;
	}
}
