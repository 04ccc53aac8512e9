/*
 * Lets the user pick a location from a map or a list and stores it as a "lat;lng" city id. The
 * marker follows the camera. When the camera stops, CameraIdleListener and ReverseGeocodeTask fill
 * cities and call execute to refresh the list. Tapping a list row, the marker or its info window
 * writes the choice to AppSettings and shared preferences, then leaves the screen through the host
 * activity. The fragment passes its lifecycle calls on to the MapView.
 */
package app.citysearch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.cities.CityRegions;
import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.Place;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.weather.jordan.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SelectCityFragment extends androidx.fragment.app.Fragment implements Callback,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, OnMapReadyCallback {
  /**
   * Set by ReverseGeocodeTask and used as the marker title; it stays "" until a lookup names the
   * point.
   */
  String locationName = "";
  public static SelectCityFragment newInstance(String text) {
    Bundle args = new Bundle();
    args.putString("search", text);
    SelectCityFragment f = new SelectCityFragment();
    f.setArguments(args);
    return f;
  }

  View rootView;

  private GoogleMap googleMap;

  private MapView mapView;

  ProgressBar progressBar;

  AppSettings weatherPrefs;

  /**
   * These defaults hold until a reverse geocode overwrites them from the first address;
   * saveLocation stores whatever value is current.
   */
  String countryCode = "J0";

  String regionCode = "Amman";

  /**
   * Null until onMapReady; onResume requests the map only while it is null, so the map is
   * configured once.
   */
  public GoogleMap mapHandle;

  /**
   * MapView needs the fragment's lifecycle calls passed on; the first resume also calls
   * getMapAsync, which later leads to onMapReady.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (mapView != null) {
      mapView.onResume();
      if (mapHandle == null)
        mapView.getMapAsync(this);
    }
  }

  @Override
  public void onPause() {
    if (mapView != null)
      mapView.onPause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (mapView != null)
      mapView.onDestroy();
    super.onDestroy();
  }

  /**
   * position indexes cities directly, which matches the rows because execute builds the adapter
   * from cities in the same order.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (weatherPrefs != null && cities.size() > 0) {
      Place pCity = cities.get(position);
      SharedPreferences sharedPreferences = PreferenceManager
          .getDefaultSharedPreferences(MeteoMaroc.getContext());
      sharedPreferences.getString("jordanweathercityname", "Amman");
      ((CityRegions) ServiceLocator.get(CityRegions.class.getName())).store(pCity.getName(),
          pCity.getSummary());
      // A place found on the map is kept as its point, "lat;lng", as saveLocation keeps it.
      DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
      // Locale.US fixes "." as the decimal point, and "###.##" keeps at most two fraction digits
      // with no grouping, e.g. 31.9539 and 35.9106 give "31.95;35.91", while 35.7 gives "35.7".
      decimalFormat.applyPattern("###.##");
      String saveLatlng = decimalFormat.format(pCity.getLowLimit()) + ";" + decimalFormat.format(pCity.getHighLimit());
      weatherPrefs.setCityId(saveLatlng);
      weatherPrefs.setCityName(pCity.getName());

      SharedPreferences.Editor prefEditor = sharedPreferences.edit();

      prefEditor.putString("jordanweatherdisplayedfavoriscity", pCity.getName());
      prefEditor.putString("jordanweathercityidString", saveLatlng);
      prefEditor.commit();
      // When the host is an activity other than the main one, it is finished; otherwise the main
      // activity switches back to its home fragment.
      if (getActivity() != weatherPrefs.getMainActivity())
        getActivity().finish();
      else
        weatherPrefs.getMainActivity().showHomeFragment();
    }
  }

  /**
   * Unlike onItemClick, this stores the place's status as the city id and under
   * "jordanweathercityname", and always casts the host to MainActivity.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (weatherPrefs != null && cities.size() > 0) {
      Place pCity = cities.get(position);
      SharedPreferences sharedPreferences = PreferenceManager
          .getDefaultSharedPreferences(MeteoMaroc.getContext());
      sharedPreferences.getString("jordanweathercityname", "Amman");
      sharedPreferences.getString("jordanweatherdisplayedfavoriscity", " \u0639\u0645\u0627\u0646");
      ((CityRegions) ServiceLocator.get(CityRegions.class.getName())).store(pCity.getName(),
          pCity.getSummary());
      weatherPrefs.setCityId(pCity.getStatus());
      weatherPrefs.setCityName(pCity.getName());

      SharedPreferences.Editor prefEditor = sharedPreferences.edit();

      prefEditor.putString("jordanweatherdisplayedfavoriscity", pCity.getName());
      prefEditor.putString("jordanweathercityname", pCity.getStatus());
      prefEditor.commit();
      ((MainActivity) getActivity()).showHomeFragment();
    }

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  ListView cityList;
  ArrayList<Place> cities = new ArrayList<Place>();
  int selectedIndex = -1;

  /**
   * Rebuilds the adapter from a snapshot array of cities on every call, so each row shows its
   * Place's toString; nothing is shown before onCreateView sets rootView and cityList.
   */
  @Override
  public void execute() {
    if (rootView != null) {
      ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(rootView.getContext(),
          android.R.layout.simple_list_item_1, cities.toArray());
      if (cityList != null) {
        cityList.setAdapter(adapter);
      }
    }
    if (!locationName.equals("") && selectedIndex != -1) {
      progressBar.setVisibility(View.GONE);
    }

  }



  /**
   * mapView.onCreate must receive the saved state before any other MapView call; the map itself is
   * requested later, in onResume. weatherPrefs is set here, which is why the item handlers check
   * it for null.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.selectcitylayoutnewgmaps, container, false);
    mapView = (MapView) rootView.findViewById(R.id.mapview);
    mapView.onCreate(savedInstanceState);
    cityList = (ListView) rootView.findViewById(R.id.mylist2);
    cityList.setOnItemClickListener(this);
    weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
    return rootView;
  }

  @Override
  public void onMapReady(final GoogleMap mapHandle) {

    this.mapHandle = mapHandle;

    this.mapHandle.setMapType(1); // normal map type
    UiSettings uiSettings = this.mapHandle.getUiSettings();
    uiSettings.setAllGesturesEnabled(true);
    uiSettings.setZoomControlsEnabled(false);
    uiSettings.setCompassEnabled(false);
    uiSettings.setMapToolbarEnabled(false);
    uiSettings.setMyLocationButtonEnabled(false);

    googleMap = mapHandle;

    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      @Override
      public void onInfoWindowClick(Marker marker) {
        saveLocation(marker);
      }
    });

    // Returning false keeps the map's default marker behavior, so the info window still opens
    // after the location is saved.
    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        saveLocation(marker);
        return false;
      }
    });

    // getMapBounds must hold four numbers separated by ";": the south-west latitude and longitude,
    // then the north-east latitude and longitude. LatLngBounds rejects a south latitude above the
    // north one.
    String localAreas[] = weatherPrefs.getMapBounds().split(";");
    // A city id without ";" is not a point, so a default point and name replace it before the
    // split below, which needs two numbers.
    if (!weatherPrefs.getCityId().contains(";")) {
      weatherPrefs.setCityId("31.18;35.71");
      weatherPrefs.setCityName(" \u0639\u0645\u0627\u0646");
    }
    String cityId[] = weatherPrefs.getCityId().split(";");
    LatLng initialLocation = new LatLng(Double.parseDouble(cityId[0]), Double.parseDouble(cityId[1]));

    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(initialLocation);
    markerOptions.title(weatherPrefs.getCityName());
    markerOptions.snippet(getResources().getString(R.string.select_location_from_map));
    final Marker marker = this.googleMap.addMarker(markerOptions);

    // Starts at zoom level 9, centered on the stored point.
    this.mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 9));

    LatLngBounds latlngbounds = new LatLngBounds(
        new LatLng(Double.parseDouble(localAreas[0]), Double.parseDouble(localAreas[1])), new LatLng(
            Double.parseDouble(localAreas[2]), Double.parseDouble(localAreas[3])));
    // Limits where the camera target can go, so the marker, which follows the target, stays inside
    // these bounds.
    this.googleMap.setLatLngBoundsForCameraTarget(latlngbounds);

    // keep the marker on the camera target while the map moves
    mapHandle.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

      @Override
      public void onCameraMove() {
        LatLng latlng = mapHandle.getCameraPosition().target;
        marker.setPosition(latlng);
      }
    });

    // The idle listener gets the same marker, so lookups retitle it and saveLocation reads its
    // final position and title.
    mapHandle.setOnCameraIdleListener(new CameraIdleListener(this, mapHandle, marker));
  }

  /**
   * Saves the marker's point in the same "lat;lng" form as onItemClick, plus the country and
   * region codes from the latest lookup, and commits before leaving. instanceof is false for null,
   * so only an UpdateWidgetActivity host goes back; any other host is treated as MainActivity.
   */
  private void saveLocation(Marker marker) {
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(MeteoMaroc.getContext());
    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    decimalFormat.applyPattern("###.##");
    LatLng latLng = marker.getPosition();
    String saveLatlng = decimalFormat.format(latLng.latitude) + ";" + decimalFormat.format(latLng.longitude) ;
    weatherPrefs.setCityId(saveLatlng);
    weatherPrefs.setCityName(marker.getTitle());
    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
    prefEditor.putString("jordanweatherdisplayedfavoriscity", marker.getTitle());
    prefEditor.putString("jordanweathercityidString", saveLatlng);
    prefEditor.putString("jordanarabiccountrycode", countryCode);
    prefEditor.putString("jordanregioncode", regionCode);
    prefEditor.commit();
    Activity cityChoiceActivity = getActivity();
    if (cityChoiceActivity != null & cityChoiceActivity instanceof UpdateWidgetActivity)
      cityChoiceActivity.onBackPressed();
    else
      ((MainActivity) getActivity()).showHomeFragment();
  }
}
