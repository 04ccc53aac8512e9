/*
 * Checks that each home dashboard tile shows what the local server serves for city 228, by parsing
 * the same documents through LocalServer.document and comparing them with tile texts, icons and
 * fields read by name. The static helpers dig into those documents: days follows a city document
 * to its list of days, and cd picks one six-hour period of a day by its hr value. The tests start
 * the app, read the tiles already on the dashboard, tap them and check the screen that opens, add
 * more tiles by hand, or rewrite the served data. One test runs the sun calculator directly with
 * no app.
 */
package com.seltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.map.model.ForecastRepository;
import app.map.model.WeatherCondition;
import app.map.model.WeatherData;
import app.map.util.*;
import com.apps.articles.*;
import com.apps.mainpage.*;
import com.apps.mainpage.fragments.*;
import com.apps.views.WeatherCardView;
import com.google.android.gms.ads.*;
import com.google.gson.*;
import com.seltevex.weather.jordan.R;
import java.time.*;
import java.util.*;
import localserver.LocalServer;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home tiles as the app builds them, against the local server's data for Amman (228) at 10 h, morning. */
public class HomeTilesTest extends AppTestBase {

    /**
     * Reparses the raw text on every call, so a caller may edit the returned tree without touching
     * what later calls return.
     */
    static JsonElement doc(String api, String id) {
        return JsonParser.parseString(LocalServer.document(api, id));
    }

    /**
     * Follows forecasts[0].data of city 228's document. Each element is one day with date,
     * sunrise, sunset and a cds array of periods, and a missing key ends in a
     * NullPointerException.
     */
    static JsonArray days(String api) {
        return doc(api, "228").getAsJsonObject().getAsJsonArray("forecasts").get(0).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Gson's get returns null for an absent key, so a missing key fails here with a
     * NullPointerException rather than yielding null.
     */
    static String get(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsString();
    }

    /** A value of day d's period at hour hr ("06", "12", "18", "00"). */
    static String cd(JsonArray days, int d, String hr, String key) {
        // Scans the day's periods in order and returns the first whose hr matches. With no match,
        // as after a period is removed, it returns null, and a day index past the array throws.
        for (JsonElement c : days.get(d).getAsJsonObject().getAsJsonArray("cds"))
            if (hr.equals(get(c, "hr"))) return get(c, key);
        return null;
    }

    /**
     * Maps the condition code through WeatherCondition.valueOf and WeatherIcons.ICONS to a
     * resource id, which must equal the id the ImageView's drawable was created from. An unknown
     * code throws IllegalArgumentException from valueOf.
     */
    static void assertIcon(String code, View image) {
        assertEquals((int) WeatherIcons.ICONS.get(WeatherCondition.valueOf(code)), shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    /**
     * Finds the view by id inside the fragment's root and reads the named field from that view
     * through the two-argument field helper.
     */
    static Object field(Fragment f, int id, String name) throws Exception {
        return field(f.getView().findViewById(id), name);
    }

    /**
     * Takes a fragment, which stands for its root view, or a view itself, so the same call serves
     * tiles and bound list rows.
     */
    static String text(Object in, int id) {
        View root = in instanceof Fragment ? ((Fragment) in).getView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a fresh holder for position i instead of reading a laid-out child, so any
     * row can be checked whether or not the list has laid it out. The raw adapter cast is what
     * needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /**
     * Splits on h or colon and keeps the first two parts, so "5h31" and "05:31" both give 5 * 60 +
     * 31 = 331, and any third part is ignored.
     */
    static int minutes(String time) {
        String[] p = time.split("[h:]");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * Clicks the tile's root view, then advances the main looper 200 ms and runs loop(300), so
     * work posted by the click has run before the caller looks at the content.
     */
    static void tap(Fragment tile) {
        tile.getView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        loop(300);
    }

    /**
     * Taps the tiles in order and checks the screen at the same index, so screens needs at least
     * as many entries as tiles. Before every tap but the first it reopens the forecast-map drawer
     * entry, because the previous tap left another screen showing.
     */
    static void tapsOpen(MainActivity main, List<Class<? extends Fragment>> tiles, Class<?>... screens) {
        for (int i = 0; i < tiles.size(); i++) {
            if (i > 0) openDrawerItem(main, R.id.drawer_weather_forecast_map);
            tap(fragment(main, tiles.get(i)));
            assertEquals(screens[i], content(main).getClass());
        }
    }

    @Test
    public void homeTilesShowTheServersForecast() throws Exception {
        MainActivity main = startApp();
        JsonArray days = days("cityforecast");
        // Period tp values are bare numbers, and the tiles show them with a degree sign appended.
        String morning = cd(days, 0, "06", "tp") + "°";

        // 1. map: alert banner; Amman's morning icon and temperature at its place; the date
        WeatherMapFragment map = fragment(main, WeatherMapFragment.class);
        JsonObject mapData = doc("countryforecast", "WEATHER_JORDAN").getAsJsonObject();
        assertEquals(get(mapData, "alertbrieftitle"), text(map, R.id.mapalerttitle));
        ViewGroup frame = map.getView().findViewById(R.id.mapLayout);
        // The 26 children are read as 13 pairs of icon and label, with Amman's icon at child 0 and
        // its label at child 1.
        assertEquals(2 * 13, frame.getChildCount());
        View amman = frame.getChildAt(1);
        assertEquals(morning, field(amman, "label"));
        assertIcon(cd(days, 0, "06", "cd"), frame.getChildAt(0));
        // Amman's label centre must fall at 25% of the frame's width and 37% of its height, within
        // 2 px. For example, a 400 px wide frame needs a centre x between 98 and 102.
        assertEquals(0.25 * frame.getWidth(), (amman.getLeft() + amman.getRight()) / 2.0, 2);
        assertEquals(0.37 * frame.getHeight(), (amman.getTop() + amman.getBottom()) / 2.0, 2);
        assertEquals(get(days.get(0), "date"), field(map, R.id.calendarView, "date"));

        // 2. seven days: the morning and noon temperatures charted, a cell a day
        CityImageFragment week = fragment(main, CityImageFragment.class);
        // hourlyChartV2 carries the 06 temperatures and hourlyChartV the 12 ones, one label per
        // day for the first 7 days.
        String[] mornings = new String[7], noons = new String[7];
        for (int i = 0; i < 7; i++) {
            mornings[i] = cd(days, i, "06", "tp");
            noons[i] = cd(days, i, "12", "tp");
        }
        assertArrayEquals(mornings, (String[]) field(week, R.id.hourlyChartV2, "highLabels"));
        assertArrayEquals(noons, (String[]) field(week, R.id.hourlyChartV, "highLabels"));
        View cell = row(week.getView().findViewById(R.id.hourlyRv), 3);
        // The cell text is built from LocalDate fields as day/month, so neither part carries a
        // leading zero.
        LocalDate day3 = LocalDate.parse(get(days.get(3), "date"));
        assertEquals(day3.getDayOfMonth() + "/" + day3.getMonthValue(), text(cell, R.id.dayTv));

        // 3. hourly: a point an hour; the sunset row between the last day hour and the first night hour
        JsonArray hourDays = days("cityhourlyforecast");
        List<JsonElement> hours = new ArrayList<>();
        // Flattens all hourly days into one ordered list, because the chart holds one label per
        // hour across day boundaries.
        for (JsonElement d : hourDays) d.getAsJsonObject().getAsJsonArray("cds").forEach(hours::add);
        HourlyForecastFragment hourly = fragment(main, HourlyForecastFragment.class);
        String[] temps = (String[]) field(hourly, R.id.hourlyChartV, "highLabels");
        for (int i = 0; i < hours.size(); i++) assertEquals(get(hours.get(i), "tp"), temps[i]);
        // Starts at index 1 and walks to the first hour whose condition code ends with "night".
        // With no such hour the walk runs off the list and throws. Row dusk is the sunset row, so
        // each later hour row sits one place after its list index, and row dusk + 1 shows hour
        // dusk.
        int dusk = 1;
        while (!get(hours.get(dusk), "cd").endsWith("night")) dusk++;
        RecyclerView rows = hourly.getView().findViewById(R.id.hourlyRv);
        // The sunset time comes from the last day of the hourly document.
        assertEquals(get(hourDays.get(hourDays.size() - 1), "sunset"), text(row(rows, dusk), R.id.hour));
        assertEquals(get(hours.get(dusk), "hr") + ":00", text(row(rows, dusk + 1), R.id.dayTv));

        // 5. one day: today's morning, day and evening, and the night after; one period: this morning
        CityOneDayFragment oneDay = fragment(main, CityOneDayFragment.class);
        // Morning, day and evening are today's 06, 12 and 18 periods, but night is the 00 period
        // of day 1. The four texts are joined so a single assertion compares them all.
        assertEquals(morning + cd(days, 0, "12", "tp") + "°" + cd(days, 0, "18", "tp") + "°" + cd(days, 1, "00", "tp") + "°",
                text(oneDay, R.id.morningtemperature) + text(oneDay, R.id.daytemperature) + text(oneDay, R.id.eveningtemperature)
                        + text(oneDay, R.id.nighttemperature));
        assertIcon(cd(days, 0, "12", "cd"), oneDay.getView().findViewById(R.id.daycondition));
        CityOnePeriodFragment onePeriod = fragment(main, CityOnePeriodFragment.class);
        // At 10 h the single-period tile shows the morning, under the morning label.
        assertEquals(main.getString(R.string.morning_string), text(onePeriod, R.id.period));
        assertEquals(morning, text(onePeriod, R.id.temperature));

        // 6. ephemeris: today's sunrise and sunset in Amman, as the server works them out
        EphemerideFragment sun = fragment(main, EphemerideFragment.class);
        // Compared in minutes with 4 minutes' tolerance, because the tile computes its own times
        // (see the ephemeris test below) while the server gives its own figures.
        assertEquals(minutes(get(days.get(0), "sunrise")), minutes(text(sun, R.id.sun_begin_time)), 4);
        assertEquals(minutes(get(days.get(0), "sunset")), minutes(text(sun, R.id.sun_end_time)), 4);
        // Moonset is checked only for its shape: an unpadded hour 0 to 23, an h, then two-digit
        // minutes, such as 7h05 or 23h59.
        assertTrue(text(sun, R.id.moon_end_time).matches("(1?[0-9]|2[0-3])h[0-5][0-9]"));

        // 7. alert: the server's alert on its level's colour
        JsonElement alert = doc("countryalerts", "WEATHER_JORDAN").getAsJsonArray().get(0);
        AlertFragment alertTile = fragment(main, AlertFragment.class);
        assertEquals(get(alert, "categorytext") + get(alert, "validity") + get(alert, "leveltext"), text(alertTile, R.id.alertcategorytext)
                + text(alertTile, R.id.alertvaliditytext) + text(alertTile, R.id.alertleveltext));
        // The level layout's background must be exactly the alert_color_1 resource.
        assertEquals(main.getColor(R.color.alert_color_1),
                ((ColorDrawable) alertTile.getView().findViewById(R.id.alertlevellayout).getBackground()).getColor());

        // 8. news: the first three local articles
        JsonArray local = doc("countrylocalarticles", "WEATHER_JORDAN").getAsJsonArray();
        String shown = texts(fragment(main, NewsFragment.class).getView());
        // Only the first three local articles are looked for, in any order, within the tile's
        // combined text.
        for (int i = 0; i < 3; i++) assertTrue(shown.contains(get(local.get(i), "title")));
    }

    @Test
    public void tilesOpenTheirScreensAndGraphsShowHumidity() throws Exception {
        MainActivity main = startApp();
        // Each tap must show the screen at the same position. The one-day and one-period tiles
        // both lead to ForecastDetailFragment.
        tapsOpen(main, List.of(EphemerideFragment.class, WeatherMapFragment.class, AlertFragment.class, NewsFragment.class,
                        CityOneDayFragment.class, CityOnePeriodFragment.class), HomeFragment.class, app.map.ForecastMapFragment.class,
                app.map.alert.AlertFragment.class, ArticlesFragment.class, ForecastDetailFragment.class, ForecastDetailFragment.class);
        // The last screen opened, from the one-period tile, carries Amman's id as nearbycityid.
        assertEquals("228", content(main).getArguments().getString("nearbycityid"));

        // 4. graphs screen: noon humidity and the sum of the day's four periods; 2. the high/low tile
        openDrawerItem(main, R.id.drawer_graphs);
        JsonArray days = days("cityforecast");
        // For each of 7 days: noon humidity, and the sum of the 06, 12 and 18 humidity plus the
        // next day's 00, as a string. For example, 40 + 30 + 35 + 50 gives "155". Day 6 reads day
        // 7's 00 period, so the document must hold at least 8 days.
        String[] noon = new String[7], total = new String[7];
        for (int i = 0; i < 7; i++) {
            noon[i] = cd(days, i, "12", "hm");
            total[i] = String.valueOf(Integer.parseInt(cd(days, i, "06", "hm")) + Integer.parseInt(noon[i])
                    + Integer.parseInt(cd(days, i, "18", "hm")) + Integer.parseInt(cd(days, i + 1, "00", "hm")));
        }
        HumidityFragment humidity = fragment(main, HumidityFragment.class);
        assertArrayEquals(noon, (String[]) field(humidity, R.id.hourlyChartV, "labels"));
        assertArrayEquals(total, (String[]) field(humidity, R.id.precipitationchart, "labels"));
        // The week tile's noon chart must still end with day 6's noon temperature after the graphs
        // screen was opened.
        assertEquals(cd(days, 6, "12", "tp"), ((String[]) field(fragment(main, CityImageFragment.class), R.id.hourlyChartV, "highLabels"))[6]);
    }

    /** Adds tiles to the home dashboard as the home page adds its own. */
    static void addTiles(MainActivity main, WidgetType... types) {
        for (WidgetType type : types) {
            // Each type gets its own new GraphConfig with the type's key and the default flag set,
            // wrapped in a WidgetTileView and appended to the dashboard.
            GraphConfig config = new GraphConfig();
            config.setType(type.getKey());
            config.setDefault(true);
            main.<TableauDeBordView>findViewById(R.id.vgv).addTile(new WidgetTileView(main, config));
        }
        for (int i = 0; i < 30; i++) { // Picasso's dispatcher hands its images over on looper time
            // 30 rounds of 100 ms give the main looper 3 s in all, plus a loop(100) in each round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            loop(100);
        }
    }

    /** 9. Tiles that the home page does not add by itself (the add-widget screen offers satellite and radar, no screen the others). */
    @Test
    public void imageAdAndAddWidgetTiles() throws Exception {
        MainActivity main = startApp();
        // Five tile types the home page does not place: three image tiles, an ad tile and the
        // add-widget tile.
        addTiles(main, WidgetType.SATELITE, WidgetType.RADAR, WidgetType.ALERT_IMAGE, WidgetType.NATIVE_ADD, WidgetType.ADD_WIDGET);
        // Each image tile must hold a drawable once its image has arrived, and the class name
        // labels a failure.
        for (Class<? extends Fragment> tile : List.of(SateliteFragment.class, RadarFragment.class, AlertImageFragment.class))
            assertNotNull(tile.getSimpleName(), ((ImageView) fragment(main, tile).getView().findViewById(R.id.image)).getDrawable());
        View ads = fragment(main, AdsFragment.class).getView();
        assertTrue(((ViewGroup) ads.findViewById(R.id.adcontainer)).getChildAt(0) instanceof AdView);
        tap(fragment(main, AddWidgetFragment.class));
        // The add-widget tile starts AddWidgetActivity instead of changing the content.
        assertEquals(AddWidgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(fragment(main, RadarFragment.class));
        assertEquals(app.article.ArticleFragment.class, content(main).getClass());
        // Returns through the drawer and adds an alert-image tile again before tapping it.
        openDrawerItem(main, R.id.drawer_weather_forecast_map);
        addTiles(main, WidgetType.ALERT_IMAGE);
        tap(fragment(main, AlertImageFragment.class));
        assertEquals(app.map.alert.AlertFragment.class, content(main).getClass());
    }

    /** 6. The ephemeris as the tile computes it: Amman, 21 June 2024; NOAA gives 05:31 and 19:45 (UTC+3). */
    @Test
    public void ephemerisGivesAmmansSunriseAndSunset() {
        // Latitude and longitude go in as radians, degrees times π/180, so 31.95° becomes about
        // 0.5576. The time fields are midnight of the day.
        SunMoonCalculator s = new SunMoonCalculator(2024, 6, 21, 0, 0, 0, 31.95 * 0.017453292519943295, 35.93 * 0.017453292519943295);
        s.setTwilight(SunMoonCalculator.Twilight.HORIZON_34arcmin);
        s.calculate();
        // Index 3 is read as the hour and 4 as the minute, and 3 hours are added. For example,
        // rise fields of 2h31 give (2 + 3) * 60 + 31 = 331 minutes, and both times are allowed 2
        // minutes of error.
        int[] rise = SunMoonCalculator.toDateFields(s.sunRise), set = SunMoonCalculator.toDateFields(s.sunSet);
        assertEquals(5 * 60 + 31, (rise[3] + 3) * 60 + rise[4], 2);
        assertEquals(19 * 60 + 45, (set[3] + 3) * 60 + set[4], 2);
    }

    /** 8. Two local articles, read through Firestore (the host list starts with "fst"), then from the slot they fill;
     *  2. the week tile's extra height at 240 dpi; a second tile of a type the home page has fills its own holder. */
    @Test
    @Config(qualifiers = "hdpi")
    public void twoArticlesWeekTileAtHdpiAndTwoTilesOfAType() throws Exception {
        serveConfig();
        // The served data directory comes from the localserver.data system property, and
        // articles.json is rewritten in place before the app starts.
        java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("localserver.data"), "articles.json");
        JsonObject all = JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
        JsonArray kept = new JsonArray();
        int local = 0;
        // Because || short-circuits, ++local runs only for LOCAL articles. The first two give 1
        // and 2 and are kept, the third gives 3 and is dropped, and every other category is kept.
        for (JsonElement a : all.getAsJsonArray("articles")) if (!"LOCAL".equals(get(a, "category")) || ++local <= 2) kept.add(a);
        all.add("articles", kept);
        java.nio.file.Files.writeString(file, all.toString());
        // The host list must be set before startApp, since the app reads it while starting.
        System.setProperty("remoteconfig.WEATHER_JORDAN_SRVS", "fst-127.0.0.1:" + server.port());
        MainActivity main = startApp();
        JsonArray two = doc("countrylocalarticles", "WEATHER_JORDAN").getAsJsonArray();
        assertEquals(2, two.size());
        for (JsonElement a : two) assertTrue(texts(fragment(main, NewsFragment.class).getView()).contains(get(a, "title")));
        // 105 equals 70 × 1.5, the hdpi scale factor.
        assertEquals(105, fragment(main, CityImageFragment.class).getExtraHeight());

        // After a round trip through the graphs screen, the news tile must still list both
        // articles.
        openDrawerItem(main, R.id.drawer_graphs);
        openDrawerItem(main, R.id.drawer_weather_forecast_map);
        for (JsonElement a : two) assertTrue(texts(fragment(main, NewsFragment.class).getView()).contains(get(a, "title")));

        addTiles(main, WidgetType.CITY_ONE_PERIOD);
        ViewGroup board = main.findViewById(R.id.vgv);
        // The appended one-period tile is the board's last child and must contain its own
        // temperature view.
        assertNotNull(board.getChildAt(board.getChildCount() - 1).findViewById(R.id.temperature));
    }

    /** 4. Amman's forecast without the first day's morning nor the fourth day's noon: the humidity graph and a day card. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forecastMissingPeriodsDrawsHumidityAndADayCard() throws Exception {
        MainActivity main = startApp();
        JsonArray days = days("cityforecast");
        // A separate parse of the same document, so removing periods here leaves days intact for
        // the expected values.
        JsonObject forecast = doc("cityforecast", "228").getAsJsonObject().getAsJsonArray("forecasts").get(0).getAsJsonObject();
        JsonArray partial = forecast.getAsJsonArray("data");
        // Removes day 0's 06 period here and, below, day 3's 12 period.
        partial.get(0).getAsJsonObject().getAsJsonArray("cds").remove(0); // the periods come as 06, 12, 18, 00
        partial.get(3).getAsJsonObject().getAsJsonArray("cds").remove(1);
        // The trimmed JSON goes through Gson into the Forecast model, then through the repository
        // taken from ServiceLocator, which yields the WeatherData given to the card.
        WeatherData amman = ((ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName()))
                .parseCityForecast(new Gson().fromJson(forecast, com.apps.managers.Forecast.class));

        openDrawerItem(main, R.id.drawer_graphs);
        String[] noon = new String[7];
        // Day 3's noon label is expected as "0", and every other day's as the served noon
        // humidity.
        for (int i = 0; i < 7; i++) noon[i] = i == 3 ? "0" : cd(days, i, "12", "hm");
        assertArrayEquals(noon, (String[]) field(fragment(main, HumidityFragment.class), R.id.hourlyChartV, "labels"));

        WeatherCardView card = new WeatherCardView(main);
        card.onWeatherData(amman);
        // With day 0's 06 period gone, the card's highTemp must equal day 0's noon temperature.
        assertEquals(Integer.parseInt(cd(days, 0, "12", "tp")), field(card, "highTemp"));
        card.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        canvas.save();
        // One save is made before drawing, and the count must be the same after draw, so each save
        // the card makes during drawing is matched by a restore.
        int saves = canvas.getSaveCount();
        card.draw(canvas);
        assertEquals(saves, canvas.getSaveCount());
    }
}
