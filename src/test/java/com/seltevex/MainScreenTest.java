/*
 * Drives MainActivity under Robolectric through its drawer, options menu, back key, splash launch
 * actions, dashboard tiles, text-size dialog and message overlays, checking which fragment ends up
 * as content and which menu items are visible. The helpers at the end encode menu visibility as a
 * four-character string, open the text-size dialog, and let the drawer finish its slide before
 * reading its state. DebugSwitch is a shadow that records the WebView debugging flag so one test
 * can read it.
 */
package com.seltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import app.citysearch.CitySearchFragment;
import com.apps.articles.*;
import com.apps.mainpage.*;
import com.google.android.material.navigation.NavigationView;
import com.seltevex.weather.jordan.R;
import java.time.Duration;
import org.junit.*;
import org.robolectric.shadows.*;

public class MainScreenTest extends AppTestBase {

    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = startApp();
        // In shown's order, "1001" means search and add widget are visible while interactive map
        // and text size are hidden.
        assertEquals("1001", shown(menu(main)));
        // One entry per drawer item in menu order. A String stands for a news category, whose
        // screen is ArticlesFragment and whose text must contain that string.
        Object[] screens = {HomeFragment.class, ForecastDetailFragment.class, InteractiveMapFragment.class, app.graphs.GraphsFragment.class,
            app.map.alert.AlertFragment.class, app.article.ArticleFragment.class, "البادية", "موجة حارة", "إعصار",
            CitySearchFragment.class, app.settings.SettingsFragment.class, PrivacyFragment.class};
        Menu entries = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < screens.length; i++) {
            // Opened without animation each time, because the previous entry closed it.
            drawerLayout.openDrawer(Gravity.START, false);
            openDrawerItem(main, entries.getItem(i).getItemId());
            boolean news = screens[i] instanceof String;
            assertEquals(news ? ArticlesFragment.class : screens[i], content(main).getClass());
            assertTrue(!news || texts(content(main).getView()).contains((String) screens[i]));
            // Text size is offered only on the second and fifth entries.
            assertEquals(i == 1 || i == 4, menu(main).findItem(R.id.change_text_size).isVisible());
            assertFalse(drawerOpen(drawerLayout));
        }
    }

    @Test
    public void menuItemsShowByTheirConditionsAndOpenTheirScreensAndBackGoesHomeThenWarnsAndLeaves() throws Exception {
        serveConfig("im", "1");
        MainActivity main = startApp();
        Menu menu = menu(main);
        // With im set to 1, the interactive map item shows as well.
        assertEquals("1101", shown(menu));
        openDrawerItem(main, R.id.drawer_weather_forecast_text);
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        // Back with the drawer open only closes the drawer, and the text forecast screen keeps its
        // menu of 1110.
        main.onBackPressed();
        assertFalse(drawerOpen(drawerLayout));
        assertEquals("1110", shown(menu));
        main.onBackPressed();
        loop(500);
        assertEquals(HomeFragment.class, content(main).getClass());
        assertEquals("1101", shown(menu));

        menu.performIdentifierAction(R.id.addwidgetmenu, 0);
        assertEquals(AddWidgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.intermapsmenu, 0);
        loop(500);
        assertEquals(InteractiveMapFragment.class, content(main).getClass());
        // The search must be expanded before its SearchView takes a submitted query, and the query
        // lands in the city search field.
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("irbid", true);
        loop(500);
        assertEquals("irbid", ((EditText) content(main).getView().findViewById(R.id.citynameedittext)).getText().toString());
        main.onBackPressed();
        loop(500);
        // The first back leaves the search without a toast. The next shows return_string and keeps
        // the activity, and only a third back finishes it.
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.return_string), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchActionsOpenTheirScreens() {
        startApp();
        String[] actions = {"OPEN_ALERT_FRAGMENT_ACTION", "OPEN_DETAILED_FORECAST_FRAGMENT_ACTION", "OPEN_LOCAL_NEWS_FRAGMENT_ACTION"};
        Class<?>[] screens = {app.map.alert.AlertFragment.class, ForecastDetailFragment.class, ArticlesFragment.class};
        for (int i = 0; i < actions.length; i++) {
            Activity splash = launch(new Intent(app(), SplashActivity.class).setAction(actions[i]));
            // peek leaves the started intent queued, so follow can still launch that MainActivity.
            waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30);
            MainActivity main = (MainActivity) follow(splash);
            loop(500);
            assertEquals(screens[i], content(main).getClass());
        }
    }

    @Test
    public void homeTilesShowInOrderTitledWithCityAndPeriodAndTheirMenuUpdatesOrDeletes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // One stored tile before start: widgetnumber 1, and widget1 as JSON for a radar tile named
        // R, which the board shows after its default tiles.
        prefs.edit().putInt("widgetnumber", 1).putString("widget1", "{\"type\":\"radarimage\",\"widgetId\":1,\"displayedName\":\"R\"}").commit();
        MainActivity main = startApp();
        ViewGroup board = main.findViewById(R.id.vgv);
        // Each entry is the type, then 2 for a tile wider than half the board or else 1, then 1 if
        // its left edge is past the middle or else 0. So alert10 is a half-width tile on the left
        // and cityoneday11 one on the right.
        String[] tiles = {"mapadditional20", "cityimage20", "hourlycity20", "alert10", "cityoneday11", "news20", "ephemeris10",
            "cityoneperiod11", "radarimage10"};
        assertEquals(tiles.length, board.getChildCount());
        for (int i = 0; i < tiles.length; i++) {
            WidgetTileView tile = (WidgetTileView) board.getChildAt(i);
            int half = board.getWidth() / 2;
            assertEquals(tiles[i], tile.getTile().getType() + (tile.getWidth() > half ? 2 : 1) + (tile.getLeft() > half ? 1 : 0));
            // Tiles 0 and 3 and the stored tile 8 have their own names, and all the others share
            // the same city name with a leading space, each followed by " - ".
            String name = i == 0 ? "الأردن" : i == 3 ? main.getString(R.string.alert_widget_title) : i == 8 ? "R" : " عمان";
            assertTrue(((TextView) tile.findViewById(R.id.cityname)).getText().toString().startsWith(name + " - "));
            assertEquals(main.getColor(R.color.period_morning),
                    ((ColorDrawable) tile.findViewById(R.id.widgettitlelayout).getBackground()).getColor());
        }

        // The week tile offers no delete. Update starts UpdateWidgetActivity with type cityimage,
        // id 0 and default true, joined into one string for a single assertion.
        board.getChildAt(1).findViewById(R.id.editbutton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.delete).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.update));
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateWidgetActivity.class.getName() + "cityimage0true", update.getComponent().getClassName()
                + update.getStringExtra("KEY_WIDGET_TYPE") + update.getIntExtra("KEY_WIDGET_ID", -1)
                + update.getBooleanExtra("KEY_WIDGET_IS_DEFAULT", false));

        board.getChildAt(8).findViewById(R.id.editbutton).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // Deleting the stored radar tile removes widget1 and shows widget_deleted in an
        // InformationFragment, which is gone after 4 s of looper time.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        loop(200);
        assertFalse(prefs.contains("widget1"));
        assertTrue(texts(fragment(main, InformationFragment.class).getView()).contains(main.getString(R.string.widget_deleted)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(fragment(main, InformationFragment.class));
    }

    @Test
    public void textSizeSeekBarSetsTheSizeOfForecastTextAndArticles() {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_weather_forecast_text);
        SeekBar seek = textSizeDialog(main);
        seek.setProgress(4);
        // Progress 4 is stored as 10, while progress 30 gives a text size of 30.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(main).getInt("moobilesoftarticlefontsize", 0));
        seek.setProgress(30);
        assertEquals(30f, ((TextView) main.findViewById(R.id.day1day)).getTextSize(), 0.01f);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reopening the dialog must show the size chosen before, within 2.
        assertEquals(30, textSizeDialog(main).getProgress(), 2);

        openDrawerItem(main, R.id.drawer_news_local);
        ListView list = main.findViewById(R.id.articlesList);
        // Clicking the first local article opens a screen whose text uses the same size.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(30f, ((TextView) follow(main).findViewById(R.id.text)).getTextSize(), 0.01f);
    }

    @Test
    public void overlayMessagesLeaveWhenHiddenOrFollowedAndRecreationKeepsTheAppRunning() {
        MainActivity main = startApp();
        main.showMessage("a", "1", app.map.model.MessageType.INFORMATION);
        main.hideInformation();
        main.showMessage("b", "2", app.map.model.MessageType.INFORMATION);
        main.showMessage("c", "3", app.map.model.MessageType.ERROR);
        // After 5 s no InformationFragment is left, so both later messages, the information and
        // the error, leave on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(fragment(main, InformationFragment.class));

        // A second activity built from the same intent. Its message is still showing when it is
        // recreated, and the new instance must show HomeFragment.
        org.robolectric.android.controller.ActivityController<MainActivity> again =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        again.get().showMessage("d", "4", app.map.model.MessageType.INFORMATION);
        loop(200);
        again.recreate();
        loop(500);
        assertEquals(HomeFragment.class, content(again.get()).getClass());
    }

    /** Records what the map screen asks of WebView debugging, which Robolectric's WebView ignores. */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        /**
         * Null until the map screen calls the method, and the test expects FALSE, not just
         * anything but true.
         */
        static Boolean enabled;

        @org.robolectric.annotation.Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            // Records the flag in place of the real method.
            enabled = on;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DebugSwitch.class)
    public void mapScreenLeavesWebDebuggingOffInAReleaseInstall() {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_weather_interactive_map);
        assertEquals(InteractiveMapFragment.class, content(main).getClass());
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
    }

    private static SeekBar textSizeDialog(MainActivity main) {
        menu(main).performIdentifierAction(R.id.change_text_size, 0);
        // Looks up seekBar1 in whichever dialog was shown last.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
    }

    /** Which of search, interactive map, text size and add widget the menu shows, as 1s and 0s. */
    private static String shown(Menu menu) {
        String shown = "";
        // This order fixes what each character in the result stands for.
        for (int id : new int[] {R.id.action_search, R.id.intermapsmenu, R.id.change_text_size, R.id.addwidgetmenu}) {
            shown += menu.findItem(id).isVisible() ? "1" : "0";
        }
        return shown;
    }

    /** Whether the drawer is open once its slide has had time to end. */
    private static boolean drawerOpen(DrawerLayout drawerLayout) {
        // Advances the looper 1 s, then computeScroll lets the drawer's scroller reach its end
        // before loop(100) and the state check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        loop(100);
        return drawerLayout.isDrawerOpen(Gravity.START);
    }
}
