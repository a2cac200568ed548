// Stand-in for an unavailable model-cursor library, written from its callers: a Cursor that yields models.
package com.e.a.a;

import android.database.Cursor;
import android.database.CursorWrapper;

public class c_2<T extends com.e.a.b.a_2> extends CursorWrapper {
    private final T prototype;

    public c_2(Cursor cursor, T prototype) {
        super(cursor);
        this.prototype = prototype;
    }

    /** A new model of the prototype's class filled from the current row. */
    @SuppressWarnings("unchecked")
    public T j() {
        try {
            T model = (T) prototype.getClass().getDeclaredConstructor().newInstance();
            model.readFromCursor(this);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
