/*
 * Launches the app through its launcher intent and checks SplashActivity: it takes a host list
 * from the remoteconfig.WEATHER_JORDAN_SRVS system property, fetches the configuration, applies it
 * to the WeatherSettings service and starts MainActivity. Each test sets the property or a served
 * configuration first, launches the splash, waits for its next activity and then reads
 * WeatherSettings through ServiceLocator.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.seltevex.weather.jordan.R;
import java.net.ServerSocket;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneOffset;
import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashAppliesServerConfigurationAndOpensMainOnce() throws Exception {
        // Keys and values come in pairs and are all strings. The assertions below read them back
        // through WeatherSettings as ints, booleans and strings.
        serveConfig("morninghour", "7", "noonhour", "13", "eveninghour", "19", "nighthour", "22", "ad", "30", "adsmall", "1",
                "adarticles", "1", "actionsadtrigger1", "4", "actionsadtrigger2", "9", "alaunch", "0", "flaunch", "0",
                "adlaunchtimeout", "5", "bigadpriority", "X", "alerttext", "Y", "gmaps", "1", "gmapslimits", "29;34",
                "im", "1", "mtk", "m", "maxbigads", "2");
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        assertEquals(SplashActivity.class, splash.getClass());
        Intent[] next = new Intent[1];
        // The lambda stores the started intent in a one-element array, because a lambda cannot
        // assign a local variable.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        WeatherSettings s = ServiceLocator.getService(WeatherSettings.class.getName());
        assertEquals("127.0.0.1:" + server.port(), s.getServers().get(0));
        // Compares 22 settings as two lists, so one failure shows every value side by side. The
        // expected date is today at UTC+3.
        assertEquals(Arrays.asList(LocalDate.now(ZoneOffset.ofHours(3)).toString(), 10, 7, 13, 19, 22, true, true, true, 4, 9,
                s.getAppConfig().getSeason(), false, false, 5, "X", "Y", true, "29;34", true, "m", 2),
            Arrays.asList(s.getCurrentDate(), s.getPageCount(), s.getMinTemp(), s.getUpdateInterval(), s.getVersionCode(),
                s.getPageOffset(), s.isInterstitialEnabled(), s.isAdsEnabled(), s.hasFavorite(), s.getMinActions(),
                s.getMaxActions(), s.getSeason().name(), s.isShowIcons(), s.isCanShowAds(), s.getStepsCount(),
                s.getAdUnitCode(), s.getLanguage(), s.isDarkMode(), s.getMapBounds(), s.isIntermapsAvailable(),
                s.getApiKey(), s.getPageIndex()));

        MainActivity main = (MainActivity) launch(next[0]);
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
        assertEquals("Y", main.getSupportActionBar().getSubtitle().toString());
        // After loop(14000) the splash must not have started a second activity, so MainActivity
        // opens only once.
        loop(14000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firestoreGivesTheConfigurationWhenTheServerFailsOnlyIfTheHostsHoldFst() throws Exception {
        int deadPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so requests to deadPort fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "127.0.0.1:" + deadPort + "-fst");
        openMainFromSplash();
        // With the dead host followed by fst, the configuration still arrives and min temp becomes
        // 11.
        assertEquals(11, settings.getMinTemp());

        serveConfig("morninghour", "7");
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "127.0.0.1:" + deadPort);
        openMainFromSplash();
        // Without fst the served morninghour never arrives, and min temp stays at 11.
        assertEquals(11, settings.getMinTemp());
    }

    @Test
    public void splashTakesThePrimaryHostOfALongListAndTheFstMarkerOfTheDefaultList() {
        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        // The list is split on hyphens, and the first entry, the local server, becomes the host of
        // indexUrl.
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "127.0.0.1:" + server.port() + "-fr.forecasthost.example-fst");
        openMainFromSplash();
        assertEquals("http://127.0.0.1:" + server.port() + "/api/indexstore.php", settings.indexUrl);

        // An empty list makes the splash use its default list, and the test expects
        // isLocationEnabled to be true as a result.
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "");
        openMainFromSplash();
        assertEquals(true, settings.isLocationEnabled());
    }

    private void openMainFromSplash() {
        // Stops once the splash has started its next activity, without launching that activity.
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null, 30);
    }
}
