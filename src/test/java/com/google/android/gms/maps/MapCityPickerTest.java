/*
 * Robolectric tests of the city picker's map and list. The served config field gmaps is set to 1,
 * and each test opens the city drawer item. It then moves the map camera so that the shadowed
 * geocoder reports a new locality, and picks that place by tapping the marker or a list row. Each
 * test checks the point saved under jordanweathercityidString and that the content frame then
 * shows the picked city's forecast heading.
 */
package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import app.citysearch.SelectCityFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltevex.AppTestBase;
import com.seltevex.CityChoiceTest.DeviceGeocoder;
import com.seltevex.MainActivity;
import com.seltevex.weather.jordan.R;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** In the maps stand-in's package, which keeps its markers and listeners package-private. */
@Config(shadows = DeviceGeocoder.class)
public class MapCityPickerTest extends AppTestBase {

    @Test
    public void darkModeMarkerStartsAtTheCityFollowsTheCameraAndSavesThePlaceWhenTapped() throws Exception {
        serveConfig("gmaps", "1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Seeds a saved point, so the marker's first position can be checked against it.
        prefs.edit().putString("jordanweathercityidString", "32.56;35.85").commit();
        // Sets the locality that the shadowed geocoder reports; the marker title is expected to
        // match it.
        DeviceGeocoder.locality = "Irbid";
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_options_city);
        loop(500);
        GoogleMap map = fragment(main, SelectCityFragment.class).mapHandle;
        Marker marker = map.markers.get(0);
        assertEquals("32.56;35.85 Irbid", marker.getPosition().latitude + ";" + marker.getPosition().longitude + " " + marker.getTitle());

        DeviceGeocoder.locality = "Madaba";
        // The marker is expected to follow the camera target and take the new geocoder title
        // within the 2-second loop.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.7163, 35.7941), 9));
        loop(2000);
        assertEquals("31.7163;35.7941 Madaba", marker.getPosition().latitude + ";" + marker.getPosition().longitude + " " + marker.getTitle());

        map.markerClickListener.onMarkerClick(marker);
        loop(2000);
        // The saved point is rounded to two decimals: 31.7163 becomes 31.72 and 35.7941 becomes
        // 35.79.
        assertEquals("31.72;35.79", prefs.getString("jordanweathercityidString", null));
        String shown = texts(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Madaba - توقعات سبعة أيام"));
    }

    @Test
    public void darkModeListShowsThePlacesFoundAndPickingOneSavesItsPoint() throws Exception {
        serveConfig("gmaps", "1");
        DeviceGeocoder.locality = "Irbid";
        MainActivity main = startApp();
        openDrawerItem(main, R.id.drawer_options_city);
        loop(500);
        SelectCityFragment picker = fragment(main, SelectCityFragment.class);
        DeviceGeocoder.locality = "Madaba";
        picker.mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.7163, 35.7941), 9));
        loop(2000);
        ListView list = picker.getView().findViewById(R.id.mylist2);
        // Two rows are expected, with the newly found place at position 1.
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(1).toString(), list.getItemAtPosition(1).toString().startsWith("Madaba"));

        list.performItemClick(null, 1, 1);
        loop(2000);
        assertEquals("31.72;35.79", PreferenceManager.getDefaultSharedPreferences(app()).getString("jordanweathercityidString", null));
        String shown = texts(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Madaba - توقعات سبعة أيام"));
    }
}
