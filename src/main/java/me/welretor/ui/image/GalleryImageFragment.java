/*
 * Full-screen viewer for one activity feed photo, with the poster's avatar, name, place,
 * timestamp, text, likes and comments overlaid, plus a toolbar menu. The image URL and
 * ActivityFeedItem come from the host activity's intent extras "imageurl" and "activityfeeditem".
 * onCreateView loads the image and binds the overlays; onActivityCreated then builds the
 * PostMenuHandler, the inline comment component, the window-resize watcher and the network
 * monitor. Tapping the photo toggles the toolbar and bottom overlay, and once the fade-in has
 * started, any change of the photo's display rect hides them. Likes, posted comments and EventBus
 * LikeAction events rebind the likes view.
 */
package me.welretor.ui.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.config.FeatureFlags;
import me.welretor.abaevents.R;
import me.welretor.actions.ActionEvent;
import me.welretor.actions.FavoritesManager;
import me.welretor.actions.LikeAction;
import me.welretor.cache.LikesCache;
import me.welretor.config.CloudConfigFlag;
import me.welretor.model.Like;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityFeedLink;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.PostMenuHandler;
import me.welretor.ui.activityfeed.inline_comment.InlineCommentComponent;
import me.welretor.ui.activityfeed.inline_comment.data.InlineCommentModel;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.ActivityFeedUtils;
import me.welretor.ui.util.SpannableUtils;
import me.welretor.util.BaseViewModel;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ImageLoader;
import me.welretor.util.LinkHighlighter;
import me.welretor.util.NetworkStateMonitor;
import me.welretor.util.PhotoSaver;
import me.welretor.util.ProfileImageUtils;
import me.welretor.util.TrackingUtils;
import me.welretor.util.ViewUtils;
import me.welretor.views.CustomPhotoView;
import me.welretor.views.CustomPhotoViewAttacher;
import me.welretor.views.LikesAndCommentsView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryImageFragment extends BaseFragment implements NetworkStateMonitor.Listener {
    private static final FastOutSlowInInterpolator viewInterpolator = new FastOutSlowInInterpolator();

    @Inject
    FavoritesManager favoritesManager;

    private View bottomOverlay;
    private ImageView userFace;
    private TextView userName;
    private TextView userInitials;
    private TextView profileAt;
    private TextView timestamp;
    private TextView commentView;
    private LikesAndCommentsView likesAndComments;
    private Toolbar headerToolbar;

    private Animation fadeInAnimation;
    private CustomPhotoView photoView;
    private ProgressBar progressBar;
    private Context context;

    private PostMenuHandler menuHandler;
    /**
     * -1 means no height has been measured yet, so the first pre-draw only records the height and
     * does not animate.
     */
    private int lastHeight = -1;
    /**
     * Kept so that a new resize can cancel a height animation that is still running.
     */
    private ValueAnimator heightAnimator = null;
    /**
     * Tracks whether the toolbar and overlay are shown; only showHeader and hideHeader change it,
     * and the photo tap reads it to decide which way to toggle.
     */
    private boolean headerVisible = true;
    private ActivityFeedItem activityFeedItem;
    private boolean networkAvailable = true;
    private PhotoSaver photoSaver;
    /**
     * Stays false until the fade-in animation starts, so matrix changes from the initial fit of
     * the image do not hide the chrome.
     */
    private boolean animationStarted = false;
    private OnMatrixChangedListener matrixListener;
    private Callback imageLoadCallback;
    private NetworkStateMonitor networkStateMonitor;

    /**
     * Last display rect seen by onPhotoRectChanged; it stays null until the first matrix change.
     */
    private RectF lastRect = null;
    private GalleryImageViewModel viewModel;

    private View inlineCommentContainer;
    private InlineCommentComponent inlineCommentComponent;

    {
        // Both listeners are assigned in the instance initializer, so they already exist when
        // onCreateView hands them to the attacher and ImageLoader.
        matrixListener = this::onPhotoRectChanged;
        imageLoadCallback = new Callback() {
            @Override
            public void onSuccess() {
                // A visible progress bar marks the first successful load: the photo fades in and
                // the bar is removed. A later success, with the bar already gone, only asks the
                // attacher to update.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    photoView.startAnimation(fadeInAnimation);
                    progressBar.setVisibility(View.GONE);
                } else {
                    photoView.getAttacher().update();
                }

            }

            @Override
            public void onError(Exception e) {
                // Any load failure toasts and finishes the activity through showLoadError.
                showLoadError();
            }
        };
    }

    private void onPhotoRectChanged(RectF rect) {
        // Before the first rect is stored, lastRect is null and equals returns false, so any rect
        // counts as a change. For example, a zoom from (0,0,1080,1920) to (-200,-300,1280,2220)
        // after the fade-in began hides the visible chrome.
        if (animationStarted && !rect.equals(lastRect)) {
            if (isAdded() && headerVisible) {
                hideChrome();
            }
        }

        // One RectF is reused and overwritten with set, so the stored rect is a copy rather than
        // the caller's object.
        if (lastRect == null) {
            lastRect = new RectF();
        }
        lastRect.set(rect);

    }

    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        // Read only by the messageUser menu action, which refuses to open messaging while this is
        // false.
        this.networkAvailable = networkAvailable;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent e) {
        if (isAdded()) {
            // Only LikeAction events rebind; the isAdded check matters because the subscription
            // stays registered until onDestroy, after the view may be gone.
            if (e.action instanceof LikeAction) {
                likesAndComments.bind(activityFeedItem);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Injection runs before anything else in the fragment reads the injected favoritesManager
        // field.
        WelreTorApplication.getInstance().getComponent().inject(this);

        viewModel = new ViewModelProvider(this).get(GalleryImageViewModel.class);
        // Paired with the unregister in onDestroy, so events arrive across the whole
        // create-to-destroy span.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_image_fragment, container, false);

        headerToolbar = rootView.findViewById(R.id.headerToolbar);
        userFace = rootView.findViewById(R.id.userFace);
        userInitials = rootView.findViewById(R.id.userInitials);
        userName = rootView.findViewById(R.id.userName);
        profileAt = rootView.findViewById(R.id.profileAt);
        timestamp = rootView.findViewById(R.id.timestamp);

        // The listener's start callback sets animationStarted, which lets onPhotoRectChanged begin
        // hiding the chrome.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationStarted = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        photoView = rootView.findViewById(R.id.gallery_image_view);
        progressBar = rootView.findViewById(R.id.gallery_progress_bar);
        bottomOverlay = rootView.findViewById(R.id.gallery_image_bottom_overlay);
        commentView = rootView.findViewById(R.id.gallery_image_comment);

        inlineCommentContainer = rootView.findViewById(R.id.inline_comment_component);

        String imageUrl = getImageUrl();

        // The code below uses the item and its user without null checks, so the host intent must
        // carry this extra.
        activityFeedItem = (ActivityFeedItem) getActivity().getIntent().getSerializableExtra("activityfeeditem");

        CustomPhotoViewAttacher attacher = photoView.getAttacher();
        // Pinch zoom is capped at five times the fitted scale.
        attacher.setMaximumScale(5f);

        attacher.setOnPhotoTapListener(this::onPhotoTapped);
        attacher.setOnMatrixChangeListener(matrixListener);

        // Only a URL that passes StringUtils.isNotBlank is loaded; otherwise showLoadError ends the activity.
        if (StringUtils.isNotBlank(imageUrl)) {
            loadImage(imageUrl);
        } else {
            showLoadError();
        }

        commentView.setOnClickListener(this::onCommentsTapped);

        userName.setText(activityFeedItem.getUser().getFullName());
        userInitials.setText(activityFeedItem.getUser().getInitials());
        // Gets both the avatar view and the initials view, together with the card corner radius.
        ProfileImageUtils.load(ImageLoader.get(getContext()), activityFeedItem.getUser().getImageUrl(), userFace, userInitials, getResources().getDimension(R.dimen.user_post_card_profile_image_corner_radius));

        // The first string of the pair fills the visible timestamp text and the second fills its
        // content description.
        Pair<String, String> ts = ActivityFeedUtils.formatTimestamp(getContext(), activityFeedItem.getTimestamp());

        // With a place, the place name is shown and opens the place screen on click, and the
        // timestamp uses the "with at" wording; without one, the place view is hidden.
        if (activityFeedItem.getPlace() != null) {
            profileAt.setText(activityFeedItem.getPlace().getName());
            profileAt.setVisibility(View.VISIBLE);
            timestamp.setText(getString(R.string.user_post_card_timestamp_with_at, ts.getFirst()));
            profileAt.setOnClickListener(this::onProfileAtClicked);
        } else {
            profileAt.setVisibility(View.GONE);
            timestamp.setText(getString(R.string.user_post_card_timestamp_only, ts.getFirst()));
        }

        timestamp.setContentDescription(getString(R.string.user_post_card_timestamp_only, ts.getSecond()));

        // Null text hides both the comment and its divider; otherwise the text is linkified and
        // each ActivityFeedLink is highlighted in the muted link colour.
        if (activityFeedItem.getText() == null) {
            commentView.setVisibility(View.GONE);
            rootView.findViewById(R.id.statusDivider).setVisibility(View.GONE);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(activityFeedItem.getText());
            SpannableUtils.linkify(ssb);

            if (activityFeedItem.getLinks() != null) {
                int linkColor = ContextCompat.getColor(context, R.color.gallery_image_details_muted_link);

                for (ActivityFeedLink linkLocation : activityFeedItem.getLinks()) {
                    new LinkHighlighter(linkLocation).apply(getContext(), ssb, linkColor);
                }
            }

            commentView.setText(ssb);

            commentView.setVisibility(View.VISIBLE);
        }

        likesAndComments = rootView.findViewById(R.id.likesAndComments);
        likesAndComments.bind(activityFeedItem);
        likesAndComments.setLikeButtonClickCallback(this::onLikeClicked);
        likesAndComments.setLikesCountContainerClickCallback(this::onLikesCountClicked);
        likesAndComments.setLikesClickCallback(this::onLikesClicked);
        likesAndComments.setCommentsClickCallback(this::onCommentsClicked);
        likesAndComments.setWriteCommentClickCallback(this::onWriteCommentClicked);

        userFace.setOnClickListener(this::onUserFaceClicked);
        userInitials.setOnClickListener(this::onUserInitialsClicked);
        userName.setOnClickListener(this::onUserNameClicked);

        setupMenu();

        // Zoom is turned on 1500 ms after the photo's first pre-draw; see setupInitialZoom.
        setupInitialZoom();

        return rootView;
    }

    private void onPhotoTapped(ImageView view, float x, float y) {
        if (headerVisible) {
            hideChrome();
        } else {
            showChrome();
        }
    }

    private void onCommentsTapped(View view) {
        openCheckinComments(false, false, true);
    }

    private void onProfileAtClicked(View view) {
        startActivity(ActivityFeedUtils.createPlaceIntent(getContext(), activityFeedItem));
    }

    private Unit onLikeClicked() {
        // The cache toggle happens first and its result, the new liked state, is what gets
        // tracked; the submit callback rebinds the view later.
        boolean liked = LikesCache.getInstance().toggleLike(activityFeedItem);

        FavoritesManager.getInstance(getContext()).submit(new LikeAction(activityFeedItem), this::bindLikesLater);
        TrackingUtils.trackLike(getContext(), liked, activityFeedItem);
        return null;
    }

    private void bindLikesLater() {
        // View.post queues the rebind on the UI thread, whichever thread runs the submit callback.
        likesAndComments.post(this::bindLikes);
    }

    private void bindLikes() {
        likesAndComments.bind(activityFeedItem);
    }

    private Unit onLikesCountClicked() {
        List<String> userIds = new ArrayList<>();
        // Collects the liker ids in the order of the item's likes for the users list screen.
        for (Like like : activityFeedItem.getLikes()) {
            userIds.add(like.getUser().getId());
        }

        startActivity(UsersFragmentActivity.createIntent(getContext(), userIds));

        return null;
    }

    /**
     * Opens the same comments screen as tapping the comment text, with the like button shown.
     */
    private Unit onLikesClicked() {
        openCheckinComments(false, false, true);
        return null;
    }

    private Unit onCommentsClicked() {
        openCheckinComments(false, false, true);
        return null;
    }

    private Unit onWriteCommentClicked() {
        // inlineCommentComponent is only created in onActivityCreated, so this callback relies on
        // that having run.
        inlineCommentComponent.show(activityFeedItem);
        return null;
    }

    private void onUserFaceClicked(View view) {
        openProfile();
    }

    private void onUserInitialsClicked(View view) {
        openProfile();
    }

    private void onUserNameClicked(View view) {
        openProfile();
    }

    private void openProfile() {
        startActivity(ProfileDisplayFragmentActivity.createIntent(
                activityFeedItem.getUser().getId(),
                getContext()
        ));
    }

    private void onNavigateUp(View view) {
        getActivity().finish();
    }

    private void setupMenu() {
        headerToolbar.setNavigationOnClickListener(this::onNavigateUp);
        headerToolbar.inflateMenu(R.menu.post_image_details);

        Menu menu = headerToolbar.getMenu();

        // The signed-in user's id is compared with the post author's. The owner sees only delete;
        // anyone else sees flag, mute titled with the author's first name, and message only when
        // direct messaging is enabled in cloud config.
        if (AppPreferences.getUserId(getContext()).equals(activityFeedItem.getUser().getId())) {
            menu.findItem(R.id.menu_delete)
                    .setVisible(true);

            menu.findItem(R.id.menu_flag_action)
                    .setVisible(false);

            menu.findItem(R.id.messageUser)
                    .setVisible(false);

            menu.findItem(R.id.menu_block_user_action)
                    .setVisible(false);

        } else {
            menu.findItem(R.id.menu_delete)
                    .setVisible(false);

            menu.findItem(R.id.menu_flag_action)
                    .setVisible(true);

            MenuItem muteUserMenuItem = menu.findItem(R.id.menu_block_user_action);

            muteUserMenuItem.setVisible(true);
            muteUserMenuItem.setTitle(getString(R.string.post_image_details_menu_item_mute_updates_from_X, activityFeedItem.getUser().getFirstName()));

            MenuItem messageItem = menu.findItem(R.id.messageUser);

            if (CloudConfigFileManager.isEnabled(getContext(), CloudConfigFlag.ENABLE_DIRECT_MESSAGING)) {
                messageItem.setTitle(getString(R.string.post_image_details_menu_item_message_X, activityFeedItem.getUser().getFirstName()));
                messageItem.setVisible(true);
            } else {
                messageItem.setVisible(false);
            }

        }

        // Save photo follows the compile-time flag alone, for owners and non-owners alike.
        menu.findItem(R.id.savePhoto)
                .setVisible(FeatureFlags.SAVE_PHOTO_ENABLED);

        headerToolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        User contact = activityFeedItem.getUser();

        // The two items handled here return true; every other item is passed to menuHandler.
        // Messaging needs network, otherwise a toast is shown.
        switch (item.getItemId()) {
            case R.id.messageUser:
                if (networkAvailable) {
                    Intent intent = MessagingActivity.createDirectMessageIntent(WelreTorApplication.getInstance(), "", 0, contact);
                    context.startActivity(intent);

                    TrackingUtils.trackMessageUser(contact.getId());
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.savePhoto:
                // The PhotoSaver is kept so onRequestPermissionsResult can forward the permission
                // result to it.
                photoSaver = PhotoSaver.save(getImageUrl(), this);
                return true;
            default:
                return menuHandler.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, after onCreateView has read activityFeedItem from the intent, which the
        // handler needs.
        menuHandler = new PostMenuHandler(getActivity(), activityFeedItem);

        inlineCommentComponent = new InlineCommentComponent(
                getContext(),
                getFragmentManager(),
                viewModel.getInlineComments(),
                this::onInlineCommentPosted
        );

        // Bound to the view's lifecycle; closing the component turns photo zoom back on.
        inlineCommentComponent.attach(inlineCommentContainer, getViewLifecycleOwner());
        inlineCommentComponent.setOnCloseListener(this::enablePhotoZoom);

        watchWindowResize();

        finishSetup();

        // Created last; onResume starts it and onPause stops it, and both run after this point in
        // the lifecycle.
        networkStateMonitor = new NetworkStateMonitor(getActivity(), this);
    }

    private Unit onInlineCommentPosted(String text) {
        likesAndComments.post(this::bindLikesAfterComment);
        return null;
    }

    private void bindLikesAfterComment() {
        likesAndComments.bind(activityFeedItem);
    }

    private Unit enablePhotoZoom() {
        photoView.getAttacher().setZoomEnabled(true);
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        networkStateMonitor.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        networkStateMonitor.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Zoom is switched off on a configuration change and turned back on 1500 ms after the next
        // pre-draw.
        photoView.getAttacher().setZoomEnabled(false);
        setupInitialZoom();
    }

    /**
     * Hooks a pre-draw listener on the decor view and removes it when the decor view detaches, so
     * it does not outlive the window.
     */
    private void watchWindowResize() {
        View rootView = getActivity().getWindow().getDecorView();
        View content = rootView.findViewById(android.R.id.content);

        // The grandparent of android.R.id.content is the view whose height is watched, while
        // content itself is the view whose height is animated.
        ViewGroup contentCompat = (ViewGroup) content.getParent().getParent();

        ViewTreeObserver.OnPreDrawListener preDrawListener = () -> onLayoutPreDraw(contentCompat, content);
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });
    }

    // Animates the content height whenever the window height changes.
    private boolean onLayoutPreDraw(ViewGroup contentCompat, View content) {
        // Returning false cancels the current frame, so the new size is not drawn before the
        // animation's start height is applied. For example, if the height drops from 1800 to 1100,
        // content animates from 1800 to 1100 and 1100 is stored. An unchanged height returns true
        // and draws normally.
        int newHeight = contentCompat.getHeight();
        if (lastHeight == newHeight) {
            return true;
        }

        if (lastHeight != -1) {
            animateHeight(content, lastHeight, newHeight);
        }
        lastHeight = newHeight;

        return false;
    }

    private void animateHeight(View view, int from, int to) {
        // A running animation is cancelled and the height is first forced to from, so an
        // interrupted resize jumps to the previous target before the new animation runs.
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = from;
        view.setLayoutParams(lp);

        heightAnimator = ValueAnimator.ofInt(from, to);

        heightAnimator.setInterpolator(viewInterpolator);
        heightAnimator.setDuration(300);

        // Each frame writes the animated int into the layout params and sets them again so the
        // view is laid out at that height.
        heightAnimator.addUpdateListener(value -> {
            ViewGroup.LayoutParams newLp = view.getLayoutParams();
            newLp.height = (Integer)value.getAnimatedValue();
            view.setLayoutParams(newLp);
        });

        heightAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuHandler.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuHandler.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        return menuHandler.onOptionsItemSelected(item);
    }

    private void loadImage(String imageUrl) {
        try {
            ImageLoader.get(context)
                    .load(imageUrl)
                    .fit()
                    .centerInside()
                    .into(photoView, imageLoadCallback);
        } catch (IllegalArgumentException e) {
            ViewUtils.logError("Image URL is null", e);
        }
    }

    private void showLoadError() {
        // The image callback can fire after the fragment is detached, so toasting and finishing
        // happen only while it is added.
        if (isAdded()) {
            Toast.makeText(context, R.string.error_loading_image, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    private void hideChrome() {
        hideHeader();

        // Dims the system bars while the chrome is hidden; showChrome restores them.
        photoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Direction 1 slides the bottom overlay down by its own height, while the toolbar slides
        // up with -1.
        slideOutView(bottomOverlay, 1);
    }

    private void showChrome() {
        showHeader();

        slideInView(bottomOverlay);

        photoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void showHeader() {
        headerVisible = true;
        slideInView(headerToolbar);
    }

    private void hideHeader() {
        headerVisible = false;
        slideOutView(headerToolbar, -1);
    }

    private static void slideInView(View v) {
        v.setVisibility(View.VISIBLE);

        // Returns the view to its layout top; clearing the listener keeps a pending slide-out from
        // making the view invisible when it ends.
        v.animate()
                .y(v.getTop())
                .setInterpolator(viewInterpolator)
                .setDuration(300)
                .setListener(null)
                .start();
    }

    private static void slideOutView(View v, int direction) {
        // The target y is top plus height times direction; for example, top 1600 and height 300
        // with direction 1 gives 1900. The view becomes invisible only when the animation ends.
        v.animate()
                .y(v.getTop() + v.getHeight() * direction)
                .setInterpolator(viewInterpolator)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    private void openCheckinComments(boolean showLikes, boolean writeAComment, boolean likeButton) {
        // Request code 85 is matched in onActivityResult; REORDER_TO_FRONT brings an existing
        // comments activity forward instead of stacking a new one.
        Intent i = CheckinCommentsFragmentActivity.createIntent(context, activityFeedItem, activityFeedItem.getId(), activityFeedItem.getSource(), showLikes, writeAComment, likeButton);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(i, 85);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from the comments screen also closes this viewer's activity.
        if (requestCode == 85 && resultCode == 2) {
            getActivity().finish();
        }
    }

    private String getImageUrl() {
        return getActivity().getIntent().getStringExtra("imageurl");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (photoSaver != null) {
            photoSaver.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private void setupInitialZoom() {
        // A one-shot listener removes itself on the first pre-draw, lets that draw proceed, and
        // enables zoom 1500 ms later.
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);

                photoView.postDelayed(this::enableZoom, 1500);

                return true;
            }

            private void enableZoom() {
                photoView.getAttacher().setZoomEnabled(true);
            }
        });
    }

    /**
     * Obtained through ViewModelProvider, so the inline comment model it holds outlives
     * configuration changes; the model is constructed with this view model.
     */
    public static class GalleryImageViewModel extends BaseViewModel {
        private InlineCommentModel inlineComments;

        public GalleryImageViewModel(Application application) {
            super(application);

            inlineComments = new InlineCommentModel(this);
        }

        InlineCommentModel getInlineComments() {
            return inlineComments;
        }
    }
}
