/*
 * Launch helpers shared by the tests. launch starts WebApiServer and creates the player and
 * download services. It registers their binders so MainActivity's bindService calls reach them. It
 * then builds the activity and polls until the present entry and both banners are visible. Every
 * created service is kept in SERVICES, and stop must follow each launch to destroy them and empty
 * the list. waitFor polls a condition while idling the main looper, and the launch test prints the
 * visible text tree and draws the decor view to a PNG.
 */
package com.belritra.tictoz;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.webapi.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=LaunchApp): starts the web API stand-in, launches
 * MainActivity from the launcher intent as Android would, prints what the screen shows and saves
 * it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Static, so it spans tests; only stop empties it.
     */
    private static final List<ServiceController<? extends Service>> SERVICES = new ArrayList<>();

    /**
     * The same intent the home launcher sends, resolved from the package manager.
     */
    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        WebApiServer.start();
        bind(PlayerServicePlus.class);
        bind(FileDownloadService.class);
        // setup runs the activity through create, start, resume and visible, as a real launch
        // would.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The banners appear only after background work, so launch returns once all three views
        // are visible or waitFor gives up.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int id : new int[]{R.id.title_present, R.id.discover_banner, R.id.tv_library_banner}) {
                    if (controller.get().findViewById(id).getVisibility() != View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
        return controller;
    }

    /**
     * Destroys the services a launch made (they leave the process-wide EventBus).
     */
    static void stop() {
        for (ServiceController<? extends Service> service : SERVICES) {
            service.destroy();
        }
        SERVICES.clear();
    }

    private static void bind(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first so onBind returns its real binder; registering that binder
        // makes bindService with this intent connect to it.
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        SERVICES.add(controller);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), controller.get().onBind(intent));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition up to 500 times with a 20 ms sleep plus looper idling between
        // checks, about 10 s in all. It returns without failing on timeout, so callers assert the
        // outcome themselves.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Skips hidden views with their whole subtree, prints only non-empty text, and indents each
     * level by two more spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launch() throws Exception {
        View root = launch(launcherIntent()).get().getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Ensures the output directory exists before the stream opens.
        new File("target").mkdirs();
        try (FileOutputStream stream = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
