/*
 * Lets the user choose the city the app uses, either by searching a name or from the device's
 * current location. A search goes through searchCities, which reads a city list from a Firestore
 * document or from a POST to indexUrl, turns each matching JSON entry into a Place and replaces
 * cities with them. The location path gets coordinates, reverse-geocodes them into currentCity and
 * asks loadCityId for a nearby city id. Both paths end in execute(), which redraws the list and
 * the current-location row from the shared fields cities, currentCity and cityId. Tapping a row
 * stores the chosen name and id in AppSettings and the default SharedPreferences, then returns to
 * the home screen.
 */
package app.citysearch;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.cities.CityRegions;
import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.MessageType;
import app.map.model.Place;
import app.map.model.WeatherSettings;

import app.map.location.LocationProvider;
import app.map.helper.LocationHelper;
import app.map.util.ServiceLocator;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * execute() is this fragment's Callback method and is the single point where network, Firestore
 * and location results reach the view.
 */
public class CitySearchFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Stays empty until a location has been resolved; execute() and the current-location row treat
     * an empty value as "no location yet".
     */
    String currentCity = "";
    /**
     * Starts at "-1" and is replaced by the id from the locations response in loadCityId.
     */
    String cityId = "-1";
    /**
     * Replaced as a whole by each search, and read by position in onItemClick, so row positions
     * must match the order execute() used to build the adapter.
     */
    private ArrayList<Place> cities = new ArrayList<Place>();

    private AppSettings appSettings;
    private double latitude;
    private double longitude;
    View rootView;
    ListView listView;
    /**
     * Only assigned in the location button's click handler, so requestLocation and the hiding step
     * at the end of execute() depend on that click having run first.
     */
    ProgressBar progressBar;

    /**
     * Fetches the city list from Firestore, but only when location is enabled in AppSettings;
     * otherwise it returns without touching cities or calling execute().
     */
    private void searchRemote(final String search) {
        if (appSettings.isLocationEnabled()) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The "data" field of the WEATHER_JORDAN document, in the collection named by
            // countryCitiesKey, holds the whole city list as a JSON array string.
            db.collection(WeatherSettings.countryCitiesKey).document("WEATHER_JORDAN").get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                // When the document or its data is null, neither cities nor the
                                // view is updated.
                                if (document != null && document.getData() != null) {
                                    cities = new ArrayList<Place>();
                                    String dataString = (String) document.getData().get("data");
                                    Gson gson = new Gson();
                                    for (JsonElement element : gson.fromJson(dataString, JsonArray.class)) {
                                        JsonObject jsonObject = element.getAsJsonObject();
                                        String name = jsonObject.get("name").getAsString();
                                        String displayName = jsonObject.get("name").getAsString();
                                        // A non-empty "name_AR" replaces the plain name for
                                        // matching and display.
                                        if ((jsonObject.get("name_AR") != null) && (!"".equals(jsonObject.get("name_AR").getAsString()))) {
                                            displayName = jsonObject.get("name_AR").getAsString();
                                        }
                                        // Keeps an entry when its display name or plain name
                                        // contains the search text as a case-sensitive substring;
                                        // for example, "Irb" keeps an entry named "Irbid" but not
                                        // one named "irbid".
                                        if ("" == search || ((displayName !=null && displayName.contains(search)) || (name !=null && name.contains(search)))) {
                                            Place place = new Place();
                                            // JSON fields map onto Place as "nearby" → summary,
                                            // "nearbycityid" → status (later stored as the city
                                            // id) and "postal_code" → region.
                                            place.setSummary((jsonObject.get("nearby").getAsString()));
                                            place.setStatus(jsonObject.get("nearbycityid").getAsString());
                                            String city = jsonObject.get("name").getAsString();
                                            if ((jsonObject.get("name_AR") != null) && (!"".equals(jsonObject.get("name_AR").getAsString()))) {
                                                city = jsonObject.get("name_AR").getAsString();
                                            }
                                            place.setName(city);
                                            // The country name follows the same rule as the city
                                            // name: "countryname_AR" wins when present and
                                            // non-empty.
                                            String country = jsonObject.get("countryname").getAsString();
                                            if ((jsonObject.get("countryname_AR") != null) && (!"".equals(jsonObject.get("countryname_AR").getAsString()))) {
                                                country = jsonObject.get("countryname_AR").getAsString();
                                            }
                                            place.setCountry(country);
                                            place.setRegion(jsonObject.get("postal_code").getAsString());
                                            if ("".equals(search) || city.contains(search) || (jsonObject.get("name").getAsString() != null && jsonObject.get("name").getAsString().contains(search)) || (jsonObject.get("name").getAsString() != null && jsonObject.get("name").getAsString().contains(search))) {

                                                cities.add(place);
                                            }

                                        }
                                    };
                                    // Runs once, after the whole array has been parsed, so the
                                    // list is redrawn with the full filtered set.
                                    execute();
                                    Log.d("Firestore", document.getId() + " Firestore=> " + dataString);
                                }

                        } else {
                            // On a failed read cities keeps its previous contents, so execute()
                            // redraws the earlier results.
                            Log.w("", "Error getting documents.", task.getException());
                            execute();
                        }
                    }
            });


        }
    }

    /**
     * The search text travels in the arguments under "search" and is read back in onCreateView; a
     * null search is stored as null and starts no preset search.
     */
    public static CitySearchFragment newInstance(final String search) {
        Bundle bundles = new Bundle();
        bundles.putString("search", search);
        CitySearchFragment fragment = new CitySearchFragment();
        fragment.setArguments(bundles);
        return fragment;
    }

    /**
     * Needs progressBar to have been set by the location button before it runs, since both the
     * permission branch and execute() hide it.
     */
    private void requestLocation() {
        final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        final Location location;

        new LocationHelper();

        // Asks for both permissions only when neither is granted; the answer arrives later and is
        // not awaited here, so the location button comes back for another try.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
            progressBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);
            // Permission is not granted
        } else {
            // Permission has already been granted
            location = locationManager.
                    getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The last network fix can be null, in which case LocationProvider below fetches a
            // fresh one.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                try {
                    // Asks for at most one address; an empty result leaves currentCity as it was.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if (addresses.size() > 0) {
                        for (int i = 0; i < addresses.size(); i++) {
                        }
                        String locality = addresses.get(0).getLocality();
                        if (locality != null) {
                            currentCity = locality;
                        } else {
                            // Without a locality the label is the coordinates with at most four
                            // fraction digits, in the default locale's number format; for example,
                            // 12.3456789 and 45.6 give "12.3457;45.6" in an English locale.
                            DecimalFormat format = new DecimalFormat();
                            format.setMaximumFractionDigits(4);
                            currentCity = (format.format(location.getLatitude()) + ";" + format.format(location.getLongitude()));
                        }
                    }
                } catch (IOException e) {
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(4);
                    currentCity = (format.format(location.getLatitude()) + ";" + format.format(location.getLongitude()));
                }
                // execute() redraws right away while the id request is still pending, and
                // loadCityId calls execute() again once the response arrives.
                loadCityId();
                execute();
            } else {
                // The fresh fix arrives later through onLocationFound, which repeats the geocoding
                // and id lookup of the cached branch.
                LocationProvider locationProvider = new LocationProvider();
                LocationProvider.LocationCallback locationCallback = new LocationProvider.LocationCallback() {
                    @Override
                    public void onLocationFound(Location location) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                        try {
                            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                            if (addresses.size() > 0) {
                                String locality = addresses.get(0).getLocality();
                                if (locality != null) {
                                    currentCity = locality;
                                } else {
                                    DecimalFormat format = new DecimalFormat();
                                    format.setMaximumFractionDigits(4);
                                    currentCity = (format.format(location.getLatitude()) + ";" + format.format(location.getLongitude()));
                                }
                            }
                            // Called only after currentCity is set, since loadCityId puts that
                            // value into the request URL.
                            loadCityId();
                            execute();
                        } catch (IOException e) {
                            DecimalFormat format = new DecimalFormat();
                            format.setMaximumFractionDigits(4);
                            currentCity = (format.format(location.getLatitude()) + ";" + format.format(location.getLongitude()));
                            // On geocoder failure the id is looked up from the coordinate label,
                            // as on the cached path.
                            loadCityId();
                            execute();
                        }
                    }
                };
                locationProvider.fetchLocation(getContext(), locationCallback);
            }
        }


    }

    /**
     * position indexes cities directly, so the guard on a non-empty list is what keeps an empty
     * list from throwing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (appSettings!= null && cities.size() > 0) {
            Place place = cities.get(position);

            SharedPreferences myPrefs = PreferenceManager
                    .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            ServiceLocator serviceLocator = ServiceLocator.instance;
            CityRegions cityRegions = (CityRegions) ServiceLocator.getService(CityRegions.class.getName());
            // Records the city's name with its "nearby" value in the CityRegions service before
            // the id and name go into AppSettings.
            cityRegions.store(place.getName(), place.getSummary());
            appSettings.setCityId(place.getStatus());
            appSettings.setCityName(place.getName());

            SharedPreferences.Editor prefsEditorInsertCity = myPrefs.edit();
            // "jordanweathercityidString" is also a key SettingsFragment watches; commit() writes
            // synchronously, so the values are stored before the screen changes.
            prefsEditorInsertCity.putString("jordanweatherdisplayedfavoriscity", place.getName());
            prefsEditorInsertCity.putString("jordanweathercityidString", place.getStatus());
            prefsEditorInsertCity.commit();

            // When the fragment sits in a different activity from the main one, that activity is
            // finished to return; otherwise the main activity swaps back to its home fragment.
            if (getActivity() != appSettings.getMainActivity())
            {
                getActivity().finish();
            } else {
                appSettings.getMainActivity().showHomeFragment();
            }

            appSettings.getMainActivity().showMessage(getString(R.string.widget_management),
                    getString(R.string.widget_city_name_update),
                    MessageType.INFORMATION);

        }
    }

    /**
     * Applies the selected place the same way as onItemClick, but always returns through the host
     * activity's showHomeFragment.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final String currentCityId;
        final String currentCityName;

        if (appSettings!= null && cities.size() > 0) {
            Place place = cities.get(position);
            SharedPreferences myPrefs = PreferenceManager
                    .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            currentCityId = myPrefs.getString("jordanweathercityname", "228");
            currentCityName = myPrefs.getString("jordanweatherdisplayedfavoriscity", " عمان");
            ServiceLocator serviceLocator = ServiceLocator.instance;
            CityRegions cityRegions = (CityRegions) ServiceLocator.getService(CityRegions.class.getName());
            cityRegions.store(place.getName(), place.getSummary());
            appSettings.setCityId(place.getStatus());
            appSettings.setCityName(place.getName());
            SharedPreferences.Editor prefsEditorInsertCity = myPrefs.edit();
            prefsEditorInsertCity.putString("jordanweatherdisplayedfavoriscity", place.getName());
            prefsEditorInsertCity.putString("jordanweathercityidString", place.getStatus());
            prefsEditorInsertCity.commit();

            // Requires the host to be a MainActivity; any other host throws ClassCastException on
            // this cast.
            MainActivity act = (MainActivity) getActivity();
            act.showHomeFragment();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Looks up the id of the city near the resolved location and stores it in cityId.
     */
    public void loadCityId() {
        String url = "";
        try {
            // The URL is locationsUrl followed by the URL-encoded city label and the coordinates
            // as Java doubles; for example, "Al Karak" at 31.18, 35.7 gives
            // "Al+Karak&lat=31.18&long=35.7". If encoding throws, url stays "".
            url = WeatherSettings.locationsUrl + URLEncoder.encode(currentCity, "UTF-8") + "&lat=" + latitude+"&long=" + longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Ion.with(MeteoMaroc.getAppContext()).load(url).asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {

                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // On error the location button comes back in place of the progress bar,
                        // so the user can try again.
                        if (e != null) {
                            // On error it returns before execute(), so cityId and the
                            // current-location row are left unchanged.
                            progressBar.setVisibility(View.GONE);
                            rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);
                            return;
                        }
                        else
                        {
                            if (result != null) {
                                // Every element overwrites cityId, so the last element's
                                // "nearbycityid" wins; an empty or null array leaves cityId as it
                                // was.
                                for (int i = 0; i < result.size(); i++) {
                                    JsonObject jsonObject = result.get(i).getAsJsonObject();
                                    cityId = jsonObject.get("nearbycityid").getAsString();

                                }
                            }
                        }
                        execute();
                    }

                });
    }

    /**
     * Expects appSettings to be set, which onCreateView does, and a non-null servers list to have
     * at least one entry.
     */
    public void searchCities(final String search)
    {
        // "fst" selects the Firestore data source
        if (appSettings.getServers() != null && ("fst".equals(appSettings.getServers().get(0))))
        {
            searchRemote(search);
        }
        else {
            // Adds id and api to the map returned by getHeaders, a new map on each call.
            Map mp = appSettings.getHeaders();

            try {
                mp.put("id", Arrays.asList(URLEncoder.encode("WEATHER_JORDAN", "UTF-8")));
                mp.put("api", Arrays.asList(URLEncoder.encode(WeatherSettings.countryCitiesKey, "UTF-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The city list is requested by POST to indexUrl with the header map as body
            // parameters and a 12-second timeout.
            Ion.with(MeteoMaroc.getAppContext()).load("POST", ((WeatherSettings) appSettings).indexUrl)
                    .setTimeout(12000).setBodyParameters(mp).asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {

                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            if (e != null) {
                                // On a request error, cities keeps its previous contents and only
                                // the view is redrawn.
                                execute();
                                return;
                            }
                            else
                            {

                            // A successful reply always replaces cities, so a null result leaves
                            // an empty list.
                            cities = new ArrayList<Place>();
                            if (result != null) {
                                for (int i = 0; i < result.size(); i++) {
                                    JsonObject jsonObject = result.get(i).getAsJsonObject();
                                    Place place = new Place();
                                    place.setSummary((jsonObject.get("nearby").getAsString()));
                                    place.setStatus(jsonObject.get("nearbycityid").getAsString());
                                    String city = jsonObject.get("name").getAsString();
                                    if ((jsonObject.get("name_AR") != null) && (!"".equals(jsonObject.get("name_AR").getAsString()))) {
                                        city = jsonObject.get("name_AR").getAsString();
                                    }
                                    place.setName(city);
                                    String country = jsonObject.get("countryname").getAsString();
                                    if ((jsonObject.get("countryname_AR") != null) && (!"".equals(jsonObject.get("countryname_AR").getAsString()))) {
                                        country = jsonObject.get("countryname_AR").getAsString();
                                    }
                                    place.setCountry(country);
                                    place.setRegion(jsonObject.get("postal_code").getAsString());
                                    // Keeps an entry when the search is empty or the display name
                                    // or plain name contains it; unlike the Firestore path, this
                                    // is the only filter.
                                    if ("".equals(search) || city.contains(search) || (jsonObject.get("name").getAsString() != null && jsonObject.get("name").getAsString().contains(search)) || (jsonObject.get("name").getAsString() != null && jsonObject.get("name").getAsString().contains(search))) {
                                        cities.add(place);
                                    }

                                }
                            }

                        }
                            execute();

                    }
                    });
        }
    }

    /**
     * May be called from network and location callbacks at any time; the view work is skipped
     * while rootView is null.
     */
    @Override
    public void execute()
    {

        if ((rootView != null)) {
            TextView currentLocation;
            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            searchButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
            rootView.findViewById(R.id.search_progressbar).setVisibility(View.INVISIBLE);
            // The current-location row is shown only once both a location label and a city id are
            // known, and it replaces the location button and its progress bar.
            if (!currentCity.equals("") && cityId != "-1") {
                ProgressBar currentLocationProgressbar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
                currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
                currentLocation.setText(currentCity);
                currentLocationProgressbar.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);
                currentLocation.setVisibility(View.VISIBLE);
            }

            // A new adapter is built from a snapshot of cities on each call, and ArrayAdapter
            // shows each Place through its toString().
            final ArrayAdapter adapter = new ArrayAdapter(rootView.getContext(), android.R.layout.simple_list_item_1, cities.toArray());
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }

        // Sits outside the rootView check and uses the location progressBar field, which is set
        // because a non-empty currentCity comes only from the location button's path.
        if (!currentCity.equals("") && cityId != "-1") {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);

        ServiceLocator serviceLocator = ServiceLocator.instance;
        // AppSettings comes from ServiceLocator under the WeatherSettings class name, and must be
        // registered there before this view is created.
        appSettings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());

        // search button starts a city search for the entered name
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new SearchClickListener());

        final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        final ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);

        // location button requests the current location
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither the network nor the GPS provider enabled, a toast is shown and no
                // location request starts.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                &&!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    Toast.makeText(appSettings.getMainActivity().getBaseContext(),
                            getString(R.string.localisation_service_out_string),
                            Toast.LENGTH_SHORT).show();

                }
                else
                {
                    // This is where the progressBar field gets its value, the location progress
                    // bar that requestLocation and execute() later hide.
                    progressBar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                    progressBar.setVisibility(View.VISIBLE);
                    locationButton.setVisibility(View.GONE);
                    requestLocation();
                }
            }
        });



        TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until both the location label and the looked-up id are known, then
                // stores them like a chosen list row.
                if (!currentCity.equals("") && cityId != "-1") {

                    appSettings.setCityName(currentCity);
                    appSettings.setCityId(cityId);

                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                    SharedPreferences.Editor prefsEditorInsertCity = pref.edit();
                    prefsEditorInsertCity.putString("jordanweatherdisplayedfavoriscity", currentCity);
                    prefsEditorInsertCity.putString("jordanweathercityidString", cityId);
                    prefsEditorInsertCity.commit();

                    if (getActivity() != appSettings.getMainActivity())
                    {
                        getActivity().finish();
                    } else {
                        appSettings.getMainActivity().showHomeFragment();
                    }

                    appSettings.getMainActivity().showMessage(getString(R.string.widget_management),
                            getString(R.string.widget_city_name_update),
                            MessageType.INFORMATION);
                }
            }
        });


        listView = (ListView) rootView.findViewById(R.id.mylist2);
        // Only a click (or the d-pad centre key) picks a city; moving the selection does not.
        listView.setOnItemClickListener(this);

        // The list starts empty until the first search result reaches execute().
        final String[] items = new String[]{};
        final ArrayAdapter adapter = new ArrayAdapter(rootView.getContext(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);


        InputMethodManager inputMgr = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


        // getArguments() must be non-null, as it is when the fragment is built through
        // newInstance.
        final String search = getArguments().getString("search");
        // A preset search fills the text box and starts a search at once.
        if (search != null && search != "") {
            EditText editText = (EditText) rootView.findViewById(R.id.citynameedittext);
            editText.setText(search);
            searchCities(search);
        }
        // The programmatic click runs SearchClickListener, which searches again with the text box
        // contents, so a non-empty preset triggers searchCities a second time.
        searchButton.callOnClick();
        return rootView;
    }

    /**
     * Reads the text box, starts a search and hides the keyboard; its local progressBar is the
     * search bar, not the location bar held in the field.
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The search progress bar is shown until execute() lists the results.
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);

            final ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            progressBar.setVisibility(View.VISIBLE);

            EditText editText = (EditText) rootView.findViewById(R.id.citynameedittext);
            String search = editText.getText().toString();
            // searchCities is called only when this check passes, while the keyboard is hidden in
            // every case.
            if (!(search == null) && !("" == search)) {
                searchCities(search);
            }

            InputMethodManager inputMgr = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


}
