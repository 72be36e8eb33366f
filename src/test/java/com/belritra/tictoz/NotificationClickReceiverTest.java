package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.music.player.PlayerServicePlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    private static void runningProcess(Application app, String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void clickWhileAliveOpensPlayerShowingTheTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runningProcess(app, app.getPackageName());
        ServiceController<PlayerServicePlus> service = Robolectric.buildService(PlayerServicePlus.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerServicePlus.class), service.get().onBind(null));
        service.get().playList(Arrays.asList(PlayerTest.track(7, "Song", "/music/song.mp3", "")), 7);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("showmusic", started.getStringExtra("atcion"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity activity = controller.get();
        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
        Button play = activity.findViewById(R.id.btn_player_play);
        assertEquals(app.getString(R.string.player_pause), play.getText().toString());
        play.performClick();
        assertEquals(app.getString(R.string.player_play), play.getText().toString());
        assertTrue(!service.get().isPlaying());
        controller.destroy();
        service.destroy();
    }

    @Test
    public void clickWithAppProcessDeadStartsLauncherWithExtra() {
        Application app = RuntimeEnvironment.getApplication();
        // only the ":remote" process lives: it is not the app's own process
        runningProcess(app, app.getPackageName() + ":remote");
        new NotificationClickReceiver().onReceive(app, new Intent(app, NotificationClickReceiver.class));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.belritra.tictoz.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("showmusic", started.getStringExtra("atcion"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
