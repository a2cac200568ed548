/*
 * Shows one exhibitor's products as a grid, loaded through the LoaderManager from a ProductDao
 * built with the itemId argument. newInstance stores itemId and exhibitorUID as arguments.
 * onCreate reads them, finishing the activity with an error toast if a key is missing or the UID
 * is blank, and builds the DAO. onActivityCreated then creates the adapter and starts loader 1,
 * whose results reach onLoadFinished. There the adapter gets the data, the action bar title shows
 * the row count, and a single analytics "view"/"list" event is sent for the first non-null data.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.e.a.a.c_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.analytics.AnalyticsItems;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.model.Product;
import me.welretor.ui.BaseListFragment;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorProductsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<c_2<Product>> {
    private com.e.a.d.a_2<Product> adapter;
    private ProductDao productDao;
    private String itemId;
    private String exhibitorUid;
    private Context context;
    /**
     * Guards the impression event so that later onLoadFinished calls on the same fragment instance
     * never send it again.
     */
    private boolean analyticsSent = false;

    /**
     * Both values go under the exact keys readArguments requires; if either is left out, the
     * fragment closes its activity during onCreate.
     */
    public static ExhibitorProductsFragment newInstance(String exhibitorId, String uid) {
        ExhibitorProductsFragment f = new ExhibitorProductsFragment();
        Bundle args = new Bundle();
        args.putString("itemId", exhibitorId);
        args.putString("exhibitorUID", uid);
        f.setArguments(args);
        return f;
    }

    @Override
    public Loader<c_2<Product>> onCreateLoader(int id, Bundle args) {
        // Relies on productDao from onCreate, so the DAO must exist before initLoader runs in
        // onActivityCreated; the id and args passed in are ignored.
        com.e.a.c.a_2<Product> loader = productDao.createLoader(context);
        loader.a(Product.CONTENT_URI);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<c_2<Product>> loader, c_2<Product> data) {
        adapter.a(data);
        // The title needs an attached fragment for getString and a non-null result for the count;
        // for example, 12 rows formats product_grid_title with 12.
        if (isAdded() && data != null) {
            setActionBarTitle(getString(R.string.product_grid_title, data.getCount()));
        }
        // Called even when the fragment is detached; trackImpressions returns at once on null
        // data.
        trackImpressions(data);
    }

    @Override
    public void onLoaderReset(Loader<c_2<Product>> loader) {
        // Hands null to the adapter in place of the old data when the loader is reset.
        adapter.a(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the DAO is built because ProductDao takes itemId; when arguments are
        // missing the activity is finished but the DAO is still created, with itemId null.
        readArguments();
        productDao = new ProductDao(itemId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreate because it needs exhibitorUid, which readArguments
        // has filled by now.
        adapter = new ProductAdapter(context, exhibitorUid);
        setGridMode(true);
        setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey("exhibitorUID") && getArguments().containsKey("itemId")) {
            itemId = getArguments().getString("itemId");
            exhibitorUid = getArguments().getString("exhibitorUID");
            // An exhibitorUID that fails StringUtils.isBlank also ends the activity, even though both keys were
            // present.
            if (StringUtils.isBlank(exhibitorUid)) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.product_grid;
    }

    private void trackImpressions(c_2<Product> data) {
        if (analyticsSent || data == null) {
            return;
        }
        // The flag is set before rows are collected, so a first result with no rows sends nothing
        // and also blocks any later event for this instance.
        analyticsSent = true;
        AnalyticsEvent event = AnalyticsEvent.create().setAction("view").setType("list");
        List<AnalyticsItems.ProductItem> productImpressions = collectAnalyticsItems(data);
        if (productImpressions.size() > 0) {
            event.addItems("Product", productImpressions);
            event.send();
        }
    }

    private List<AnalyticsItems.ProductItem> collectAnalyticsItems(c_2<Product> data) {
        List<AnalyticsItems.ProductItem> productImpressions = new ArrayList<>();
        // Reads each remaining row into a fresh Product and wraps it as an analytics item, keeping
        // row order.
        while (data.moveToNext()) {
            Product product = new Product();
            product.readFromCursor(data);
            productImpressions.add(new AnalyticsItems.ProductItem(product));
        }
        return productImpressions;
    }

    private static class ProductAdapter extends com.e.a.d.a_2<Product> {
        private Context context;
        /**
         * Ids of products whose card has already been reset once; the set lives as long as the
         * adapter.
         */
        private Set<String> seenIds;
        private String exhibitorUid;

        public ProductAdapter(Context context, String exhibitorUid) {
            super(new Product());
            seenIds = new HashSet<>();
            this.context = context;
            this.exhibitorUid = exhibitorUid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ProductCard(context);
                convertView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)context.getResources().getDimension(R.dimen.product_card_grid_height)));
            }
            Product product = a(position).j();
            ProductCard productCard = (ProductCard) convertView;
            productCard.bind(product, exhibitorUid, "list");
            // A card is reset only the first time its product id is drawn. For example, product
            // "p1" at position 0 is first bound, reset and recorded; when scrolled back into view
            // it is only bound again.
            if (wasShown(product)) {
                return convertView;
            }
            resetCard(productCard);
            markShown(product);
            return convertView;
        }

        private boolean wasShown(Product product) {
            return seenIds.contains(product.getId());
        }

        private void markShown(Product product) {
            seenIds.add(product.getId());
        }

        private void resetCard(ProductCard productCard) {
            productCard.reset();
        }
    }
}
