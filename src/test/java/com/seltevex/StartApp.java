/*
 * Starts a LocalServer on a free port, points the app's server setting at it, and launches the
 * app's launcher intent in Robolectric. It then follows each activity the current one starts until
 * MainActivity appears, and allows a short extra time for loading. Finally it prints the activity,
 * its fragments and the visible texts, and draws the window into target/start.png.
 */
package com.seltevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start command (README): runs the app in Robolectric against the local server, from the launcher
 * intent to the main screen, then prints what shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back with port().
        LocalServer server = LocalServer.start(0);
        // Set before the launch, so the local address is already in place when the app starts.
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "127.0.0.1:" + server.port() + "-fst");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = AppTestBase.launch(intent);
        // Until the main screen shows (or a minute passes), then 15 s more for its tiles to load.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper work, then launches any activity the current
            // one started, such as a start screen handing over to the main one.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = AppTestBase.launch(next);
                if (activity instanceof MainActivity) {
                    // min keeps the deadline from growing: main at 10 s gives an end at 25 s
                    // instead of 60 s.
                    end = Math.min(end, System.currentTimeMillis() + 15_000);
                }
            }
            // A real sleep, so work off the main thread, such as network calls, can progress
            // between looper passes.
            Thread.sleep(100);
        }
        System.out.println("Resumed activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("Fragment shown: " + f.getClass().getName());
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Visible texts:\n" + AppTestBase.texts(root));
        // Width and height are at least 1, so a window that was never laid out still gives a
        // bitmap that can be made.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
        server.stop();
    }
}
