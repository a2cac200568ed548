/*
 * Picks the products selection for the exhibitor given at construction and hands it, together with
 * a new Product, to the a_2 object it returns.
 */
package me.welretor.db.dao;

import android.content.Context;

import me.welretor.db.model.Product;

/** Loads one exhibitor's products. */
public class ProductDao {
    /**
     * Fixed for the object's life; every call to createLoader uses it.
     */
    private final String exhibitorId;

    public ProductDao(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public com.e.a.c.a_2<Product> createLoader(Context context) {
        // A screen started without an exhibitor lists the products of none (SQLite binds no null).
        return exhibitorId == null ? new com.e.a.c.a_2<>(context, new Product(), "exhibitor_id IS NULL", null)
                : new com.e.a.c.a_2<>(context, new Product(), "exhibitor_id=?", new String[] {exhibitorId});
    }
}
