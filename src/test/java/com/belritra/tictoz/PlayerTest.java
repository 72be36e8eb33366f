/*
 * Drives one playback session end to end. A real PlayerServicePlus is bound and PlayerActivity is
 * opened. A two-track list plus a queued-next track then play on Robolectric's MediaPlayer while
 * the title, play button and notification are checked. track registers a 1 s media entry for
 * whichever source the item carries, so each track ends after 1000 ms of idled looper time.
 */
package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.belritra.tictoz.music.MusicContent;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.music.player.MusicPlayerList;
import com.belritra.tictoz.music.player.PlayerServicePlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static MusicContent.MusicItem track(int fileId, String name, String file, String mediaUrl) {
        // The file path is registered when present, and the media URL only when the file is empty.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.isEmpty() ? mediaUrl : file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new MusicContent.MusicItem(1, fileId, "", name, "", "00:01", file, "", "", mediaUrl, "", "mp3", 1, "");
    }

    @Test
    public void queuePlaysOnThePlayerScreenAndNotificationClickGoesToReceiver() {
        LinkApplication app = (LinkApplication) RuntimeEnvironment.getApplication();
        ServiceController<PlayerServicePlus> controller = Robolectric.buildService(PlayerServicePlus.class).create();
        PlayerServicePlus service = controller.get();
        // Registers the binder for any bind to this component, so PlayerActivity's bind reaches
        // this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerServicePlus.class), service.onBind(null));
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("atcion", "showmusic")).setup().get();
        TextView title = screen.findViewById(R.id.tv_player_title);
        Button play = screen.findViewById(R.id.btn_player_play);

        MusicPlayerList.getPlayer().setPlayList(Arrays.asList(track(1, "First", "/music/first.mp3", ""),
                track(2, "Second", "", app.getHost() + "media/second.mp3")));
        MusicPlayerList.getPlayer().playByFildId(1);
        // Queued through the service while First plays; it must play before Second.
        service.getPlayList().addToNextPlay(track(3, "Next", "/music/next.mp3", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", title.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("First", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent targets NotificationClickReceiver rather than an
        // activity.
        assertEquals(NotificationClickReceiver.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Pressing play while playing pauses, and the label switches to player_play; start then
        // resumes.
        play.performClick();
        assertFalse(service.isPlaying());
        assertEquals(app.getString(R.string.player_play), play.getText().toString());
        service.start();

        // each track ends after 1 s: the queued-next track comes before the rest, the URL one last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Next", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Second", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After the last track ends, playback stops, the button resets, and the notification is
        // removed.
        assertFalse(service.isPlaying());
        assertEquals(app.getString(R.string.player_play), play.getText().toString());
        assertEquals(0, shadowOf(nm).size());

        // An empty list clears the player title.
        MusicPlayerList.getPlayer().setPlayList(new ArrayList<MusicContent.MusicItem>());
        assertEquals("", title.getText().toString());
        controller.destroy();
    }
}
