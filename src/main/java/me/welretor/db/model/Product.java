/*
 * A row of the products table read from a cursor; the object is filled by readFromCursor.
 */
package me.welretor.db.model;

import android.database.Cursor;
import android.net.Uri;

import me.welretor.db.provider.DatabaseContract;

public class Product implements com.e.a.b.a_2 {
    public static final Uri CONTENT_URI = DatabaseContract.uri("products");

    private String id;
    private String name;
    private String imageUrl;

    @Override
    public void readFromCursor(Cursor cursor) {
        // Columns are found by name, so the order of the projection does not matter. Each of id,
        // name and image_url must be present, or getColumnIndexOrThrow throws.
        id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
