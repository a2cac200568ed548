/*
 * Runs one Android screen headlessly and records what it shows. main passes its arguments through
 * a system property and runs the single JUnit test, show, under Robolectric's runner. show seeds a
 * local Backend server and the app's products table from the JSON file, then stores that server
 * and the user id in AppPreferences. It builds the activity that activityClass and intent pick
 * from the screen name, lets the main looper run for four seconds, prints the visible texts and
 * draws the window into the PNG file. Every helper reads the static args array, which is filled
 * only at the start of show.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import me.welretor.AppPreferences;
import me.welretor.db.model.Product;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.Like;
import me.welretor.ui.channels.ChannelInfoActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.exhibitor.product.ExhibitorProductsActivity;
import me.welretor.ui.image.GalleryImageActivity;
import me.welretor.ui.speaker.SpeakerActivity;
import standin.Backend;

/**
 * Starts one screen of the app with Robolectric as the host: seeds the backend stand-in from a JSON
 * file, signs the given user in, opens the screen from its intent, prints the texts it shows and
 * writes a PNG of it. Arguments: data.json userId out.png screen values...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {
    /**
     * Read by activityClass and intent: index 0 is the seed file, 1 the user id, 2 the PNG path, 3
     * the screen name, and 4 onward the screen's values.
     */
    private static String[] args;

    public static void main(String[] a) {
        // Set before runClasses so the value is in place when Robolectric's runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test runs in Robolectric's own class loader: the arguments travel as a property.
        System.setProperty("start.args", String.join("\n", a));
        // Runs the one @Test method, show; any failure has its stack trace printed and makes the
        // process exit with 1 instead of 0.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // The limit -1 keeps trailing empty strings, so an empty last argument keeps its index: a,
        // newline, b, newline splits into a, b and an empty string. An argument that holds a
        // newline would split in two and shift every later index.
        args = System.getProperty("start.args").split("\n", -1);
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0]))));
        // The server listens on a free loopback port, and its url replaces the app's server url,
        // so the screen's requests go to it.
        Backend backend = Backend.start(seed);
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setServerUrl(context, backend.url());
        AppPreferences.setUserId(context, args[1]);
        // Products are optional: with no products key the loop never runs. optString fills any of
        // the four columns that a product lacks with an empty string.
        JSONArray products = seed.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String key : new String[]{"id", "exhibitor_id", "name", "image_url"}) {
                values.put(key, p.optString(key));
            }
            context.getContentResolver().insert(Product.CONTENT_URI, values);
        }
        // activityClass is evaluated before intent, so an unknown screen name first picks
        // MessagingActivity and then fails in intent. setup() takes the activity through create,
        // start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass(), intent(context, seed)).setup().get();
        // Waits four seconds of wall-clock time. Each pass runs the main-looper tasks due within
        // the next 50 ms of looper time, then sleeps 50 ms so other threads can post their
        // results. That gives at most 80 passes and moves the looper clock forward by up to four
        // seconds.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out window: at xhdpi, 2 pixels per dp, a 411 dp wide window is 822
        // pixels wide. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class makes draw render real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(args[2])) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        backend.shutdown();
    }

    /**
     * Maps args[3] to the activity class. channel, channel-room, direct and push all reach
     * MessagingActivity through default, and so does any unknown name.
     */
    private static Class<? extends Activity> activityClass() {
        switch (args[3]) {
            case "info": return ChannelInfoActivity.class;
            case "photo": return GalleryImageActivity.class;
            case "speaker": return SpeakerActivity.class;
            case "products": return ExhibitorProductsActivity.class;
            default: return MessagingActivity.class;
        }
    }

    private static Intent intent(Context context, JSONObject seed) throws Exception {
        // v holds the values after the screen name: with the arguments d.json u1 out.png info c1 T
        // D true, v is c1, T, D, true. If there are fewer values than a case reads, it throws
        // ArrayIndexOutOfBoundsException.
        String[] v = new String[args.length - 4];
        System.arraycopy(args, 4, v, 0, v.length);
        switch (args[3]) {
            case "channel":
                // Takes six values in order: two strings, a number, a flag, a number and a flag.
                // parseInt throws on anything that is not an integer, while parseBoolean reads
                // only true, in any letter case, as true.
                return MessagingActivity.createChannelIntent(context, v[0], v[1], Integer.parseInt(v[2]),
                        Boolean.parseBoolean(v[3]), Integer.parseInt(v[4]), Boolean.parseBoolean(v[5]));
            case "channel-room":
                return MessagingActivity.createChannelRoomIntent(context, v[0]);
            // v[2] must be the id of a seeded user, or user throws IllegalArgumentException.
            case "direct":
                // "-" stands for the empty room id, which Maven's argument parsing drops
                return MessagingActivity.createDirectMessageIntent(context, v[0].equals("-") ? "" : v[0],
                        Integer.parseInt(v[1]), user(context, seed, v[2]));
            case "push":
                return MessagingActivity.createPushIntent(context, v[0], v[1], Integer.parseInt(v[2]));
            case "info":
                return ChannelInfoActivity.createIntent(context, v[0], v[1], v[2], Boolean.parseBoolean(v[3]));
            case "photo":
                // v[0] is the post id looked up in the seed, and v[1] is the first value passed to
                // createIntent.
                return GalleryImageActivity.createIntent(context, v[1], post(context, seed, v[0]));
            case "speaker":
                return SpeakerActivity.createIntent(context, v[0], v.length > 1 ? v[1] : null);
            case "products":
                return ExhibitorProductsActivity.createIntent(context, v[0], v[1]);
            default:
                throw new IllegalArgumentException("unknown screen " + args[3]);
        }
    }

    /**
     * Searches the seed's users linearly by id; the seed must have a users array, because
     * optJSONArray gives null without one. Missing name, company and title fields become empty
     * strings, while a missing imageUrl becomes null.
     */
    private static User user(Context context, JSONObject seed, String id) {
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u.optString("id").equals(id)) {
                return new User(id, u.optString("firstName"), u.optString("lastName"), u.optString("company"),
                        u.optString("title"), u.optString("imageUrl", null));
            }
        }
        throw new IllegalArgumentException("no user " + id);
    }

    /**
     * Each id under likes must match a seeded user, or user throws. When a key is absent, the
     * defaults are source checkin, the current time as timestamp, no place, null text and a
     * comment count of 0; the comment list is always empty.
     */
    private static ActivityFeedItem post(Context context, JSONObject seed, String id) {
        JSONArray posts = seed.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.optJSONObject(i);
            if (p.optString("id").equals(id)) {
                List<Like> likes = new ArrayList<>();
                JSONArray likers = p.optJSONArray("likes");
                for (int j = 0; likers != null && j < likers.length(); j++) {
                    likes.add(new Like(user(context, seed, likers.optString(j))));
                }
                JSONObject place = p.optJSONObject("place");
                return new ActivityFeedItem(id, p.optString("source", "checkin"), user(context, seed, p.optString("userId")),
                        p.optLong("timestamp", System.currentTimeMillis()),
                        place == null ? null : new ActivityFeedItem.Place(place.optString("name")),
                        p.optString("text", null), new ArrayList<>(), likes, p.optInt("comments"));
            }
        }
        throw new IllegalArgumentException("no post " + id);
    }

    /** Prints every text that is on the screen, in drawing order. */
    private static void print(View view) {
        // Returning here skips the whole subtree, so a GONE container hides all of its texts even
        // when they are VISIBLE themselves. getGlobalVisibleRect is false for a view with no part
        // inside the window.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only TextView and its subclasses count, and an empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
