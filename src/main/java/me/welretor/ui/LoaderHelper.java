/*
 * Finds or adds a fragment with no view under a tag, so callers using the same tag share one
 * relay. A request is handed getCallback's fixed Listener, which forwards each event to whatever
 * listener setListener last stored.
 */
package me.welretor.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Headless fragment relaying a request's results to the listener of the moment. */
public class LoaderHelper extends Fragment {

    public interface Listener {
        void onStart();
        void onSuccess(Bundle results);
        void onFailure(Bundle results);
    }

    private Listener listener;
    /**
     * Fixed forwarder. Its null checks mean events that arrive while no listener is set are
     * dropped, not queued.
     */
    private final Listener callback = new Listener() {
        @Override
        public void onStart() {
            if (listener != null) listener.onStart();
        }

        @Override
        public void onSuccess(Bundle results) {
            if (listener != null) listener.onSuccess(results);
        }

        @Override
        public void onFailure(Bundle results) {
            if (listener != null) listener.onFailure(results);
        }
    };

    public static LoaderHelper newInstance(String tag, FragmentManager fragmentManager) {
        LoaderHelper helper = (LoaderHelper) fragmentManager.findFragmentByTag(tag);
        if (helper == null) {
            helper = new LoaderHelper();
            // Added with a tag and no container, so it holds no view; once the transaction runs,
            // lookups by the same tag return this instance.
            fragmentManager.beginTransaction().add(helper, tag).commit();
        }
        return helper;
    }

    /**
     * Passing null stops delivery until another listener is set; the callback object handed out
     * stays the same.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getCallback() {
        return callback;
    }
}
