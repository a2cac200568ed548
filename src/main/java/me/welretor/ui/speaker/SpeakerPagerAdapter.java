/*
 * Supplies the speaker screen's tabs: an about page always, a sessions page when the speaker has
 * sessions, and a connect page when any contact field is set. Page count, page content and titles
 * all come from the two flags computed once in the constructor. Pages are remembered by position
 * as they are instantiated, so the host can reach them.
 */
package me.welretor.ui.speaker;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.ui.views.parallexedtabs.ParallaxPagerAdapter;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;

public class SpeakerPagerAdapter extends ParallaxPagerAdapter{
	private SpeakerViewModel speaker;
	private boolean hasSessions;
	private boolean hasLinks;
	private SparseArray<SpeakerBaseFragment> fragments = new SparseArray<SpeakerBaseFragment>();

	public SpeakerPagerAdapter(FragmentManager fragmentManager, ParallaxScrollListener scrollListener, SpeakerViewModel speaker) {
		super(fragmentManager, scrollListener);
		this.speaker = speaker;
		// getSessions() must return a non-null list here.
		hasSessions = !speaker.getSessions().isEmpty();
		hasLinks =  StringUtils.isNotBlank(speaker.getConnectedUserId()) ||
				StringUtils.isNotBlank(speaker.getWebsite()) ||
				StringUtils.isNotBlank(speaker.getFacebook()) ||
				StringUtils.isNotBlank(speaker.getTwitter()) ||
				StringUtils.isNotBlank(speaker.getLinkedIn());

	}

	public SpeakerBaseFragment getFragmentAt(int position){
		return fragments.get(position);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SpeakerBaseFragment fragment = (SpeakerBaseFragment) super.instantiateItem(container, position);
		// Records each page the pager creates so getFragmentAt can return it; a position not yet
		// created returns null.
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	protected Fragment createFragment(int position) {
		switch(position){
		case 0:
			return SpeakerAboutFragment.newInstance(speaker);
		case 1:
			if(hasSessions){
				return SpeakerSessionsFragment.newInstance(speaker);
			}
			return SpeakerConnectFragment.newInstance(speaker);
		case 2:
			return SpeakerConnectFragment.newInstance(speaker);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public int getCount() {
		// Sessions and links give 3 pages. Sessions without links give 2 (about, sessions), links
		// without sessions give 2 (about, connect), and neither gives 1. createFragment and
		// getPageTitle choose matching contents and titles for each position.
		int count = 3;
		if(!hasSessions) count = 2;
		if(!hasLinks) count = count-1;
		return count;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch(position){
		case 0:
			return WelreTorApplication.getInstance().getString(R.string.about);
		case 1:
			if(!hasSessions){
				return WelreTorApplication.getInstance().getString(R.string.connect);
			}
			return WelreTorApplication.getInstance().getString(R.string.sessions);
		case 2:
			return WelreTorApplication.getInstance().getString(R.string.connect);
		default:
			return "";
		}
	}

}
