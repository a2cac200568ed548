// Stand-in for an unavailable model-cursor library, written from its callers: a model that reads itself from a row.
package com.e.a.b;

import android.database.Cursor;

public interface a_2 {
    void readFromCursor(Cursor cursor);
}
