/*
 * Listens to global layouts of the activity's decor view and compares the view's height with the
 * visible frame, calling the listener only when the keyboard state changes. Each register call
 * needs a matching unregister.
 */
package me.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells when the soft keyboard shows or hides, from the height the window keeps visible. */
public class KeyboardWatcher {

    public interface Listener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    private final View root;
    private final Listener listener;
    private boolean visible;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::check;

    public KeyboardWatcher(Context context, Listener listener) {
        // Unwraps context wrappers down to the activity; a context with no activity underneath
        // ends in a ClassCastException.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        this.root = ((Activity) context).getWindow().getDecorView();
        this.listener = listener;
    }

    public void register() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unregister() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void check() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getHeight();
        // a keyboard covers more than a sixth of the window
        boolean nowVisible = height - frame.bottom > height / 6;
        // Only changes are reported, and the starting state is hidden.
        if (nowVisible != visible) {
            visible = nowVisible;
            listener.onKeyboardVisibilityChanged(visible);
        }
    }
}
