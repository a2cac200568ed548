/*
 * Hosts a speaker's detail screen: a header with name, title and photo above a tabbed pager whose
 * pages come from SpeakerPagerAdapter. The item id comes from the arguments, and a SpeakerLoader
 * is restarted once the activity exists. A finished load either binds the header and pager or
 * falls back to fetching the item through ItemApi. The fragment is also the parallax scroll
 * listener for the pages, moving the sticky tab indicator and keeping inactive pages in step. When
 * the favorites feature flag is on, a menu item adds a bookmark and tracks the toggle.
 */
package me.welretor.ui.speaker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.api.ItemApi;
import me.welretor.cache.BookmarkCache;
import me.welretor.config.FeatureFlags;
import me.welretor.favorites.FavoriteItem;
import me.welretor.actions.FavoritesManager;
import me.welretor.image.ImageUrls;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.LoaderHelper;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.util.UiUtils;
import me.welretor.ui.views.parallexedtabs.ParallaxScrollListener;
import me.welretor.ui.views.parallexedtabs.StickyTabsIndicator;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ImageLoader;
import me.welretor.util.ViewUtils;

public class SpeakerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SpeakerViewModel>,ParallaxScrollListener{
	@Inject
	FavoritesManager favoritesManager;
	private ViewPager viewPager;
	/**
	 * Captured in onAttach and used for theme colors, pixel sizes, feature flags and the loader,
	 * so those calls rely on the fragment being attached.
	 */
	private Context context;
	private PagerSlidingTabStrip tabStrip;
	private StickyTabsIndicator tabsIndicator;
	private TextView titleView;
	private TextView nameView;
	private ImageView imageView;
	private MenuItem bookmarkItem;
	private String itemId;
	private SpeakerPagerAdapter pagerAdapter;
	private int imageHeight =0;
	private LoaderHelper loaderHelper;

    public static Fragment newInstance(String itemId, String activityId) {
		SpeakerFragment fragment = new SpeakerFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", itemId);
		args.putString("activity_id", activityId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemId = getArguments().getString("ARGS");
		// Injection fills favoritesManager here, before the options menu can use it.
		WelreTorApplication.getInstance().getComponent().inject(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.speaker_fragment_view, container, false);
		viewPager = view.findViewById(R.id.speaker_view_pager);
		tabStrip = view.findViewById(R.id.speaker_pager_indicator);
		tabStrip.setThemeColor(UiUtils.getThemeColor(context));
		tabStrip.setTextColor(UiUtils.getThemeColor(context));
		tabStrip.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tabStrip.setTextSize(UiUtils.toPixels(16, context));
		tabsIndicator = view.findViewById(R.id.dockable_indicator);
		
		nameView = view.findViewById(R.id.speaker_name_textView);
		titleView = view.findViewById(R.id.speaker_title_textView);
		imageView = view.findViewById(R.id.speaker_imageView);
		// The image height is unknown until the first layout pass, so this listener records it
		// once and then removes itself. bindSpeaker reads the recorded value, which is still 0 if
		// the load finishes before that pass.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				imageHeight = imageView.getHeight();
				
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		loaderHelper = LoaderHelper.newInstance(SpeakerFragment.class.getSimpleName(), getFragmentManager());
		loaderHelper.setListener(new LoaderHelper.Listener(){

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Bundle results) {
			}

			@Override
			public void onFailure(Bundle results) {
			}
			
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader drops any earlier loader with id 101 and starts a new SpeakerLoader, so
		// each activity creation loads the speaker again.
		LoaderManager.getInstance(this).restartLoader(101, null, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// With the flag off, bookmarkItem stays null and updateBookmarkIcon does nothing.
		if (CloudConfigFileManager.isEnabled(context, FeatureFlags.FAVORITES_ENABLED)) {
            inflater.inflate(R.menu.bookmark_menu, menu);
            bookmarkItem = menu.findItem(R.id.menu_bookmark);
            updateBookmarkIcon();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bookmark) {
		    // The icon is refreshed only from this callback and only while the fragment is still
		    // attached; the refresh is posted to the UI thread so the menu item is changed there.
		    favoritesManager.addFavorite(new FavoriteItem(itemId), new com.a.a.a.a_2() {
				
				@Override
				public void onAdded() {
					if(isAdded()){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								updateBookmarkIcon();
							}
						});
					}
					
				}
			});
			// The analytics event is sent at once, without waiting for the add to complete.
			trackBookmarkToggle();
			return true;
		}
        return super.onOptionsItemSelected(item);
	}


    @Override
	protected void trackScreen(){
		AnalyticsEvent.create()
		.setEventType("view")
		.setCategory(getItemType())
		.addProperty("ItemId", itemId)
		.track();

	}

	@Override
	public void onTabScroll(float scrollY) {
		// The page being scrolled has already moved, so only the other pages that have been added
		// get the indicator's current scroll. For example, with page 1 current, pages 0 and 2 are
		// updated if they exist.
		tabsIndicator.setScroll(scrollY);
		if(pagerAdapter != null && viewPager != null){
			int count = pagerAdapter.getCount();
			for(int i= 0; i< count; i++){
				if(i!=viewPager.getCurrentItem()){
					SpeakerBaseFragment frag = pagerAdapter.getFragmentAt(i);
					if(frag != null && frag.isAdded()){
						frag.onTabScroll(tabsIndicator.getCurrentIndicatorScroll());
					}
				}
			}
		}
	}

	@Override
	public Loader<SpeakerViewModel> onCreateLoader(int id, Bundle args) {
		return new SpeakerLoader(context, itemId);
	}

	@Override
	public void onLoadFinished(Loader<SpeakerViewModel> loader, SpeakerViewModel speaker) {
		if(isAdded()){
			// A null result, or a model whose type is 2 or 3, skips binding and calls
			// reloadSpeaker.
			if(speaker != null && speaker.getType() != 3 && speaker.getType() != 2){
				bindSpeaker(speaker);
				pagerAdapter = new SpeakerPagerAdapter(getChildFragmentManager(), this, speaker);
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
			}else{
				// Otherwise fetch the item again
				reloadSpeaker();
			}
		}
	}

	/**
	 * Update the menu item icon to reflect bookmark status.
	 */
	private void updateBookmarkIcon() {
		if (bookmarkItem != null && itemId != null) {
			if (BookmarkCache.getInstance().isBookmarked(itemId)) {
				bookmarkItem.setIcon(R.drawable.actionbar_bookmarked);
			} else {
				bookmarkItem.setIcon(R.drawable.actionbar_bookmark);
			}
		}
	}

	/**
	 * Send analytic for bookmark toggle
	 */
	private void trackBookmarkToggle() {
		// ToggledTo is read from BookmarkCache when the event is built: an item that is currently
		// bookmarked reports "off", any other reports "on".
		AnalyticsEvent.create()
				.setEventType("action")
				.setCategory("bookmarkButton")
				.addProperty("View", "item")
				.addProperty("ItemId", itemId)
				.addProperty("Type", "item")
				.addProperty("ToggledTo", BookmarkCache.getInstance().isBookmarked(itemId) ? "off" : "on")
				.track();
	}

	private void bindSpeaker(SpeakerViewModel speaker){
		if(speaker!=null){
			String name = speaker.getDisplayName();
			nameView.setText(name);
			setActionBarTitle(name);
			titleView.setText(speaker.getDisplayTitle());
			String imageUrl = speaker.getImageUrl();
			if(StringUtils.isBlank(imageUrl)){
				imageView.setVisibility(View.GONE);
			}else{
				String imageUrlSized = ImageUrls.getSizedUrl(imageUrl, getActivity());

				// The width is 90% of the recorded height. For example, 200 px high gives
				// (int)180.0 = 180 px wide, and the image is center-cropped to that box.
				int width = (int)(imageHeight*.9);

				// An IllegalArgumentException raised while building the request is logged, so the
				// screen does not crash.
				try {
					ImageLoader.get(context)
							.load(imageUrlSized)
							.resize(width, imageHeight)
							.centerCrop()
							.into(imageView);
				} catch (IllegalArgumentException e) {
					ViewUtils.logError("Image URL is null",e);
				}
			}
		}
	}

    private void reloadSpeaker() {
		// The result goes to the loaderHelper callback, whose listener from onCreateView does
		// nothing on start, success or failure.
		ItemApi.fetchItem(itemId, loaderHelper.getCallback());
    }

	@Override
	public void onLoaderReset(Loader<SpeakerViewModel> loader) { }

    @Override
    public String getItemType() {
        return "item";
    }
}
