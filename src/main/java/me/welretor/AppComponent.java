/*
 * Dagger component that fills the injected fields of the listed fragments, views, adapter and
 * activity, and hands out the shared FavoritesManager. Its @Singleton scope makes each
 * singleton-bound object one per component. WelreTorApplication builds only one component, in
 * onCreate, so each such object is one per process.
 */
package me.welretor;

import javax.inject.Singleton;

import dagger.Component;

import me.welretor.actions.FavoritesManager;
import me.welretor.ui.channels.BaseMessagingFragment;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelMessagesAdapter;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.speaker.SpeakerFragment;

@Singleton
@Component
public interface AppComponent {
    void inject(BaseMessagingFragment fragment);
    void inject(ChannelJoinButton button);
    void inject(ChannelMessagesAdapter adapter);
    void inject(ChannelsProfileCardDialogFragment fragment);
    void inject(MessageComposeLayout layout);
    void inject(MessagingActivity activity);
    void inject(SpeakerFragment fragment);
    void inject(GalleryImageFragment fragment);

    /**
     * FavoritesManager.getInstance reads the manager through this, so callers outside injection
     * get the same instance.
     */
    FavoritesManager favoritesManager();
}
