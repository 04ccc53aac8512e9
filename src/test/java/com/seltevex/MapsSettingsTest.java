/*
 * Drives the app under Robolectric from the main screen into the forecast map, interactive map,
 * graphs, settings and about screens, and checks what each one shows. Expected values are rebuilt
 * from the same JSON documents the local server hands the app: countryforecast for map markers and
 * cityforecast for day cards and graphs. The cities and cd helpers read these documents. Map pages
 * are found by their "position" argument among the child fragments of ForecastMapFragment. Markers
 * are read from a page's mapLayout, and the shared WeatherSettings comes from the ServiceLocator.
 * After each click, loop runs posted work so the views and settings have updated before the
 * assertions read them.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;
import app.map.model.*;
import app.map.util.*;
import com.apps.mainpage.fragments.CityImageFragment;
import com.apps.mainpage.fragments.WeatherMapFragment;
import com.apps.views.FavorisLayout;
import com.apps.views.WeatherCardView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.gson.*;
import com.seltevex.weather.jordan.R;
import java.nio.file.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Forecast map, interactive map, graphs, settings and about, each opened from the main screen. */
public class MapsSettingsTest extends AppTestBase {

    /**
     * Goes from the first morning page to noon, then through the wind and weather mode switch,
     * then to day four, and compares marker labels with the server's values for that day and hour
     * each time.
     */
    @Test
    public void forecastMapShowsEachCityByPeriodModeAndDay() throws Exception {
        MainActivity main = startApp();
        app.map.ForecastMapFragment map = openForecastMap(main);
        ViewPager pager = main.findViewById(R.id.mappager);
        // One page per forecast day, seven in all.
        assertEquals(7, pager.getAdapter().getCount());
        ViewGroup today = frame(map, 0);
        assertEquals(cities(0, "06"), labels(today));
        List<String> conditions = cities(0, "06", "cd");
        // Markers sit in pairs, an icon at the even index and its label after it, so i/2 is the
        // city index; for example i=4 is the third city's icon, checked against conditions.get(2).
        for (int i = 0; i < today.getChildCount(); i += 2) {
            assertEquals(WeatherIcons.ICONS.get(WeatherCondition.valueOf(conditions.get(i / 2))), (Integer) shownIcon(today.getChildAt(i)));
        }

        // Choosing the day period on page 0 moves the markers to the 12 h forecast; loop(300) lets
        // the posted redraw run before reading the labels.
        page(map, 0).getView().findViewById(R.id.mainmap_day).performClick();
        loop(300);
        assertEquals(cities(0, "12"), labels(frame(map, 0)));

        // Wind mode highlights its own menu icon and hides the condition icons, so child 0, the
        // first city's icon, becomes GONE; weather mode shows it again.
        main.findViewById(R.id.weather_mode_wind_menu).performClick();
        loop(300);
        assertEquals(R.drawable.windicon50_selected, shownIcon(main.findViewById(R.id.weather_mode_wind_menu)));
        assertEquals(View.GONE, frame(map, 0).getChildAt(0).getVisibility());
        main.findViewById(R.id.weather_mode_weather_menu).performClick();
        loop(300);
        assertEquals(View.VISIBLE, frame(map, 0).getChildAt(0).getVisibility());

        // Paging to index 3 makes DAY_FOUR the current day, and that page shows day 3's 06 h
        // forecast; the longer loop covers the page change.
        pager.setCurrentItem(3);
        loop(1000);
        assertEquals(ForecastDay.DAY_FOUR, settings().getCurrentDay());
        assertEquals(cities(3, "06"), labels(frame(map, 3)));
    }

    /** Once another screen replaces the forecast map, neither the map nor its pages listen to the settings. */
    @Test
    public void leftForecastMapNoLongerListensToSettings() throws Exception {
        MainActivity main = startApp();
        openForecastMap(main);
        openDrawerItem(main, R.id.drawer_options_general);
        // Each remaining listener is printed in the failure message, so a map fragment, page or
        // view still registered shows by name.
        for (Object listener : (java.util.Collection<?>) field(settings(), "listeners")) {
            assertFalse("" + listener, listener instanceof app.map.ForecastMapFragment || listener instanceof app.map.MapPageFragment
                    || listener instanceof android.view.View);
        }
    }

    /** At 19h today's map opens on the evening; morning and noon are past, and day seven has no night. */
    @Test
    public void pastPeriodsOfTodayAndTheLastNightCannotBeChosen() throws Exception {
        // Set before startApp, so the app starts at 19 h, which leaves only the evening of today
        // selectable.
        System.setProperty("localserver.hour", "19");
        MainActivity main = startApp();
        app.map.ForecastMapFragment map = openForecastMap(main);
        assertEquals(cities(0, "18"), labels(frame(map, 0)));
        View today = page(map, 0).getView();
        // Past periods are drawn in the disabled text colour, and the evening is not.
        int grey = main.getColor(R.color.secondary_text_disabled_material_light);
        assertEquals(grey, ((TextView) today.findViewById(R.id.mainmap_morning)).getCurrentTextColor());
        assertEquals(grey, ((TextView) today.findViewById(R.id.mainmap_day)).getCurrentTextColor());
        assertNotEquals(grey, ((TextView) today.findViewById(R.id.mainmap_evening)).getCurrentTextColor());
        // Today's circle menu drops noon, while the second day's menu keeps it.
        View menu = main.findViewById(R.id.day1Layout);
        assertEquals(View.GONE, menu.findViewById(R.id.weather_period_noon_menu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.weather_period_evening_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.day2Layout).findViewById(R.id.weather_period_noon_menu).getVisibility());
        // Clicking a past period changes nothing: DAY_ONE stays on EVENING and the markers stay on
        // the 18 h values.
        today.findViewById(R.id.mainmap_morning).performClick();
        loop(300);
        assertEquals(DayPeriod.EVENING, settings().getDayPeriod(ForecastDay.DAY_ONE));
        assertEquals(cities(0, "18"), labels(frame(map, 0)));

        ((ViewPager) main.findViewById(R.id.mappager)).setCurrentItem(6);
        loop(1000);
        // On the seventh page the night button leaves DAY_SEVEN on MORNING, and this is read with
        // no loop after the click.
        page(map, 6).getView().findViewById(R.id.mainmap_night).performClick();
        assertEquals(DayPeriod.MORNING, settings().getDayPeriod(ForecastDay.DAY_SEVEN));
    }

    @Test
    public void interactiveMapLoadsThePageOfTheConfiguredMapToken() throws Exception {
        MainActivity main = startApp();
        String url = "https://map.weather-app.example/carte.php?key=jo&appname=WEATHER_JORDAN&country=Jordan&lang=ARABIC&ctltlg=31.18;35.71";
        openDrawerItem(main, R.id.drawer_weather_interactive_map);
        // Robolectric's WebView shadow records the URL without loading it, so the whole built URL,
        // including the map token and coordinates, is compared as a string.
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.mapWebview)).getLastLoadedUrl());
    }

    @Test
    public void graphsShowTheCurrentCity() throws Exception {
        // commit() writes the city id and the displayed name before startApp, so the graphs open
        // on city 229 instead of the default one.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("jordanweathercityidString", "229")
                .putString("jordanweatherdisplayedfavoriscity", "إربد").commit();
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_graphs);
        String shown = texts(content(main).getView());
        for (int subtitle : new int[] {R.string.seven_days_widget, R.string.hour_by_hour_widget_name, R.string.humidity_widget_name}) {
            // Each chart title joins the city name, " - " and the widget name.
            assertTrue(shown, shown.contains("إربد - " + main.getString(subtitle)));
        }
        // Day 6's 12 h temperature in city 229's forecast must be the seventh entry of the hourly
        // chart's highLabels.
        JsonArray days = JsonParser.parseString(LocalServer.document("cityforecast", "229")).getAsJsonObject()
                .getAsJsonArray("forecasts").get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals(cd(days.get(6), "12", "tp"), ((String[]) field(fragment(main, CityImageFragment.class).getView().findViewById(R.id.hourlyChartV), "highLabels"))[6]);
    }

    @Test
    public void settingsUnitsAndAdChoiceTakeEffectAtStartAndWhenChanged() {
        // The units are stored before start, so the values read at launch are already F and mph.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("temperature", "F").putString("wind", "mph").commit();
        MainActivity main = startApp();
        // 20 °C becomes 20·9/5+32 = 68 °F.
        assertEquals(68, TextFormatter.convertTemperature(20));
        assertEquals(SpeedUnit.MPH, settings().getSpeedUnit());
        openDrawerItem(main, R.id.drawer_options_general);
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) content(main);
        // Each unit summary is the label, " : ", then the chosen value.
        String temperature = main.getString(R.string.temperature_string) + " : ", wind = main.getString(R.string.wind_string) + " : ";
        assertEquals(temperature + "F", screen.findPreference("temperature").getSummary());
        assertEquals(wind + "mph", screen.findPreference("wind").getSummary());

        choose(screen, "temperature", "C");
        choose(screen, "wind", "kmph");
        assertEquals(temperature + "C", screen.findPreference("temperature").getSummary());
        assertEquals(wind + "kmph", screen.findPreference("wind").getSummary());
        assertEquals(SpeedUnit.KMPH, settings().getSpeedUnit());
        // With C chosen, the conversion returns its input unchanged.
        assertEquals(20, TextFormatter.convertTemperature(20));
        choose(screen, "temperature", "F");
        assertEquals(68, TextFormatter.convertTemperature(20));

        // The ad choice is stored in ConsentInformation: npads gives NON_PERSONALIZED and pads
        // gives PERSONALIZED.
        choose(screen, "adsproperty", "npads");
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        choose(screen, "adsproperty", "pads");
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertEquals(main.getString(R.string.pads_string), screen.findPreference("adsproperty").getSummary());
    }

    @Test
    @Config(qualifiers = "ar")
    public void aboutShowsThePrivacyPageInTheDeviceLanguage() {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_about);
        assertEquals("http://www.weather-app.example/myprivacy.php?app=wjoar&lang=ar",
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static WeatherSettings settings() {
        // Looked up on each call under the class name as its key, so the tests read the same
        // settings object registered in ServiceLocator.
        return ServiceLocator.getService(WeatherSettings.class.getName());
    }

    @Test
    public void dayCardsDrawTheirDaysAndSelectTheDayAndPeriod() throws Exception {
        MainActivity main = startApp();
        View root = openForecastMap(main).getView();
        // The favourites bar holds the seven day cards.
        assertEquals(View.VISIBLE, find(root, FavorisLayout.class).get(0).getVisibility());
        List<WeatherCardView> cards = find(root, WeatherCardView.class);
        JsonArray days = JsonParser.parseString(LocalServer.document("cityforecast", "228")).getAsJsonObject()
                .getAsJsonArray("forecasts").get(0).getAsJsonObject().getAsJsonArray("data");
        // Each card's high is the 12 h temperature and its low the 06 h temperature of the
        // matching day in city 228's forecast.
        for (int d = 0; d < 7; d++) {
            assertEquals(View.VISIBLE, cards.get(d).getVisibility());
            assertEquals(cd(days.get(d), "12", "tp"), "" + field(cards.get(d), "highTemp"));
            assertEquals(cd(days.get(d), "06", "tp"), "" + field(cards.get(d), "lowTemp"));
        }
        // Clicking the third card makes DAY_THREE active and gives that card the dark background,
        // while its neighbour keeps the plain one.
        cards.get(2).performClick();
        loop(1500);
        assertEquals(ForecastDay.DAY_THREE, settings().getActiveDay());
        assertEquals(R.drawable.blue951_dark, shadowOf(cards.get(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.blue951, shadowOf(cards.get(1).getBackground()).getCreatedFromResId());

        View menu = main.findViewById(R.id.day2Layout);
        // The second menu's number is the current date plus one day, so month ends roll over, for
        // example from 31 to 1.
        assertEquals("" + java.time.LocalDate.parse(settings().getCurrentDate()).plusDays(1).getDayOfMonth(), ((TextView) menu.findViewById(R.id.calendar_menu_day_number)).getText().toString());
        // The first tap on the calendar opens the period buttons, and the second tap hides them
        // again as INVISIBLE, not GONE.
        menu.findViewById(R.id.calenddarmenu).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.circle_menu_periodbuttons).getVisibility());
        menu.findViewById(R.id.weather_period_night_menu).performClick();
        loop(300);
        // Night chosen from the second day's menu is stored for DAY_ONE, and the first day's menu
        // then shows night as its selected period.
        assertEquals(DayPeriod.NIGHT, settings().getDayPeriod(ForecastDay.DAY_ONE));
        View today = main.findViewById(R.id.day1Layout);
        assertEquals(main.getString(R.string.night_string), ((TextView) today.findViewById(R.id.circle_menu_selected_period)).getText().toString());
        assertEquals(R.drawable.night_selected, shownIcon(today.findViewById(R.id.weather_period_night_menu)));
        menu.findViewById(R.id.calenddarmenu).performClick();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.circle_menu_periodbuttons).getVisibility());
    }

    /**
     * Depth-first and parent before children, so matches come in layout order; the tests rely on
     * this when they index the cards by day.
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private static app.map.ForecastMapFragment openForecastMap(MainActivity main) {
        // Clicking the map tile's view opens the forecast map. idleFor runs the tasks due within
        // one second, and loop gives the map time to settle before the new content fragment is
        // cast.
        fragment(main, WeatherMapFragment.class).getView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loop(1500);
        return (app.map.ForecastMapFragment) content(main);
    }

    private static Fragment page(app.map.ForecastMapFragment map, int position) {
        // Matches on the "position" argument instead of the list index, and fails if the page for
        // that position has not been created yet.
        for (Fragment f : map.getChildFragmentManager().getFragments()) if (f.getArguments().getInt("position") == position) return f;
        throw new AssertionError("no page " + position);
    }

    private static ViewGroup frame(app.map.ForecastMapFragment map, int position) {
        return page(map, position).getView().findViewById(R.id.mapLayout);
    }

    private static List<String> labels(ViewGroup frame) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads only the odd children, 1, 3, 5 and so on, which are the labels after each icon.
        for (int i = 1; i < frame.getChildCount(); i += 2) out.add((String) field(frame.getChildAt(i), "label"));
        return out;
    }

    /** The server's temperature of each map city on day d at hour hr as its marker shows it, or another field (key). */
    private static List<String> cities(int d, String hr, String... key) {
        List<String> out = new ArrayList<>();
        // One entry per city, in the order of the server's forecasts array, which is the order the
        // markers are compared in.
        for (JsonElement city : JsonParser.parseString(LocalServer.document("countryforecast", "WEATHER_JORDAN")).getAsJsonObject().getAsJsonArray("forecasts")) {
            JsonElement day = city.getAsJsonObject().getAsJsonArray("data").get(d);
            // With no key the marker text is built from tp, so a tp of "27" gives "27°"; with a
            // key the raw field, such as cd, is returned.
            out.add(key.length > 0 ? cd(day, hr, key[0]) : cd(day, hr, "tp") + "°");
        }
        return out;
    }

    private static String cd(JsonElement day, String hr, String key) {
        // Returns the first cds entry whose hr matches, for example "12", or null when the day has
        // no entry for that hour.
        for (JsonElement c : day.getAsJsonObject().getAsJsonArray("cds")) if (hr.equals(c.getAsJsonObject().get("hr").getAsString())) return c.getAsJsonObject().get(key).getAsString();
        return null;
    }

    private static int shownIcon(View image) {
        // Returns the resource id Robolectric recorded when the drawable was made; the view must
        // be an ImageView.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Picks the entry with this value in a list preference's dialog. */
    private static void choose(PreferenceFragmentCompat screen, String key, String value) {
        ListPreference pref = screen.findPreference(key);
        // The click opens the choice dialog as a DialogFragment, the second fragment in the parent
        // manager, after loop lets it attach.
        pref.performClick();
        loop(300);
        ((AlertDialog) ((DialogFragment) screen.getParentFragmentManager().getFragments().get(1)).getDialog()).getListView().performItemClick(null, pref.findIndexOfValue(value), 0);
        loop(300);
    }
}
