package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.player.MusicPlayerList;
import com.belritra.tictoz.music.player.PlayerServicePlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static MusicContent.MusicItem track(int fileId, String name, String file, String mediaUrl) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.isEmpty() ? mediaUrl : file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new MusicContent.MusicItem(1, fileId, "", name, "", "00:01", file, "", "", mediaUrl, "", "mp3", 1, "");
    }

    static List<String> listen(PlayerServicePlus service) {
        final List<String> heard = new ArrayList<>();
        service.setListener(new PlayerServicePlus.PlayMusicChangeListener() {
            @Override
            public void onCurrentPlayMusicChanged(Object music, int fileId) {
                heard.add("changed " + fileId + " " + ((MusicContent.MusicItem) music).getShowname());
            }

            @Override
            public void onMultiPlaylist(List<LibraryFileItem> list, int currentFileId) {
            }

            @Override
            public void onPlaylistMultiRemove(List list) {
            }

            @Override
            public void onRemovePlaylistItem(int fileId, boolean remove) {
            }

            @Override
            public void onClearAllPlayMusic() {
                heard.add("cleared");
            }
        });
        return heard;
    }

    @Test
    public void queuePlaysThroughServiceAndNotificationClickGoesToReceiver() {
        LinkApplication app = (LinkApplication) RuntimeEnvironment.getApplication();
        ServiceController<PlayerServicePlus> controller = Robolectric.buildService(PlayerServicePlus.class).create();
        PlayerServicePlus service = ((PlayerServicePlus.LocalBinder) controller.get().onBind(null)).getService();
        List<String> heard = listen(service);
        MusicContent.MusicItem first = track(1, "First", "/music/first.mp3", "");
        MusicContent.MusicItem second = track(2, "Second", "", app.getHost() + "media/second.mp3");
        MusicContent.MusicItem next = track(3, "Next", "/music/next.mp3", "");

        // as the search screen plays a playlist: straight on the queue
        MusicPlayerList.getPlayer().setPlayList(Arrays.asList(first, second));
        MusicPlayerList.getPlayer().playByFildId(1);
        service.getPlayList().addToNextPlay(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals(Arrays.asList("changed 1 First"), heard);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("First", notification.extras.getString(Notification.EXTRA_TITLE));
        ShadowPendingIntent click = shadowOf(notification.contentIntent);
        assertTrue(click.isBroadcastIntent());
        assertEquals(NotificationClickReceiver.class.getName(), click.getSavedIntent().getComponent().getClassName());

        // each track ends after 1 s: the queued-next track comes before the rest, the URL one last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Arrays.asList("changed 1 First", "changed 3 Next", "changed 2 Second"), heard);
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(service.isPlaying());
        assertEquals(0, shadowOf(nm).size());

        MusicPlayerList.getPlayer().setPlayList(new ArrayList<MusicContent.MusicItem>());
        assertEquals("cleared", heard.get(heard.size() - 1));
        assertFalse(service.getPlayList().hasInit());
        controller.destroy();
    }
}
