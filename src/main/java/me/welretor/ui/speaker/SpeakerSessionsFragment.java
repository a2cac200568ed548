/*
 * Shows the sessions tab. The speaker model comes from the arguments, and its session list is
 * logged as a list-view analytics event when the fragment is created. An agenda card child
 * fragment then renders those sessions. The parallax scroll listener has to be set before the view
 * is built, because it is handed to the scroll view at that point.
 */
package me.welretor.ui.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.ui.cards.AgendaCardFragment;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;

public class SpeakerSessionsFragment extends SpeakerBaseFragment {

	private ParallaxScrollListener scrollListener;
	private ObservableScrollView scrollView;

	public static SpeakerSessionsFragment newInstance(SpeakerViewModel speaker) {
		SpeakerSessionsFragment fragment = new SpeakerSessionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("speakerViewModelId", speaker);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			speaker = (SpeakerViewModel) getArguments().getSerializable("speakerViewModelId");
			// Logging is skipped when the model or its session list is missing, and logSessions
			// also skips an empty list, so zero sessions send no event.
			if (speaker!=null && speaker.getSessions()!=null){
				logSessions();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.speaker_sessions, container, false);
		scrollView = v.findViewById(R.id.speaker_sessions_scrollview);
		scrollView.setScrollListener(scrollListener);
		// The agenda card takes an ArrayList, so the session list is cast and must be an ArrayList
		// at runtime.
		getChildFragmentManager().
			beginTransaction().
			replace(R.id.speaker_session_agenda_card, AgendaCardFragment.newInstance((ArrayList<String>)speaker.getSessions())).
			commit();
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

	private void logSessions(){
		AnalyticsEvent tracker = AnalyticsEvent.create();
		tracker.setEventType("view").setCategory("list");
		if(speaker.getSessions()!=null && speaker.getSessions().size()>0){
			tracker.addProperty("Items",speaker.getSessions());
			tracker.track();
		}
	}

}
