/*
 * Runs a floating preview player whose state lives in static fields shared across broadcasts. The
 * "set" action stores the video URL. "show" adds an overlay window with a VideoView once, then
 * plays from a seek position. "close" stops it, removes the window and reports where playback was.
 * A show before any set, or without overlay permission, does nothing.
 */
package com.belritra.tictoz.view.search.floatvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.belritra.tictoz.R;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.permission.PermissionUtils;

/**
 * The floating preview player: closed by the screen it sends 8001, by the user 8002.
 */
public class FloatVideoReceiver extends BroadcastReceiver {
    /**
     * Each action string is this prefix plus a fixed suffix.
     */
    private static final String PREFIX = "android.intent.action.com.belritra.tictoz.";
    /**
     * Static because each broadcast may reach a different receiver object. sWindow and sVideo are
     * always set or cleared together.
     */
    private static String sUrl;
    private static View sWindow;
    private static VideoView sVideo;

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        String action = intent.getAction();
        if ((PREFIX + "action_set_float_video_msg").equals(action)) {
            String params = intent.getStringExtra("EXTRA_PARAMS");
            sUrl = params.substring(0, params.indexOf(','));
        } else if ((PREFIX + "action_show_float_video").equals(action)) {
            show(app, intent.getIntExtra("EXTRA_SEEK_TO", 0));
        } else if ((PREFIX + "action_close_float_video").equals(action) && sWindow != null) {
            // The position is read before close(), which stops playback and clears sVideo.
            int position = sVideo.getCurrentPosition();
            close(app);
            EventBusManager.sendEvent(new EventBase<>(8001, position));
        }
    }

    private static void show(final Context app, int seekTo) {
        if (sUrl == null || !PermissionUtils.hasOverLays(app)) {
            return;
        }
        // The window is built and added only once. A later show reuses it and just reloads the URL
        // and seeks.
        if (sWindow == null) {
            sWindow = LayoutInflater.from(app).inflate(R.layout.layout_float_video, null);
            sVideo = sWindow.findViewById(R.id.video_float);
            sWindow.findViewById(R.id.tv_float_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(app);
                    EventBusManager.sendEvent(new EventBase<>(8002));
                }
            });
            // A 200x140 dp window converted to pixels, e.g. density 2.0 gives 400x280.
            float density = app.getResources().getDisplayMetrics().density;
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // releases use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (200 * density), (int) (140 * density), type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(sWindow, params);
        }
        sVideo.setVideoURI(Uri.parse(sUrl));
        sVideo.seekTo(seekTo);
        sVideo.start();
    }

    private static void close(Context app) {
        // Callers must only call this while a window exists. Clearing both fields lets the next
        // show build a new window.
        sVideo.stopPlayback();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(sWindow);
        sWindow = null;
        sVideo = null;
    }
}
