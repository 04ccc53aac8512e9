package com.seltevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.map.util.ServiceLocator;
import com.google.android.material.navigation.NavigationView;
import com.seltevex.weather.jordan.R;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import localserver.LocalServer;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Runs the app as a user does: the local server, the launcher intent, the real screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * Shared by every test in the JVM: started once on a free port (0) and kept running.
     */
    static LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Set before each test, like the other localserver properties the server reads.
        System.setProperty("localserver.hour", "10");
        if (server == null) {
            server = LocalServer.start(0);
        }
        // Points the app's remote config at the local server; the port is only known once the
        // server has started.
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "127.0.0.1:" + server.port());
        // Empties ServiceLocator's static services map, so no service registered by an earlier
        // test in this JVM reaches this one.
        Field services = ServiceLocator.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the launcher activity and follows the app to MainActivity. */
    protected MainActivity startApp() {
        // Starts from the launcher intent as the system does, so the first screen runs before
        // MainActivity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(intent);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found, since a lambda may
        // capture only effectively final locals.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30);
        MainActivity main = (MainActivity) launch(next[0]);
        // More than one fragment means MainActivity has put up its screens.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().size() > 1, 20);
        loop(2000);
        return main;
    }

    protected static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return launch(intent);
    }

    /** Runs the main looper for the given real time, so that network answers and timers arrive. */
    protected static void loop(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least once, even for 0 ms.
        do {
            // In PAUSED looper mode posted work runs only when the looper is idled here; the sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    protected static void waitUntil(BooleanSupplier condition, int seconds) {
        // Multiplied in long, so a large seconds value cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the wait.
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Null when the activity holds no fragment of that type.
        return null;
    }

    /** What a view or fragment holds in a private field, declared by its class or a superclass (what a chart or a map mark draws). */
    protected static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (java.util.Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        // A private field must be made accessible before get.
        f.setAccessible(true);
        return f.get(o);
    }

    /** The texts shown in a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every text ends with a newline, so a row with title and date reads "title\ndate\n".
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks a drawer item as a user does and lets its screen load. */
    protected static void openDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        loop(1500);
    }

    /** Makes the local server answer with these app configuration fields (key, value, ...) until the test ends. */
    protected static void serveConfig(String... keyValues) throws Exception {
        // Works on a fresh copy, so the files under stubs/data stay as they are.
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("data");
        for (String file : new String[] {"articles.json", "cities.json", "country.json"}) {
            java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/data", file), dir.resolve(file));
        }
        com.google.gson.JsonObject country = com.google.gson.JsonParser.parseString(
                java.nio.file.Files.readString(dir.resolve("country.json"))).getAsJsonObject();
        // Taken in pairs; an odd count throws ArrayIndexOutOfBoundsException. addProperty replaces
        // a field of the same name.
        for (int i = 0; i < keyValues.length; i += 2) {
            country.getAsJsonObject("config").addProperty(keyValues[i], keyValues[i + 1]);
        }
        java.nio.file.Files.writeString(dir.resolve("country.json"), country.toString());
        // The server reads its data from this directory while the property is set.
        System.setProperty("localserver.data", dir.toString());
    }

    @org.junit.After
    public void serveStockData() {
        // Each test starts again from the files under stubs/data.
        System.clearProperty("localserver.data");
    }

    /** The screen shown in the main screen's content frame. */
    protected static Fragment content(MainActivity main) {
        // Null when the content frame holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The main screen's options menu, as its toolbar shows it. */
    protected static android.view.Menu menu(MainActivity main) {
        // A short loop lets a pending menu update run, so the toolbar shows its current items.
        loop(100);
        return ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }
}
