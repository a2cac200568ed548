/*
 * Adds cut and paste to the copy and select all that the parent keeps, for editable text.
 */
package me.welretor.ui.util;

import android.widget.EditText;

/** Selection in the message field offers cut, copy, paste and select all only. */
public class SelectionActionModeCallback extends ActionModeCallback {

    public SelectionActionModeCallback(EditText editText) {
        super(editText);
    }

    @Override
    protected boolean keeps(int id) {
        return id == android.R.id.cut || id == android.R.id.paste || super.keeps(id);
    }
}
