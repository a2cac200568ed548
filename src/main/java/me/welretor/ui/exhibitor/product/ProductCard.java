/*
 * A vertical card with a product picture above its centred name, built in code and rebound
 * whenever a list recycles it; reset clears touch state left from an earlier use.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import me.welretor.db.model.Product;
import me.welretor.util.ImageLoader;

public class ProductCard extends LinearLayout {
    private final ImageView image;
    private final TextView name;

    public ProductCard(Context context) {
        super(context);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        // A height of 0 with weight 1 gives the picture all the height the name does not use.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(name);
    }

    public void bind(Product product, String exhibitorUid, String source) {
        name.setText(product.getName());
        // No URL clears the picture a recycled card still shows.
        ImageLoader.get(getContext()).load(StringUtils.trimToNull(product.getImageUrl())).fit().centerInside().into(image);
    }

    /** Back to the resting look, with no pressed state left from a recycled card. */
    public void reset() {
        setPressed(false);
        // Without this, a pressed background would animate back to rest instead of snapping there
        // at once.
        jumpDrawablesToCurrentState();
    }
}
