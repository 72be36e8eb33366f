/*
 * Opens the music player when a notification click broadcast arrives. If a running process has the
 * package's own name, it starts PlayerActivity directly; otherwise it starts the package's launch
 * activity. Both intents carry the "atcion" extra set to "showmusic" and the new-task flag,
 * because a receiver's context has no activity task to start into.
 */
package com.belritra.tictoz;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belritra.tictoz.music.PlayerActivity;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final int CLICK_MUSIC_TYPE = 1;
    public static final int CLICK_DOWNLOADING_TYPE = 2;

    //判断一个进程是否存在
    public static boolean isProessRunning(Context ctx, String processName) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // The loop does not stop at the first match; the result is true if any listed process name
        // equals the one given.
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.processName.equals(processName)) {
                isRunning = true;
            }
        }

        return isRunning;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isProessRunning(context, context.getPackageName())) {
            Log.i("NotificationClickReceiver", "the app process is alive");
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context
            // such as this receiver.
            Intent playerIntent = new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            playerIntent.putExtra("atcion", "showmusic");
            context.startActivity(playerIntent);
        } else {
            Log.i("NotificationClickReceiver", "the app process is dead");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.putExtra("atcion", "showmusic");
            context.startActivity(launchIntent);
        }
    }
}
