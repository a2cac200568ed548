/*
 * A ProgressDialog subclass that adds nothing; it only passes the context to its parent.
 */
package me.welretor.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper extends ProgressDialog {

    public ProgressDialogHelper(Context context) {
        super(context);
    }
}
