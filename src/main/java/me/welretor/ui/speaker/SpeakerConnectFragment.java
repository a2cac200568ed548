/*
 * Builds the connect tab for one speaker: a links card gets one entry for each non-blank contact
 * field, and each entry opens either the in-app profile or a web page, with an icon tinted in the
 * theme color. Like the other speaker tabs, it takes the model from its arguments and passes the
 * stored parallax scroll listener to its scroll view while the view is created.
 */
package me.welretor.ui.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import me.welretor.abaevents.R;
import me.welretor.image.ImageUrls;
import me.welretor.ui.cards.CollapsableLinksCardView;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;

public class SpeakerConnectFragment extends SpeakerBaseFragment {
	private ParallaxScrollListener scrollListener;
	private ObservableScrollView scrollView;

	public static SpeakerConnectFragment newInstance(SpeakerViewModel speaker) {
		SpeakerConnectFragment fragment = new SpeakerConnectFragment();
		Bundle args = new Bundle();
		args.putSerializable("speakerViewModelId", speaker);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			speaker = (SpeakerViewModel) getArguments().getSerializable("speakerViewModelId");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.speaker_connect, container, false);
		scrollView = v.findViewById(R.id.speaker_connect_scrollview);
		scrollView.setScrollListener(scrollListener);
		CollapsableLinksCardView connect = v.findViewById(R.id.speaker_connect_connect_card);
		// The card is kept expanded, so every added link stays visible without a toggle.
		connect.setCollapsable(false);
		// Links are added in a fixed order: in-app profile, website, Facebook, Twitter, LinkedIn.
		// A blank field skips its entry, and SpeakerPagerAdapter runs the same five checks to
		// decide whether this tab exists at all.
		if(StringUtils.isNotBlank(speaker.getConnectedUserId())){
			connect.addLink(R.string.connect_in_app, ProfileDisplayFragmentActivity.createIntent(speaker.getConnectedUserId(), getActivity()), UiUtils.tintedDrawable(R.drawable.connect_in_app, getActivity(), UiUtils.getThemeColor(getActivity())));
		}
		if(StringUtils.isNotBlank(speaker.getWebsite())){
			// Web links pass through ImageUrls.getAbsoluteUrl before being wrapped in an intent
			// for UrlFragmentActivity.
			connect.addLink(R.string.view_website,  UrlFragmentActivity.createIntent(getActivity(), ImageUrls.getAbsoluteUrl(speaker.getWebsite())), UiUtils.tintedDrawable(R.drawable.view_website, getActivity(), UiUtils.getThemeColor(getActivity())));
		}
		if(StringUtils.isNotBlank(speaker.getFacebook())){
			connect.addLink(R.string.facebook,  UrlFragmentActivity.createIntent(getActivity(), ImageUrls.getAbsoluteUrl(speaker.getFacebook())), UiUtils.tintedDrawable(R.drawable.facebook, getActivity(), UiUtils.getThemeColor(getActivity())));
		}
		if(StringUtils.isNotBlank(speaker.getTwitter())){
			// The blank check is on the stored handle, but the intent opens getTwitterUrl, which
			// prefixes that handle with the Twitter base address.
			connect.addLink(R.string.twitter,  UrlFragmentActivity.createIntent(getActivity(), ImageUrls.getAbsoluteUrl(speaker.getTwitterUrl())), UiUtils.tintedDrawable(R.drawable.twitter, getActivity(), UiUtils.getThemeColor(getActivity())));
		}
		if(StringUtils.isNotBlank(speaker.getLinkedIn())){
			connect.addLink(R.string.linkedin,  UrlFragmentActivity.createIntent(getActivity(), ImageUrls.getAbsoluteUrl(speaker.getLinkedIn())), UiUtils.tintedDrawable(R.drawable.linkedin, getActivity(), UiUtils.getThemeColor(getActivity())));
		}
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
