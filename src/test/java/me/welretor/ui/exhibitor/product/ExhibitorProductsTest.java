/*
 * Fills the product table through the content resolver, then opens ExhibitorProductsActivity for
 * exhibitor e1. It checks that only e1's products show, in order and with a count in the title,
 * and that a later insert updates both the grid and the title. It also checks that analytics logs
 * the list view just once. A second test checks that a missing or blank uid closes the screen with
 * an error toast.
 */
package me.welretor.ui.exhibitor.product;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppTest;
import me.welretor.abaevents.R;
import me.welretor.db.model.Product;

public class ExhibitorProductsTest extends AppTest {

    void store(JSONObject p) {
        ContentValues values = new ContentValues();
        // Copies only these four keys. optString gives an empty string for a key the object lacks,
        // so rows without image_url still insert.
        for (String key : new String[] {"id", "exhibitor_id", "name", "image_url"}) values.put(key, p.optString(key));
        context.getContentResolver().insert(Product.CONTENT_URI, values);
    }

    @Test
    public void showsTheExhibitorsProductsOnce() throws Exception {
        JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get("start/example.json")))).getJSONArray("products");
        for (int i = 0; i < products.length(); i++) store(products.getJSONObject(i));
        // pr9 belongs to e2, so it must not appear among e1's products.
        store(new JSONObject("{id:pr9,exhibitor_id:e2,name:Other}"));
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(ExhibitorProductsActivity.class,
                ExhibitorProductsActivity.createIntent(context, "e1", "uid1")).setup().get();
        GridView grid = activity.findViewById(android.R.id.list);
        // Waits for three cards, the e1 products from the JSON, before reading the title.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("3 products", activity.getSupportActionBar().getTitle());
        String names = "";
        // Child 1 of each ProductCard holds the product name. Names are joined with | in grid
        // order.
        for (int i = 0; i < 3; i++) names += ((TextView) ((ProductCard) grid.getChildAt(i)).getChildAt(1)).getText() + "|";
        assertEquals("Solar Panel S1|Battery Pack B2|Inverter I3|", names);
        // A fourth e1 product inserted while the screen is open must reach the grid and the title
        // without reopening.
        store(new JSONObject("{id:pr4,exhibitor_id:e1,name:Cable}"));
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("4 products", activity.getSupportActionBar().getTitle());
        // Only one Analytics entry is expected, listing the first three products, so the refresh
        // after the insert logs nothing more.
        assertEquals("[action=view, type=list, Product=[pr1:Solar Panel S1, pr2:Battery Pack B2, pr3:Inverter I3]]",
                ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).toList().toString());
    }

    @Test
    public void missingOrBlankUidClosesWithError() throws Exception {
        for (String uid : new String[] {null, " "}) {
            Activity activity = Robolectric.buildActivity(ExhibitorProductsActivity.class,
                    ExhibitorProductsActivity.createIntent(context, uid == null ? null : "e1", uid)).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            // Cleared so that the second round checks its own toast.
            ShadowToast.reset();
        }
    }
}
