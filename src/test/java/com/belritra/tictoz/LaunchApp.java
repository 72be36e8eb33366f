package com.belritra.tictoz;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.share.SharedPreferencesUtils;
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

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Starts the stand-in and the app's services (bound as Android would), then the activity, and
     * waits for the home ads.
     */
    static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        WebApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        bind(app, PlayerServicePlus.class);
        bind(app, FileDownloadService.class);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainActivity activity = controller.get();
                return !SharedPreferencesUtils.getKey(activity, "APP_EXIT").isEmpty()
                        && activity.findViewById(R.id.discover_banner).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    private static final List<ServiceController<? extends Service>> SERVICES = new ArrayList<>();

    /**
     * Destroys the services a launch made (they leave the process-wide EventBus).
     */
    static void stop() {
        for (ServiceController<? extends Service> service : SERVICES) {
            service.destroy();
        }
        SERVICES.clear();
    }

    private static void bind(Application app, Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        SERVICES.add(controller);
        Service service = controller.get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /**
     * Runs the main looper until the condition holds (work of other threads lands there).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && view instanceof EditText ? "[" + text.getHint() + "]" : text.getText().toString();
            if (shown.length() > 0) {
                out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(shown.replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = launch(launcherIntent()).get();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("The screen shows:\n");
        print(root, "", out);
        System.out.println(out);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
