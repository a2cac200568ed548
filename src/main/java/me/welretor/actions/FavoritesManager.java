/*
 * Funnels several kinds of Runnable work onto Api's single background thread, so they run strictly
 * in submission order and never alongside other Api work. After each task, its optional callback
 * runs on the main thread, and then an ActionEvent carrying the task is posted.
 */
package me.welretor.actions;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.api.Api;
import me.welretor.favorites.FavoriteItem;
import me.welretor.favorites.FollowUserAction;
import me.welretor.managers.tasks.ResendMessageTask;

import com.a.a.a.a_2;

/**
 * Runs the user's actions in the background, one at a time, and posts an ActionEvent after each.
 */
@Singleton
public class FavoritesManager {

    @Inject
    public FavoritesManager() {
    }

    public static FavoritesManager getInstance(Context context) {
        return WelreTorApplication.getInstance().getAppComponent().favoritesManager();
    }

    public void enqueue(ResendMessageTask task) {
        run(task, null);
    }

    public void submit(FollowUserAction action) {
        run(action, null);
    }

    public void submit(LikeAction action, Runnable onDone) {
        run(action, onDone);
    }

    public void addFavorite(FavoriteItem item, a_2 callback) {
        run(item, callback::onAdded);
    }

    /**
     * onDone is posted to the main looper before the event, so it runs before any EventBus
     * subscriber receives that ActionEvent.
     */
    private void run(Runnable action, Runnable onDone) {
        Api.BACKGROUND.execute(() -> {
            action.run();
            if (onDone != null) {
                Api.onMain(onDone);
            }
            Api.post(new ActionEvent(action));
        });
    }
}
