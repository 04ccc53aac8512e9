/*
 * Lets the user pick a city for a widget, either from a keyword search or from the device's
 * current position, and saves the choice as Gson JSON in the default SharedPreferences. The search
 * button calls searchCities, whose async Ion response refills cities and then calls execute to
 * redraw the list. The location button runs requestLocation, which reverse-geocodes a position
 * into locality; fetchNearbyCityId then resolves cityId and calls execute again to show the
 * location label. A list click or a click on that label either writes a new widget entry or
 * rewrites an existing one, depending on updateMode.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.map.helper.LocationHelper;
import app.map.location.LocationProvider;
import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.MessageType;
import app.map.model.Place;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.apps.mainpage.GraphConfig;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityWidgetFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * List of search results; its positions match indices in cities because execute builds the
     * adapter straight from that list.
     */
    ListView listView;

    View rootView;

    /**
     * Latest search results. It is cleared and refilled only when a search succeeds, so a failed
     * search leaves the previous results in place.
     */
    private ArrayList<Place> cities = new ArrayList<>();

    /**
     * Shared settings object from the ServiceLocator; it is set in onCreateView, and the click
     * handlers do nothing while it is null.
     */
    private AppSettings controller;

    /**
     * False means a pick creates a new widget entry under the next "widgetN" key; true means it
     * rewrites the entry keyed by widgetConfig.getWidgetId().
     */
    boolean updateMode = false;

    private double latitude;

    private double longitude;

    /**
     * Label for the current position: a geocoded locality name or a "lat;long" string. An empty
     * string means no position has been resolved yet.
     */
    String locality = "";

    /**
     * Nearby city id returned by fetchNearbyCityId. It stays "-1" until a lookup returns at least
     * one entry.
     */
    String cityId = "-1";

    /**
     * Widget configuration supplied by the caller; in add mode it is filled in and serialized as
     * the new entry.
     */
    private GraphConfig widgetConfig;

    /**
     * Takes the config to fill or update and the mode flag that picks between adding and updating.
     */
    public CityWidgetFragment(GraphConfig widgetConfig, boolean updateMode) {
        this.widgetConfig = widgetConfig;
        this.updateMode = updateMode;
    }

    /**
     * Resolves the device position into latitude, longitude and locality. It uses the last known
     * network fix when there is one, and otherwise waits for LocationProvider's callback. Each
     * path then starts the nearby-city lookup.
     */
    private void requestLocation() {
        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        new LocationHelper();

        // Location is read only if neither fine nor coarse permission is missing. Otherwise
        // permission is requested and the button is shown again, so the user has to press the button
        // again after granting it.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },0);
            rootView.findViewById(R.id.location_progressbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);


        } else {
            // Cached network fix; this can be null, for example right after boot, in which case
            // the slower LocationProvider path below is used.
            Location cacheLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (cacheLocation != null) {
                latitude = cacheLocation.getLatitude();
                longitude = cacheLocation.getLongitude();
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses = null;
                try {
                /*
                 * Return 1 address.
                 */
                    addresses = geocoder.getFromLocation(cacheLocation.getLatitude(),
                            cacheLocation.getLongitude(), 1);

                    // With an empty address list, locality keeps its earlier value, which may
                    // still be "".
                    if (addresses.size() > 0) {
                        for (int indexAddress = 0; indexAddress < addresses.size(); indexAddress++) {
                        }

                        String _locality = addresses.get(0).getLocality();
                        if (_locality != null) {
                            locality = _locality;
                        } else {
                            // Fallback label built from the raw coordinates with at most four
                            // fraction digits and the default locale's symbols. For example,
                            // 31.95432 and 35.91056 become "31.9543;35.9106".
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(4);
                            locality = df.format(cacheLocation.getLatitude()) + ";" + df.format(cacheLocation.getLongitude());
                        }
                    } // if
                } catch (IOException e1) {

                /*
                 * Thrown on a network or other I/O error.
                 */
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(4);
                    locality = df.format(cacheLocation.getLatitude()) + ";" + df.format(cacheLocation.getLongitude());
                } // catch

                // Sits after the try/catch, so it runs whether geocoding succeeded or threw.
                // fetchNearbyCityId is async, so the execute() right after it only refreshes with
                // the current values, and the label updates again when the lookup's callback calls
                // execute().
                this.fetchNearbyCityId();
                execute();
            } else {
                // No cached fix, so a position is awaited asynchronously; the callback below
                // repeats the geocoding steps of the cached branch on the position it receives.
                LocationProvider provider = new LocationProvider();
                LocationProvider.LocationCallback pc = new LocationProvider.LocationCallback() {
                    @Override
                    public void onLocationFound(Location cacheLocation) {
                        latitude = cacheLocation.getLatitude();
                        longitude = cacheLocation.getLongitude();
                        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                        List<Address> addresses = null;
                        try {
                            /*
                             * Return 1 address.
                             */
                            addresses = geocoder.getFromLocation(cacheLocation.getLatitude(),
                                    cacheLocation.getLongitude(), 1);

                            if (addresses.size() > 0) {
                                String _locality = addresses.get(0).getLocality();
                                if (_locality != null) {
                                    locality = _locality;
                                } else {
                                    DecimalFormat df = new DecimalFormat();
                                    df.setMaximumFractionDigits(4);
                                    locality = df.format(cacheLocation.getLatitude()) + ";" + df.format(cacheLocation.getLongitude());
                                }
                            } // if
                            // The nearby-city lookup runs here and, with the coordinate label,
                            // after an IOException too.
                            fetchNearbyCityId();
                            execute();
                        } catch (IOException e1) {

                            /*
                             * Thrown on a network or other I/O error.
                             */
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(4);
                            locality = df.format(cacheLocation.getLatitude()) + ";" + df.format(cacheLocation.getLongitude());
                            fetchNearbyCityId();
                            execute();
                        }

                    }
                };

                provider.fetchLocation(getContext(), pc);
            }
        } // else
    }

    /**
     * Stores the tapped result as the widget's city, then shows a message and finishes the host
     * activity. The Place fields map to the config as follows: name becomes the city name, summary
     * (the "nearby" value) becomes the city code, and status (the nearby city id) becomes the city
     * id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
        if (controller != null && cities.size() > 0) {
            Place place = cities.get(position);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Gson gson = new Gson();
            SharedPreferences.Editor editor = prefs.edit();
            String message = getString(R.string.widget_city_name_update);
            if (updateMode == false) {
                // Next widget number comes from a counter in the preferences. For example, a
                // stored 3 gives 4, the entry goes under "widget4", and the counter is saved as 4
                // in the same commit.
                int widgetNumber = prefs.getInt("widgetnumber", 0) + 1;

                // Resets the config to its initial mode before the city fields are set and it is
                // serialized.
                widgetConfig.setMode(widgetConfig.getInitialMode());
                widgetConfig.setId(widgetNumber);
                widgetConfig.setCityName(place.getName());
                widgetConfig.setCityCode(place.getSummary());
                widgetConfig.setCityId(place.getStatus());
                editor.putInt("widgetnumber", widgetNumber);
                String widgetconfigstring = gson.toJson(widgetConfig);
                editor.putString("widget" + widgetNumber, widgetconfigstring);
                // commit() writes synchronously, so the entry is stored before the activity is
                // finished below.
                editor.commit();
                message = getString(R.string.widget_added);
            } else {
                // Reads the existing entry's JSON, replaces only the three city fields, and writes
                // it back under the same key, so the entry's other settings keep their values.
                String appwidgetconfigstring = prefs.getString("widget" + widgetConfig.getWidgetId(), "");
                GraphConfig graphConfig = gson.fromJson(appwidgetconfigstring, GraphConfig.class);

                graphConfig.setCityCode(place.getSummary());
                graphConfig.setCityName(place.getName());
                graphConfig.setCityId(place.getStatus());
                appwidgetconfigstring = gson.toJson(graphConfig);
                editor.putString("widget" + widgetConfig.getWidgetId(), appwidgetconfigstring);
                editor.commit();
            }
            controller.getMainActivity().showMessage(getString(R.string.widget_management), message, MessageType.INFORMATION);
            getActivity().finish();
        }
    }

    /**
     * Same saving logic as onItemClick, except that in add mode the mode is also advanced once
     * with getNextMode before serializing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View viewClicked, int position, long id) {
        if (controller != null && cities.size() > 0) {
            Place place = cities.get(position);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Gson gson = new Gson();
            SharedPreferences.Editor editor = prefs.edit();

            String message = getString(R.string.widget_city_name_update);
            if (updateMode == false) {
                int widgetNumber = prefs.getInt("widgetnumber", 0) + 1;

                widgetConfig.setMode(widgetConfig.getInitialMode());
                widgetConfig.setId(widgetNumber);
                widgetConfig.setMode(widgetConfig.getNextMode());
                widgetConfig.setCityName(place.getName());
                widgetConfig.setCityCode(place.getSummary());
                widgetConfig.setCityId(place.getStatus());
                editor.putInt("widgetnumber", widgetNumber);
                String widgetconfigstring = gson.toJson(widgetConfig);
                editor.putString("widget" + widgetNumber, widgetconfigstring);
                editor.commit();
                message = getString(R.string.widget_added);
            } else {
                String appwidgetconfigstring = prefs.getString("widget" + widgetConfig.getWidgetId(), "");
                GraphConfig graphconfig = gson.fromJson(appwidgetconfigstring, GraphConfig.class);

                graphconfig.setCityCode(place.getSummary());
                graphconfig.setCityName(place.getName());
                graphconfig.setCityId(place.getStatus());
                appwidgetconfigstring = gson.toJson(graphconfig);
                editor.putString("widget" + widgetConfig.getWidgetId(), appwidgetconfigstring);
                editor.commit();
            }
            controller.getMainActivity().showMessage(getString(R.string.widget_management), message, MessageType.INFORMATION);
            getActivity().finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Asks the locations service for the nearby city matching locality and the stored coordinates.
     * On success it sets cityId and calls execute; on failure it brings back the location button.
     */
    public void fetchNearbyCityId() {

        String Url = "";
        try {
            // The locality is URL-encoded as UTF-8 and the raw latitude and longitude doubles are
            // appended as query parameters. If building the URL throws, Url stays "" and that is
            // what gets loaded.
            Url = WeatherSettings.locationsUrl + URLEncoder.encode(this.locality, "UTF-8") + "&lat=" + this.latitude + "&long=" + this.longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Builders.Any.B nearbyRequest = Ion.with(MeteoMaroc.getAppContext()).load(Url);

        FutureCallback<JsonArray> resultCallback = new FutureCallback<JsonArray>() {

            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // On a request error the location button comes back in place of the progress
                // bar, so the user can try again.
                if (e != null) {
                    rootView.findViewById(R.id.location_progressbar).setVisibility(View.GONE);
                    rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);

                    return;
                } else {

                    if (result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            JsonObject nearby = result.get(i).getAsJsonObject();
                            // Each element overwrites cityId, so the last entry in the array wins.
                            // With an empty or null array, cityId keeps its previous value.
                            cityId = nearby.get("nearbycityid").getAsString();
                        }
                    }
                    execute();
                }
            }
        };

        // Parses the response as a JSON array; the callback runs once, with either an exception or
        // the result.
        nearbyRequest.asJsonArray().setCallback(resultCallback);
    }

    /**
     * Searches cities by keyword and rebuilds cities from the JSON array of matches. Both success
     * and failure end in execute, which hides the search progress bar.
     */
    public void searchCities(String keyword) {

        String Url = "";
        try {
            // The keyword is URL-encoded as UTF-8, and phonelang carries the device's default
            // language code.
            Url = WeatherSettings.nearbyCityUrl + URLEncoder.encode(keyword, "UTF-8") + "&countryid=9&lang=AR&phonelang=" + Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }

        Builders.Any.B nearbyRequest = Ion.with(getContext()).load(Url);

        FutureCallback<JsonArray> resultCallback = new FutureCallback<JsonArray>() {

            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (e != null) {

                    // On error the current cities list is redrawn unchanged, which also hides the
                    // search progress bar.
                    execute();
                    return;
                } else {
                    // Old results are cleared only on success. If the new result is empty,
                    // execute() shows an empty list.
                    cities.clear();
                    if (result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            JsonObject nearby = result.get(i).getAsJsonObject();
                            Place place = new Place();
                            // Place fields are reused as storage: summary holds "nearby", status
                            // holds "nearbycityid", and region holds "postal_code".
                            place.setSummary(nearby.get("nearby").getAsString());
                            place.setStatus(nearby.get("nearbycityid").getAsString());

                            String cityTitle = nearby.get("name").getAsString();

                            // The "name_AR" value is used as the title whenever it is non-empty;
                            // otherwise "name" is kept. "countryname_AR" is chosen the same way
                            // below.
                            if (!"".equals(nearby.get("name_AR").getAsString())) {
                                cityTitle = nearby.get("name_AR").getAsString();
                            }
                            place.setName(cityTitle);

                            String countryTitle = nearby.get("countryname").getAsString();

                            if (!"".equals(nearby.get("countryname_AR").getAsString())) {
                                countryTitle = nearby.get("countryname_AR").getAsString();
                            }
                            place.setCountry(countryTitle);
                            place.setRegion(nearby.get("postal_code").getAsString());
                            cities.add(place);
                        }
                    }
                    execute();
                }
            }
        };

        nearbyRequest.asJsonArray().setCallback(resultCallback);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(
                R.layout.selectcitylayout, container, false);
        // The cast assumes the service registered under this key is an AppSettings; the fragment
        // is then added as a listener to it.
        controller = (AppSettings)  ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
        controller.addListener(this);
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
        SearchClickListener searchClick = new SearchClickListener();
        searchBtn.setOnClickListener(searchClick);

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a toast and stops when both network and GPS providers are off; otherwise
                // it swaps the button for a progress bar and starts the location lookup.
                if(!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(controller.getMainActivity().getBaseContext(),getString(R.string.localisation_service_out_string), Toast.LENGTH_SHORT).show();
                } else {
                    ProgressBar  progresslocation = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                    progresslocation.setVisibility(View.VISIBLE);
                    locationButton.setVisibility(View.GONE);
                    requestLocation();
                }
            }
        });

        // Tapping the resolved location label saves locality as both the city name and the city
        // code, with cityId as the id, using the same add-or-update scheme as a list pick.
        TextView locationTextView = (TextView) rootView.findViewById(R.id.currentLocation);
        locationTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!locality.equals("") && cityId != "-1") {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                    Gson gson = new Gson();
                    SharedPreferences.Editor editor = prefs.edit();
                    String message = getString(R.string.widget_city_name_update);
                    if (updateMode == false) {
                        int widgetNumber = prefs.getInt("widgetnumber", 0) + 1;

                        widgetConfig.setMode(widgetConfig.getInitialMode());
                        widgetConfig.setId(widgetNumber);
                        widgetConfig.setMode(widgetConfig.getNextMode());
                        widgetConfig.setCityName(locality);
                        widgetConfig.setCityCode(locality);
                        widgetConfig.setCityId(cityId);
                        editor.putInt("widgetnumber", widgetNumber);
                        String widgetconfigstring = gson.toJson(widgetConfig);
                        editor.putString("widget" + widgetNumber, widgetconfigstring);
                        editor.commit();
                        message = getString(R.string.widget_added);
                    } else {
                        String appwidgetconfigstring = prefs.getString("widget" + widgetConfig.getWidgetId(), "");
                        GraphConfig graphConfig = gson.fromJson(appwidgetconfigstring, GraphConfig.class);

                        graphConfig.setCityCode(locality);
                        graphConfig.setCityName(locality);
                        graphConfig.setCityId(cityId);
                        appwidgetconfigstring = gson.toJson(graphConfig);
                        editor.putString("widget" + widgetConfig.getWidgetId(), appwidgetconfigstring);
                        editor.commit();
                    }
                    // When this fragment is hosted by a different activity, that activity is
                    // closed; inside the main activity it navigates to the home fragment instead.
                    if(getActivity() != controller.getMainActivity()) {
                        getActivity().finish();
                    } else {
                        controller.getMainActivity().showHomeFragment();
                    }
                    controller.getMainActivity().showMessage(getString(R.string.widget_management), message, MessageType.INFORMATION);

                }
            }
        });


        listView = (ListView) rootView.findViewById(R.id.mylist2);
        // Only a click (or the d-pad centre key) picks a city; moving the selection does not.
        listView.setOnItemClickListener(this);
        // Starts with an empty adapter; execute replaces it once results arrive.
        String[] strings = new String[]{};

        ArrayAdapter<String> adapterchart = new ArrayAdapter<String>(rootView.getContext(),
                android.R.layout.simple_list_item_1, strings);


        listView.setAdapter(adapterchart);

        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Starts a search at creation time with whatever text the field already holds.
        searchBtn.callOnClick();
        return rootView;
    }


    @Override
    public void execute() {

        // Refreshes the location label when locality and cityId are both set, and replaces the
        // list adapter with the current search results.
        if (rootView != null) {
            // First block: updates the location label only once both a locality and a city id are
            // present, and hides the progress bar and button it replaces.
            ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
            searchBtn.setVisibility(View.VISIBLE);


            if (!locality.equals("") && cityId != "-1") {
                ProgressBar progresslocation = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
                TextView locationTextView = (TextView) rootView.findViewById(R.id.currentLocation);
                locationTextView.setText(locality);
                progresslocation.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);
                locationTextView.setVisibility(View.VISIBLE);
            }
        }

        if (rootView != null) {

            if (rootView != null) {
                ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
                searchBtn.setVisibility(View.VISIBLE);
                ProgressBar progresssearch = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
                progresssearch.setVisibility(View.INVISIBLE);
            }
            // ArrayAdapter shows each Place through its toString(); positions match cities, which
            // onItemClick relies on.
            ArrayAdapter<Object> adapterchart = new ArrayAdapter<Object>(rootView.getContext(),
                    android.R.layout.simple_list_item_1, this.cities.toArray());

            if (listView != null) {
                listView.setAdapter(adapterchart);
            }
        }
    }


    /**
     * Click listener for the search button.
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
            ProgressBar progresssearch = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
            // Shows the search progress bar; execute hides it again when the response is handled.
            progresssearch.setVisibility(rootView.VISIBLE);
            EditText edt = (EditText) rootView.findViewById(R.id.citynameedittext);

            String keyword = edt.getText().toString();
            if (keyword != null && keyword != "") {
                searchCities(keyword);
            }
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard after the search has been started.
            imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

        }
    }


}
