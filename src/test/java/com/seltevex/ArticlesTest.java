/*
 * Drives the app under Robolectric against a local HTTP server and checks the news, article,
 * video, image viewer, forecast text, technical map and alert screens. Expected values come from
 * two places: the stubs/data JSON files, read directly with every {H} replaced by the server
 * address, and the server's own endpoints, fetched with get. Most tests start the app, open a
 * drawer item, poll with waitUntil until asynchronous loading has filled a view, and then take the
 * newly started activity with follow. open bundles those steps to reach one article, and the
 * remaining helpers turn list rows, stub entries and HTML into plain strings that can be compared.
 * One test rewrites the served articles file and temporarily changes the shared like URL before it
 * opens its screen.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.*;
import android.text.*;
import android.text.style.*;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;
import app.map.model.ForecastRepository;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.apps.articles.*;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.*;
import com.seltevex.weather.jordan.R;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** News lists, articles, videos, the image viewer, the forecast text, technical maps and alerts. */
public class ArticlesTest extends AppTestBase {

    @Test
    public void newsTileAndDrawerListEachCategoryWithAnAdSecond() throws Exception {
        MainActivity main = startApp();
        // Clicking the news tile's root view opens the local list directly, which is why the first
        // comparison uses LOCAL.
        fragment(main, com.apps.mainpage.fragments.NewsFragment.class).getView().performClick();
        waitUntil(() -> main.findViewById(R.id.articlesList) != null, 10);
        // Each list is compared row by row, and expectedRows places the ad at index 1, so the ad
        // must appear as the second row.
        assertEquals(expectedRows("LOCAL"), shownRows(main));
        openDrawerItem(main, R.id.drawer_news_regional);
        assertEquals(expectedRows("ARABWORLD"), shownRows(main));
        openDrawerItem(main, R.id.drawer_news_world);
        assertEquals(expectedRows("WORLD"), shownRows(main));
    }

    @Test
    public void videoArticleAfterTheAdOpensTheVideoScreenWithItsVideoCued() throws Exception {
        // A row of -1 is the last row of the world list, and the test expects that row to open
        // article(10), the tenth entry in articles.json.
        Activity video = open(R.id.drawer_news_world, -1);
        JsonObject a = article(10);
        assertEquals(html(a, "text"), ((TextView) video.findViewById(R.id.text)).getText().toString());
        assertEquals(a.get("subcategory").getAsString(), ((TextView) video.findViewById(R.id.artcile_category)).getText());
        // The cued id is not exposed publicly, so it is read from the player fragment's private
        // cuedVideoId field by reflection.
        Field cued = YouTubePlayerFragment.class.getDeclaredField("cuedVideoId");
        cued.setAccessible(true);
        assertEquals(a.get("video").getAsString(), cued.get(video.getFragmentManager().findFragmentById(R.id.youtube_fragment)));
    }

    @Test
    public void articleShowsItsTextsImagesAndColourTakesOneLikeAndFollowsTextSize() throws Exception {
        // Row 0 of the local list is expected to be article(1), the first entry in the stub file.
        Activity article = open(R.id.drawer_news_local, 0);
        JsonObject a = article(1);
        TextView text = article.findViewById(R.id.text), text2 = article.findViewById(R.id.text2);
        assertEquals(html(a, "text"), text.getText().toString());
        assertEquals(html(a, "text2"), text2.getText().toString());
        TextView category = article.findViewById(R.id.artcile_category);
        assertEquals(a.get("subcategory").getAsString(), category.getText());
        // The category label's background must be a ColorDrawable in the period_afternoon colour;
        // the cast fails if any other drawable is set.
        assertEquals(article.getColor(R.color.period_afternoon), ((ColorDrawable) category.getBackground()).getColor());
        ImageSpan inline = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0];
        // The inline image finishes loading asynchronously; a drawable whose bounds are still zero
        // wide has not been filled yet.
        waitUntil(() -> inline.getDrawable().getBounds().width() > 0, 10);
        // This article expects five page indicators, while the article at regional row 3 expects
        // three.
        assertEquals(5, ((ViewGroup) article.findViewById(R.id.page_control)).getChildCount());

        TextView count = article.findViewById(R.id.comments_count);
        // The counter is read first, so both the on-screen check and the server check can compare
        // against likes + 1.
        int likes = Integer.parseInt(count.getText().toString());
        article.findViewById(R.id.comments_button).performClick();
        waitUntil(() -> count.getText().toString().equals(String.valueOf(likes + 1)), 10);
        // The like must also be stored on the server, not only shown, so the article's details are
        // fetched again to confirm it.
        assertEquals(likes + 1, get("/api/infos/articledetails.php?articleid=1").getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt());
        article.findViewById(R.id.comments_button).performClick();
        // A second like from the same screen is refused with the not_allowed_like toast, and the
        // count stays the same.
        assertEquals(article.getString(R.string.not_allowed_like), ShadowToast.getTextOfLatestToast());

        shadowOf(article).clickMenuItem(R.id.change_text_size);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1)).setProgress(30);
        // A seek bar progress of 30 is expected to set a 30 sp text size, converted to pixels with
        // the current display metrics and compared within 0.01.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, article.getResources().getDisplayMetrics());
        assertEquals(size, text.getTextSize(), 0.01);
    }

    @Test
    public void articleWithTwoSecondaryImagesKeepsThreePages() {
        Activity article = open(R.id.drawer_news_regional, 3);
        assertEquals(3, ((ViewGroup) article.findViewById(R.id.page_control)).getChildCount());
    }

    @Test
    public void imageViewerShowsASwipeImageWithCaptionAndOpensForATextLink() throws Exception {
        Activity article = open(R.id.drawer_news_local, 0);
        article.findViewById(R.id.articleimage1).performClick();
        Activity viewer = follow(article);
        assertEquals(article(1).get("imagetext").getAsString(), viewer.getActionBar().getTitle());
        // The viewer receives the image URL in the ARTICLE_IMAGE extra, built from the host and
        // the article's first image path.
        assertEquals(host() + "/images/a1_1.png", viewer.getIntent().getStringExtra("ARTICLE_IMAGE"));
        Drawable image = ((ImageView) viewer.findViewById(R.id.articleimage)).getDrawable();
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // On each poll the drawable is drawn onto an offscreen 320 by 480 bitmap canvas, and the
        // wait ends once the drawable reports an intrinsic width.
        waitUntil(() -> { image.draw(screen); return image.getIntrinsicWidth() > 0; }, 10);

        TextView text2 = article.findViewById(R.id.text2);
        Spanned spanned = (Spanned) text2.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        // The tap goes to the middle of the link; for example, a span from 10 to 20 gives offset
        // 15.
        int offset = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        Layout layout = text2.getLayout();
        float x = layout.getPrimaryHorizontal(offset) + text2.getTotalPaddingLeft();
        // The y coordinate is one pixel below the top of the link's line, which keeps the touch
        // inside that line. Both coordinates add the view's padding because the layout measures
        // from the text area.
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + 1 + text2.getTotalPaddingTop();
        text2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN followed by an UP at the same point forms a tap on the link.
        text2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Activity linked = follow(article);
        assertEquals(host() + "/images/a1_map.png", linked.getIntent().getStringExtra("ARTICLE_IMAGE"));
        // The viewer opened from a text link uses the link's visible text as its title.
        assertEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString(), linked.getActionBar().getTitle());
    }

    @Test
    public void videoTextKeepsItsInlineImageAndAFailedLikeCanBeSentAgain() throws Exception {
        // serveConfig runs before the data file is edited.
        serveConfig();
        java.nio.file.Path file = Paths.get(System.getProperty("localserver.data"), "articles.json");
        // Every paragraph ending with that text gets an extra paragraph holding an inline image,
        // with {H} written the same way as in the stub data.
        Files.writeString(file, Files.readString(file).replace("الشتاء.</p>", "الشتاء.</p><p><img src='{H}/images/a1_m.png'/></p>"));
        Activity video = open(R.id.drawer_news_world, -1);
        TextView text = video.findViewById(R.id.text);
        waitUntil(() -> ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getLevel() == 1, 10);

        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        String likeUrl = settings.likeUrl, details = "/api/infos/articledetails.php?articleid=10";
        // Port 1 on the loopback address accepts no connection, so this like request fails.
        settings.likeUrl = "http://127.0.0.1:1/api/likes/add_like.php";
        video.findViewById(R.id.comments_button).performClick();
        loop(2000);
        // The real like URL is restored before the likes are counted, so the baseline ignores the
        // failed attempt.
        settings.likeUrl = likeUrl;
        int likes = get(details).getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt();
        video.findViewById(R.id.comments_button).performClick();
        loop(2000);
        // The second click must still be sent after the failure, which shows that a failed like
        // does not block a retry.
        assertEquals(likes + 1, get(details).getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt());
    }

    @Test
    public void forecastTextShowsFourDaysAndNightsForTheCurrentCity() throws Exception {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_weather_forecast_text);
        // day4night is the last forecast field checked, so the wait ends only once that field has
        // text.
        waitUntil(() -> text(main, "day4night").length() > 0, 15);
        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        assertEquals(settings.getCityName(), text(main, "cityname"));
        JsonArray days = get("/api/indexstore.php?api=cityforecast&cityid=" + settings.getCityId())
                .getAsJsonObject().getAsJsonArray("forecasts").get(0).getAsJsonObject().getAsJsonArray("data");
        for (int i = 0; i < 4; i++) {
            String day = "day" + (i + 1);
            // Dates are compared in UTC+3: day1 ends with today's date there, and day2 ends with
            // tomorrow's date.
            assertTrue(text(main, day + "date").endsWith(" " + LocalDate.now(ZoneOffset.ofHours(3)).plusDays(i)));
            // Slot 1 of each day's cds list supplies the day temperature, and slot 3 supplies the
            // night temperature.
            assertTrue(text(main, day + "day").contains(" " + temperature(days.get(i), 1) + "°"));
            assertTrue(text(main, day + "night").contains(" " + temperature(days.get(i), 3) + "°"));
        }
    }

    @Test
    public void forecastTextShowsTheDaysItHasWhenFewerThanFiveCome() throws Exception {
        MainActivity main = startApp();
        WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        JsonObject forecast = get("/api/indexstore.php?api=cityforecast&cityid=" + settings.getCityId())
                .getAsJsonObject().getAsJsonArray("forecasts").get(0).getAsJsonObject();
        JsonArray days = forecast.getAsJsonArray("data");
        while (days.size() > 3) days.remove(3);
        ForecastRepository repository = new ForecastRepository();
        repository.parseCityForecast(new Gson().fromJson(forecast, com.apps.managers.Forecast.class));
        // The repository built from the trimmed data is registered before the screen opens, so the
        // screen reads three days.
        ServiceLocator.registerService(ForecastRepository.class.getName(), repository);
        openDrawerItem(main, R.id.drawer_weather_forecast_text);
        assertTrue(text(main, "day3day").contains(" " + temperature(days.get(2), 1) + "°"));
        // The night of a day comes from the next day's midnight entry, as DataLayerTest shows, so
        // with no fourth day the third night stays empty.
        assertEquals("", text(main, "day3night"));
        assertEquals("", text(main, "day4day"));
    }

    @Test
    public void mainScreenRestoredAfterProcessDeathWhileANewsListShowsComesBack() throws Exception {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_news_regional);
        android.os.Bundle state = new android.os.Bundle();
        ((ActivityController<?>) field(shadowOf(main), "controller")).saveInstanceState(state);
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        loop(1000);
        // The rebuilt activity shows the home fragment, not the news list that was open before.
        assertTrue(content(again) instanceof com.apps.mainpage.HomeFragment);
    }

    @Test
    public void technicalMapsShowTheirTextsAndOpenTheImageViewer() throws Exception {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_technical_map);
        // text4 is the last of the four map texts, so waiting for it covers the others.
        waitUntil(() -> text(main, "text4").length() > 0, 15);
        JsonObject maps = data("country.json").getAsJsonArray("techmaps").get(0).getAsJsonObject();
        for (int i = 1; i <= 4; i++) assertEquals(html(maps, "text" + i), text(main, "text" + i));
        main.findViewById(R.id.image2).performClick();
        Activity viewer = follow(main);
        assertEquals(ImageActivity.class, viewer.getClass());
        // The viewer receives the first technical map's image2 URL as its image.
        assertEquals(maps.get("image2").getAsString(), viewer.getIntent().getStringExtra("ARTICLE_IMAGE"));
    }

    @Test
    public void alertScreenShowsTheCountrysAlert() throws Exception {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_alert);
        JsonObject alert = data("country.json").getAsJsonArray("alerts").get(0).getAsJsonObject();
        // Category text, validity and level text each end with a newline; the wait only needs this
        // block to appear somewhere in the content frame's texts.
        String expected = alert.get("categorytext").getAsString() + "\n" + alert.get("validity").getAsString() + "\n"
                + alert.get("leveltext").getAsString() + "\n";
        waitUntil(() -> texts(main.findViewById(R.id.content_frame)).contains(expected), 15);
    }

    /** Opens a drawer's news list, taps a row (counted from the end if negative) and waits for the article. */
    private Activity open(int drawerItem, int row) {
        MainActivity main = startApp();
        openDrawerItem(main, drawerItem);
        ListView list = main.findViewById(R.id.articlesList);
        waitUntil(() -> list.getAdapter().getCount() > 0, 15);
        // A negative row counts back from the end of the list; for example, -1 with 12 rows taps
        // position 11.
        list.performItemClick(null, row < 0 ? list.getAdapter().getCount() + row : row, 0);
        Activity article = follow(main);
        // The article's text loads asynchronously, so the method waits until it is non-empty
        // before returning.
        waitUntil(() -> ((TextView) article.findViewById(R.id.text)).length() > 0, 15);
        return article;
    }

    private static List<String> shownRows(MainActivity main) {
        ListView list = main.findViewById(R.id.articlesList);
        waitUntil(() -> list.getAdapter().getCount() > 0, 15);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new view for each row. Ad
            // rows come back as AdView and are recorded as "AD".
            Object row = list.getAdapter().getView(i, null, list);
            // Other rows use the text of their second child, which holds the title and date lines.
            rows.add(row instanceof AdView ? "AD" : texts(((ViewGroup) row).getChildAt(1)));
        }
        return rows;
    }

    private static List<String> expectedRows(String category) throws Exception {
        List<String> rows = new ArrayList<>();
        for (JsonElement e : data("articles.json").getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            // Each row is the title and the date, each followed by a newline, to match the text
            // read from a shown row.
            if (category.equals(a.get("category").getAsString())) rows.add(a.get("title").getAsString() + "\n" + a.get("date").getAsString() + "\n");
        }
        // add(1) throws if the category has no article, so every category checked here must have
        // at least one entry.
        rows.add(1, "AD");
        return rows;
    }

    private static JsonObject article(int id) throws Exception {
        // Entries are taken by position, so article(1) is the first entry in the file.
        return data("articles.json").getAsJsonArray("articles").get(id - 1).getAsJsonObject();
    }

    private static String text(Activity activity, String id) {
        // The view id is looked up by name at runtime, so a name such as "day1date" can be built
        // in a loop.
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    private static String temperature(JsonElement day, int slot) {
        return day.getAsJsonObject().getAsJsonArray("cds").get(slot).getAsJsonObject().get("tp").getAsString();
    }

    private static String html(JsonObject o, String key) {
        // The HTML is rendered and then turned back into plain text, so it compares equal to what
        // a TextView shows for the same markup.
        return Html.fromHtml(o.get(key).getAsString()).toString();
    }

    private static JsonObject data(String file) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data", file)), "UTF-8");
        // The {H} placeholders are replaced by this run's server address before parsing, matching
        // the URLs the server hands out.
        return JsonParser.parseString(json.replace("{H}", host())).getAsJsonObject();
    }

    private static JsonElement get(String path) throws Exception {
        // The stream is read as UTF-8 and closed by try-with-resources once the JSON has been
        // parsed.
        try (InputStreamReader in = new InputStreamReader(new URL(host() + path).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in);
        }
    }

    private static String host() {
        return "http://127.0.0.1:" + server.port();
    }
}
