/*
 * Tests which screen a notification click opens. The helper sets the running process list,
 * delivers a click to NotificationClickReceiver, and pops the started intent. It checks that the
 * intent carries atcion=showmusic and FLAG_ACTIVITY_NEW_TASK, which a start from a receiver
 * context needs.
 */
package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belritra.tictoz.music.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    private static Intent clickWithRunningProcess(String suffix) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // An empty suffix lists the main process as running. ":remote" lists only a process with
        // that suffix, so the main process counts as gone.
        info.processName = app.getPackageName() + suffix;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        new NotificationClickReceiver().onReceive(app, new Intent(app, NotificationClickReceiver.class));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("showmusic", started.getStringExtra("atcion"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void clickWhileAliveOpensThePlayer() {
        assertEquals(PlayerActivity.class.getName(), clickWithRunningProcess("").getComponent().getClassName());
    }

    @Test
    public void clickWithAppProcessDeadStartsTheLauncher() {
        // With the main process gone, the click starts MainActivity with the MAIN action instead
        // of the player.
        Intent started = clickWithRunningProcess(":remote");
        assertEquals("com.belritra.tictoz.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }
}
