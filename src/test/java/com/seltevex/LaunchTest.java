package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashAppliesServerConfigurationAndOpensMainOnce() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(intent);
        assertEquals(SplashActivity.class, splash.getClass());
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        assertEquals("127.0.0.1:" + server.port(), settings.getFavoriteCities().get(0));
        loop(14000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
