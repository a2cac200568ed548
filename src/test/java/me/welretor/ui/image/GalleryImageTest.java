/*
 * Opens GalleryImageActivity on a PNG written to a temp file, or on a given url, together with a
 * feed post built by post, and checks what the screen shows and does. That covers author, time and
 * place, the link in the text, like and comment counts, tapping to hide and show the chrome,
 * liking, commenting, opening profiles, places and messages, the menu, saving, and the error,
 * offline and own-post cases. open stores the controller and activity in c and a, which every
 * helper reads, so each open replaces the screen the helpers look at. frames advances the main
 * looper in 50 ms steps while polling, for work that waits on the clock.
 */
package me.welretor.ui.image;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.*;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppTest;
import me.welretor.abaevents.R;
import me.welretor.model.*;
import me.welretor.model.activityfeed.*;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.phone.*;

public class GalleryImageTest extends AppTest {
    /**
     * U1 acts as the signed-in user: its post shows delete and hides flag, mute and message.
     */
    static final User U1 = new User("u1", "Maya", "Lind", "", "", ""), U2 = new User("u2", "Tomas", "Berg", "", "", "");
    ActivityController<?> c;
    Activity a;

    ActivityFeedItem post(String id, User by, String place, String text, User... likers) {
        List<Like> likes = new ArrayList<>();
        for (User u : likers) likes.add(new Like(u));
        // The timestamp is 600000 ms, ten minutes, in the past, which the screen shows as "10 min.
        // ago". A null place gives no Place. Every post carries one link over characters 0 to 4,
        // and the like count equals the number of likers.
        return new ActivityFeedItem(id, "checkin", by, System.currentTimeMillis() - 600000, place == null ? null
                : new ActivityFeedItem.Place(place), text, List.of(new ActivityFeedLink(0, 4, "https://x.org")), likes, likes.size());
    }

    void open(String url, ActivityFeedItem item) throws Exception {
        // A null url writes a 40 by 30 PNG to a temp file and opens it by file url, so loading
        // does not need the network.
        if (url == null) {
            File f = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            url = "file://" + f;
        }
        c = Robolectric.buildActivity(GalleryImageActivity.class, GalleryImageActivity.createIntent(context, url, item)).setup();
        a = c.get();
    }

    void frames(BooleanSupplier done) throws Exception {
        waitFor(() -> {
            // Advances the clock before each check so that timed work on the main looper gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String t(View v) {
        return ((TextView) v).getText().toString();
    }

    View bar(int i) {
        // Child 0 of the likes bar is the like button, 1 the likes count, 2 the comments count and
        // 3 the comment action, as the tests use them.
        return ((ViewGroup) v(R.id.likesAndComments)).getChildAt(i);
    }

    Intent started(Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call checks the next screen started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen opened, once it shows the names: those of stored users and of those the server sends. */
    void shows(Class<? extends Activity> screen, String names) throws Exception {
        // Builds the started screen from the intent the gallery sent, then waits until the first
        // child of its content frame shows the names.
        ViewGroup frame = Robolectric.buildActivity(screen, started(screen)).setup().get().findViewById(R.id.content_frame);
        frames(() -> t(frame.getChildAt(0)).equals(names));
    }

    Menu menu() {
        return ((Toolbar) v(R.id.headerToolbar)).getMenu();
    }

    void chrome(int visibility) throws Exception {
        frames(() -> v(R.id.headerToolbar).getVisibility() == visibility && v(R.id.gallery_image_bottom_overlay).getVisibility() == visibility);
    }

    void tap() {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and then UP at the same point and time form a single tap on the image.
            v(R.id.gallery_image_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 235, 0));
        }
    }

    @Test
    public void viewsPhoto() throws Exception {
        open(null, post("p2", U2, "Hall B", "Hall B is packed."));
        // The progress bar shows until the image has loaded.
        assertEquals(VISIBLE, v(R.id.gallery_progress_bar).getVisibility());
        frames(() -> v(R.id.gallery_progress_bar).getVisibility() == GONE);
        assertEquals("Tomas Berg TB 10 min. ago at Hall B", t(v(R.id.userName)) + " " + t(v(R.id.userInitials)) + " "
                + t(v(R.id.timestamp)) + " " + t(v(R.id.profileAt)));
        TextPaint paint = new TextPaint();
        ((Spanned) ((TextView) v(R.id.gallery_image_comment)).getText()).getSpans(0, 4, ClickableSpan.class)[0].updateDrawState(paint);
        assertEquals(0xFF3949AB, paint.getColor());
        assertEquals("Like 0 likes 0 comments", t(bar(0)) + " " + t(bar(1)) + " " + t(bar(2)));
        tap();
        // Each tap toggles the header toolbar and the bottom overlay together.
        chrome(INVISIBLE);
        tap();
        chrome(VISIBLE);
        // Shrinking the height to 300dp and passing the new configuration must resize the content
        // to 300 and hide the chrome.
        RuntimeEnvironment.setQualifiers("+h300dp");
        c.configurationChange(a.getResources().getConfiguration());
        frames(() -> v(android.R.id.content).getLayoutParams().height == 300);
        chrome(INVISIBLE);
    }

    @Test
    public void actsOnPhoto() throws Exception {
        // Liked by U2 and by u9. The likers screen below must still read only "Tomas Berg".
        open(null, post("p1", U1, "Hall B", "Great first day!", U2, new User("u9", "Gone", "", "", "", "")));
        bar(1).performClick();
        shows(UsersFragmentActivity.class, "Tomas Berg");
        bar(0).performClick();
        // Liking changes the button to Liked and the count to 3 likes. The wait also needs the
        // server's record of p1 to hold two likes.
        frames(() -> t(bar(0)).equals("Liked") && t(bar(1)).equals("3 likes")
                && backend.row("posts", "p1").optJSONArray("likes").length() == 2);
        bar(3).performClick();
        ViewGroup box = v(R.id.inline_comment_component), row = (ViewGroup) box.getChildAt(0);
        assertEquals(VISIBLE, box.getVisibility());
        ((TextView) row.getChildAt(0)).setText("Nice");
        // Child 2 of the comment row sends the text typed into child 0.
        row.getChildAt(2).performClick();
        // Sending updates the comments count and hides the inline comment box.
        frames(() -> t(bar(2)).equals("2 comments") && box.getVisibility() == GONE);
        v(R.id.userName).performClick();
        shows(ProfileDisplayFragmentActivity.class, "Maya Lind");
        v(R.id.profileAt).performClick();
        assertEquals("Hall B", ((ActivityFeedItem.Place) started(PlaceActivity.class).getSerializableExtra("place")).getName());
        bar(2).performClick();
        // A result code of 2 from the comments screen finishes the gallery.
        shadowOf(a).receiveResult(started(CheckinCommentsFragmentActivity.class), 2, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoMenu() throws Exception {
        open(null, post("p2", U2, null, null));
        Menu m = menu();
        assertTrue(!m.findItem(R.id.menu_delete).isVisible() && m.findItem(R.id.menu_flag_action).isVisible());
        assertEquals("Mute updates from Tomas", m.findItem(R.id.menu_block_user_action).getTitle());
        assertEquals("Message Tomas", m.findItem(R.id.messageUser).getTitle());
        m.performIdentifierAction(R.id.menu_flag_action, 0);
        m.performIdentifierAction(R.id.menu_block_user_action, 0);
        // The flag key pairs the own user u1 with post p2, and the mute key pairs u1 with the
        // muted author u2.
        frames(() -> backend.holds("flags", "u1>p2") && backend.holds("mutes", "u1>u2"));
        m.performIdentifierAction(R.id.messageUser, 0);
        assertEquals("u2", ((User) started(MessagingActivity.class).getSerializableExtra("sender")).getId());
        m.performIdentifierAction(R.id.savePhoto, 0);
        frames(() -> "Photo saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadErrorsCloseBarePostOfflineAndOwnPost() throws Exception {
        // No active network for the rest of this test.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(" ", post("p2", U2, null, null));
        // A blank url finishes at once with the error toast. The missing file finishes only after
        // loading fails, which makes the second toast.
        assertTrue(a.isFinishing() && ShadowToast.showedToast("The image could not be loaded."));
        open("file:///missing.png", post("p2", U2, null, null));
        frames(() -> a.isFinishing() && ShadowToast.shownToastCount() == 2);
        open(null, post("p2", U2, null, null));
        assertEquals("10 min. ago", t(v(R.id.timestamp)));
        // Without a place or text, the place, comment and divider views are hidden.
        for (int id : new int[]{R.id.profileAt, R.id.gallery_image_comment, R.id.statusDivider}) assertEquals(GONE, v(id).getVisibility());
        menu().performIdentifierAction(R.id.messageUser, 0);
        // Offline, messaging shows a toast and starts no screen.
        assertTrue(ShadowToast.showedToast("No network connection.") && shadowOf(a).getNextStartedActivity() == null);
        open(null, post("p1", U1, null, null));
        for (int id : new int[]{R.id.menu_flag_action, R.id.menu_block_user_action, R.id.messageUser}) assertFalse(menu().findItem(id).isVisible());
        menu().performIdentifierAction(R.id.menu_delete, 0);
        // Deleting finishes the screen once the server no longer holds p1.
        frames(() -> a.isFinishing() && backend.row("posts", "p1") == null);
    }
}
