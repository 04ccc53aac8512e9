/*
 * Tests the model layer without any UI. One test checks how ForecastRepository turns a forecast
 * document from the local server into per-day values. The other checks how WeatherSettings follows
 * preference changes and notifies its listeners. served asks LocalServer for city 228's document
 * directly, without going through HTTP, and tp finds one hour's temperature in a day's cds list.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.map.model.*;
import com.apps.managers.Forecast;
import com.google.gson.*;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static JsonObject served(String api) {
        // Only the first entry in the forecasts array is checked.
        return JsonParser.parseString(LocalServer.document(api, "228")).getAsJsonObject()
                .getAsJsonArray("forecasts").get(0).getAsJsonObject();
    }

    /** The temperature the server gives at an hour of a day. */
    private static String tp(JsonElement day, String hour) {
        for (JsonElement cd : day.getAsJsonObject().getAsJsonArray("cds")) {
            if (cd.getAsJsonObject().get("hr").getAsString().equals(hour)) {
                return cd.getAsJsonObject().get("tp").getAsString();
            }
        }
        // Returns null when the day has no entry for that hour.
        return null;
    }

    @Test
    public void cityForecastGivesEachDayItsMorningNoonEveningAndNight() {
        JsonObject json = served("cityforecast");
        ForecastRepository repository = new ForecastRepository();
        List<WeatherData> told = new ArrayList<>();
        // Every notification the repository sends is collected, so the first one can be compared
        // with the parsed result.
        repository.register(told::add);
        WeatherData city = repository.parseCityForecast(new Gson().fromJson(json, Forecast.class));
        assertEquals(List.of(city, city), List.of(repository.getWeatherData("228"), told.get(0)));
        JsonArray days = json.getAsJsonArray("data");
        for (int d = 0; d < 7; d++) {
            JsonObject day = days.get(d).getAsJsonObject();
            ForecastDay fd = ForecastDay.values()[d];
            String date = day.get("date").getAsString();
            // Each day's night value comes from the next day's 00 entry; for example, day 0's
            // night comes from day 1 at 00. Because d runs to 6, the document needs at least eight
            // days.
            assertEquals(day.get("sunrise").getAsString() + tp(day, "06") + tp(day, "12") + tp(day, "18") + tp(days.get(d + 1), "00"),
                    city.getDay(fd).getSunrise() + city.getMorningTemp(fd) + city.getDayTemp(fd)
                    + city.getForecast(date, DayPeriod.EVENING).getWindSpeed() + city.getForecastFor(fd, DayPeriod.NIGHT).getWindSpeed());
        }
        // A date that is not in the data gives null rather than an exception.
        assertNull(city.getForecast("2000-01-01", DayPeriod.NOON));
    }

    @Test
    public void settingsKeepEachChangedPreferenceAndTellTheirListeners() {
        WeatherSettings settings = new WeatherSettings();
        int[] told = {0};
        settings.addListener(() -> told[0]++);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.registerOnSharedPreferenceChangeListener(settings);
        prefs.edit().putString("jordanweathercityidString", "250").commit();
        prefs.edit().putString("jordanweatherdisplayedfavoriscity", "Irbid").commit();
        prefs.edit().putString("temperature", "F").commit();
        prefs.edit().putString("wind", "mph").commit();
        prefs.edit().putBoolean("alertdisplay", false).commit();
        settings.setSelectedDay(ForecastDay.DAY_ONE);
        settings.setSelectedDay(ForecastDay.DAY_THREE);
        // Seven notifications are expected, one for each of the five preference writes and one for
        // each of the two setSelectedDay calls, and "mph" is read back as MPH.
        assertEquals("250 Irbid F MPH false DAY_THREE 7", settings.getCityId() + " " + settings.getCityName() + " "
                + settings.getTemperatureUnit() + " " + settings.getSpeedUnit() + " " + settings.isAlertsEnabled() + " "
                + settings.getCurrentDay() + " " + told[0]);
    }
}
