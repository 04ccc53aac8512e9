/*
 * Tests how a city is chosen through the search action, the drawer city list with its location
 * button, and the selection dialog, and how home page widgets are added and updated through the
 * widget city pickers. All of these run against the local server. Results are checked in the
 * default shared preferences, where jordanweathercityidString holds the city id, and in the texts
 * shown on the home page. A Robolectric shadow replaces Geocoder, so reverse geocoding returns a
 * single address whose locality the test sets. Widget tests open a picker with addWidget or
 * through a tile's popup menu, finish it with pickCity, then call backTo before reading lastTile.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import app.citysearch.CitySearchFragment;
import app.citysearch.CityWidgetFragment;
import app.citysearch.GroupedCityFragment;
import com.apps.mainpage.TableauDeBordView;
import com.seltevex.weather.jordan.R;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Choosing the city (search, location, dialog) and adding and updating home widgets. */
@Config(shadows = CityChoiceTest.DeviceGeocoder.class)
public class CityChoiceTest extends AppTestBase {

    /** The device's geocoder: every place is in this locality. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The field is static and is shared by every geocoder instance, so a test sets it before
         * the lookup happens; it keeps its value afterwards.
         */
        public static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, and every call returns one address with
            // only its locality set.
            Address address = new Address(Locale.ROOT);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void touchScreen() {
        // Touch mode is turned on so list clicks act as taps. The key navigation test turns it off
        // again for its own run.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private String pref(String key) {
        // Returns null when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    private static String home(MainActivity main) {
        return texts(main.findViewById(R.id.content_frame));
    }

    @Test
    public void searchActionListsTheMatchingCitiesAndPickingOneMakesItTheCity() {
        MainActivity main = startApp();
        Menu menu = menu(main);
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Wadi", true);
        loop(2000);
        View screen = fragment(main, CitySearchFragment.class).getView();
        ListView list = screen.findViewById(R.id.mylist2);
        // "Wadi" is expected to match two cities. A row's label joins the name, a code and the
        // country with " - ".
        assertEquals(2, list.getCount());
        assertEquals("وادي رم - 77110 - الأردن", list.getItemAtPosition(1).toString());
        // The spinner ends INVISIBLE, not GONE, once the results arrive.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_progressbar).getVisibility());

        list.performItemClick(null, 1, 1);
        loop(2000);
        assertEquals("239", pref("jordanweathercityidString"));
        // The home text is passed as the assertion message so a failure shows what the page
        // actually contained.
        assertTrue(home(main), home(main).contains("وادي رم - توقعات سبعة أيام"));
        assertTrue(home(main).contains(main.getString(R.string.widget_city_name_update)));
    }

    @Test
    public void drawerListsEveryCityAndTheLocationButtonFindsTheNearbyCity() {
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_options_city);
        loop(500);
        View screen = fragment(main, CitySearchFragment.class).getView();
        // With no query typed, the drawer list shows all 19 cities.
        assertEquals(19, ((ListView) screen.findViewById(R.id.mylist2)).getCount());

        LocationManager device = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both the coarse location permission and an enabled network provider with a last known
        // location are needed for the button to find a place.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(32.55);
        here.setLongitude(35.86);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        DeviceGeocoder.locality = "Ramtha";
        screen.findViewById(R.id.locationbutton).performClick();
        loop(2000);
        TextView label = screen.findViewById(R.id.currentLocation);
        // The label shows the locality returned by the shadow geocoder, not a name taken from the
        // coordinates.
        assertEquals("Ramtha", label.getText().toString());

        // Tapping the label selects the city of that name, and its id is saved just as a list pick
        // would save it.
        label.performClick();
        loop(2000);
        assertEquals("229", pref("jordanweathercityidString"));
        assertTrue(home(main), home(main).contains("Ramtha - توقعات سبعة أيام"));
    }

    @Test
    public void cityDialogListsTheServerAnswerAndPickingOneMakesItTheCity() {
        MainActivity main = startApp();
        Activity screen = launch(new Intent(main, SelectCityActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.citynameedittext)).setText("Salt");
        dialog.findViewById(R.id.searchbutton).performClick();
        loop(2000);
        ListView list = dialog.findViewById(R.id.mylist2);
        assertEquals(1, list.getCount());
        // A result without a country shows "null" in that part of the label, as in "Salt - 19110 -
        // null".
        assertEquals("Salt - 19110 - null", list.getItemAtPosition(0).toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.search_progressbar).getVisibility());

        list.performItemClick(null, 0, 0);
        // Picking a city finishes the selection activity and saves both the id and the displayed
        // name.
        assertTrue(screen.isFinishing());
        assertEquals("234", pref("jordanweathercityidString"));
        assertEquals("Salt", pref("jordanweatherdisplayedfavoriscity"));
    }

    @Test
    public void movingTheListSelectionWithKeysPicksNoCity() {
        // Touch mode is switched off before start so the D-pad key moves the list selection rather
        // than being ignored.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity main = startApp();
        String city = pref("jordanweathercityidString");
        openDrawerItem(main, R.id.drawer_options_city);
        loop(500);
        ListView list = fragment(main, CitySearchFragment.class).getView().findViewById(R.id.mylist2);
        list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        loop(500);
        assertEquals(city, pref("jordanweathercityidString"));
        // Moving the selection does not count as a pick: the id stays the same and the search
        // fragment remains on screen.
        assertTrue(content(main) instanceof CitySearchFragment);
    }

    /** Both location buttons come back after asking for the permission, so the user can tap again. */
    @Test
    public void locationButtonsComeBackWhenThePermissionIsAsked() {
        MainActivity main = startApp();
        // Only the provider is enabled and no location permission is granted, so the tap follows
        // the permission request path.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openDrawerItem(main, R.id.drawer_options_city);
        View search = fragment(main, CitySearchFragment.class).getView();
        search.findViewById(R.id.locationbutton).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.locationbutton).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.location_progressbar).getVisibility());

        Activity adding = addWidget(main, R.id.one_day_widget);
        shadowOf((LocationManager) adding.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        View picker = fragment((FragmentActivity) adding, CityWidgetFragment.class).getView();
        picker.findViewById(R.id.locationbutton).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.locationbutton).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.location_progressbar).getVisibility());
    }

    /** A search that finds nothing empties the list, and a failed list request stops the spinner too. */
    @Test
    public void searchesThatFindNothingOrFailStopTheSpinner() {
        MainActivity main = startApp();
        View picker = fragment((FragmentActivity) addWidget(main, R.id.one_day_widget), CityWidgetFragment.class).getView();
        ListView list = picker.findViewById(R.id.mylist2);
        ((EditText) picker.findViewById(R.id.citynameedittext)).setText("Zarqa");
        picker.findViewById(R.id.searchbutton).performClick();
        loop(2000);
        // A first search that finds results shows that the later empty list comes from the query
        // that matches nothing.
        assertTrue(list.getCount() > 0);
        ((EditText) picker.findViewById(R.id.citynameedittext)).setText("Nowhere");
        picker.findViewById(R.id.searchbutton).performClick();
        loop(2000);
        assertEquals(0, list.getCount());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.search_progressbar).getVisibility());

        // The local server's data folder is pointed at a path that does not exist, so later list
        // requests fail.
        System.setProperty("localserver.data", "no-such-folder");
        openDrawerItem(main, R.id.drawer_options_city);
        loop(1000);
        View search = fragment(main, CitySearchFragment.class).getView();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_progressbar).getVisibility());
        Activity adding = addWidget(main, R.id.additional_map_widget);
        View maps = fragment((FragmentActivity) adding, GroupedCityFragment.class).getView();
        // Both the drawer city list and the grouped map list must stop their spinners after the
        // failed request.
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.search_progressbar).getVisibility());
    }

    /** Resumes the main screen, as when the screen started over it finishes. */
    private static void backTo(Activity main) {
        // Pause and resume are called through reflection on Activity's own methods, with the
        // argument types this platform's performResume takes.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // The loop gives the resumed screen time to load before its tiles are read.
        loop(3000);
    }

    /** Picks the first city the widget city picker finds. */
    private static void pickCity(Activity screen, String name) {
        View picker = fragment((FragmentActivity) screen, CityWidgetFragment.class).getView();
        ((EditText) picker.findViewById(R.id.citynameedittext)).setText(name);
        picker.findViewById(R.id.searchbutton).performClick();
        loop(2000);
        ((ListView) picker.findViewById(R.id.mylist2)).performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
    }

    private static View lastTile(MainActivity main) {
        TableauDeBordView tiles = main.findViewById(R.id.vgv);
        // Tiles are read from the end, so this returns the most recently added tile, or the stored
        // widget when only one exists.
        return tiles.getChildAt(tiles.getChildCount() - 1);
    }

    private Activity addWidget(MainActivity main, int kind) {
        // The add widget action is triggered through the options menu; the activity it starts is
        // then taken with follow.
        menu(main).performIdentifierAction(R.id.addwidgetmenu, 0);
        Activity adding = follow(main);
        adding.findViewById(kind).performClick();
        loop(2000);
        return adding;
    }

    @Test
    public void addedCityAndMapWidgetsShowOnTheHomePage() {
        MainActivity main = startApp();
        pickCity(addWidget(main, R.id.one_day_widget), "Zarqa");
        backTo(main);
        // The city tile's text starts with the picked city's name, then " - " and a line break.
        assertTrue(texts(lastTile(main)), texts(lastTile(main)).startsWith("الزرقاء - \n"));

        Activity adding = addWidget(main, R.id.additional_map_widget);
        ExpandableListView maps = fragment((FragmentActivity) adding, GroupedCityFragment.class).getView().findViewById(R.id.mylist2);
        maps.expandGroup(0);
        // After group 0 is expanded, flat position 1 is that group's first child, because position
        // 0 is the group header.
        maps.performItemClick(null, 1, 0);
        assertTrue(adding.isFinishing());
        backTo(main);
        assertTrue(texts(lastTile(main)), texts(lastTile(main)).contains("غبار في البادية الشرقية"));
    }

    @Test
    public void updatedWidgetShowsTheNewCity() {
        // One stored widget is seeded as JSON under widget1, with widgetnumber set to 1, so the
        // home page starts with this tile last.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("widgetnumber", 1)
                .putString("widget1", "{\"type\":\"cityimage\",\"widgetId\":1,\"cityName\":\"الزرقاء\",\"cityId\":\"230\"}").commit();
        MainActivity main = startApp();
        lastTile(main).findViewById(R.id.editbutton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The update item is sent straight to the popup's click listener rather than by tapping
        // the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.update));
        Activity updating = follow(main);
        loop(2000);
        pickCity(updating, "Madaba");
        backTo(main);
        // Updating replaces the tile's city, so its first line changes to the new name.
        assertTrue(texts(lastTile(main)), texts(lastTile(main)).startsWith("مادبا - توقعات سبعة أيام\n"));
    }
}
