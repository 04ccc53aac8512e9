/*
 * Runs each time the map camera stops. It replaces the fragment's city list with a single entry
 * for the raw coordinates and shows that entry at once, then starts a ReverseGeocodeTask that adds
 * named places later.
 */
package app.citysearch;

import android.location.Geocoder;

import app.map.model.Place;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

// Moves the marker to the camera target and looks up place names for that point.
class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
  final GoogleMap map;
  final Marker marker;
  final SelectCityFragment fragment;

  CameraIdleListener(final SelectCityFragment fragment, final GoogleMap map,
      final Marker marker) {
    this.fragment = fragment;
    this.map = map;
    this.marker = marker;
  }

  @Override
  public void onCameraIdle() {
    LatLng latlng = map.getCameraPosition().target;
    marker.setPosition(latlng);
    Locale ma = new Locale("ar");
    new Geocoder(fragment.weatherPrefs.getMainActivity(), ma);
    // The list is replaced before the task starts; the task appends its places to whatever list
    // the fragment holds when it finishes.
    fragment.cities = new ArrayList<Place>();
    new ReverseGeocodeTask(this).execute(latlng);
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setMaximumFractionDigits(2);
    Place tmPlace;
    tmPlace = new Place();
    tmPlace.setSummary("");
    // The name is the point with at most two fraction digits in the default locale, e.g. 31.9539
    // and 35.9106 give "31.95;35.91". The low and high limits hold latitude and longitude, which
    // onItemClick reads back.
    tmPlace.setName(decimalFormat.format(latlng.latitude) + ";" + decimalFormat.format(latlng.longitude));

    tmPlace.setStatus("-1");
    tmPlace.setLowLimit(latlng.latitude);
    tmPlace.setHighLimit(latlng.longitude);
    fragment.cities.add(tmPlace);
    fragment.execute();
  }

}
