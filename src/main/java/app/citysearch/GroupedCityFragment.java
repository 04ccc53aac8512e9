/*
 * Loads a map listing of continents and their cities from mapsUrl, turns each continent into a
 * CityGroup, and shows the groups in an expandable list. The search button triggers the request;
 * its async callback builds groups and calls execute, which swaps in a new adapter. A click on a
 * city child saves that city into the widget configuration in the default SharedPreferences,
 * either as a new numbered entry or as an update of an existing one, and then closes the host
 * activity.
 */
package app.citysearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.CityGroup;
import app.map.model.City;
import app.map.model.Continent;
import app.map.model.MapResponse;
import app.map.model.MessageType;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.apps.mainpage.GraphConfig;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GroupedCityFragment extends Fragment  implements Callback,  AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Expandable list of continent groups; group and child positions index into groups and each
     * group's city list.
     */
    ExpandableListView expandableList;

    View rootView;

    /**
     * Groups from the last successful response; null until the first one arrives.
     */
    ArrayList<CityGroup> groups;

    private AppSettings controller;

    /**
     * False creates a new "widgetN" entry on a child click; true rewrites the entry keyed by
     * widgetConfig.getWidgetId().
     */
    boolean updateMode = false;

    private GraphConfig widgetConfig;

    /**
     * Takes the config to fill or update and the mode flag that picks between adding and updating.
     */
    public GroupedCityFragment(GraphConfig widgetConfig, boolean updateMode) {
        this.widgetConfig = widgetConfig;
        this.updateMode = updateMode;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View viewClicked, int position, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Request URL, rebuilt on every search.
     */
    String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(
                R.layout.selectmaplayout, container, false);
        controller = (AppSettings)  ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
        controller.addListener(this);
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
        SearchClickListener searchClick = new SearchClickListener();
        searchBtn.setOnClickListener(searchClick);

        expandableList = (ExpandableListView) rootView.findViewById(R.id.mylist2);
        // All three listeners are registered, but only the child-click handler saves anything.
        expandableList.setOnItemSelectedListener(this);
        expandableList.setOnItemClickListener(this);
        expandableList.setOnChildClickListener(this);
        ArrayList<CityGroup> tempGroups = new ArrayList<>();
        // Starts with an empty group list so the view has an adapter before the first response.
        CityExpandableAdapter expandableAdapter = new CityExpandableAdapter(rootView.getContext(), tempGroups);
        expandableList.setAdapter(expandableAdapter);

        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        searchBtn.callOnClick();
        return rootView;
    }


    @Override
    public void execute() {

        // With null or empty groups nothing is redrawn, and that includes the progress bar's
        // visibility.
        if (groups != null && groups.size() > 0) {

            if (rootView != null) {
                ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
                searchBtn.setVisibility(View.VISIBLE);
                ProgressBar progresssearch = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
                progresssearch.setVisibility(View.INVISIBLE);
            }

            CityExpandableAdapter expandableAdapter = new CityExpandableAdapter(rootView.getContext(), groups);

            if (expandableList != null) {
                expandableList.setAdapter(expandableAdapter);
            }
        }
    }

    public void searchGroups(String keyword) {

        try {
            // The URL uses a fixed query string; the keyword is not part of it.
            url = WeatherSettings.mapsUrl+"?lang=AR&phonelang="+ Locale.getDefault().getLanguage()+"&encrypt=no";
        } catch (Exception e) {
        }

        Builders.Any.B mapsRequest = Ion.with(getContext()).load(url);

        FutureCallback<MapResponse> resultCallback = new FutureCallback<MapResponse>() {

            @Override
            public void onCompleted(Exception e, MapResponse result) {
                if (e != null) {

                    // The search button stays shown, so the user can ask again.
                    rootView.findViewById(R.id.search_progressbar).setVisibility(View.INVISIBLE);
                    return;
                } else {
                    groups = new ArrayList<>();
                    // Copies each continent's cities into a new list and wraps it in a CityGroup
                    // named after the continent, keeping the response order.
                    for (Continent continent : result.getMapList()) {
                        ArrayList<City> cities = new ArrayList<City>();

                        for (City city :continent.getCities()) {
                            cities.add(city);
                        }

                        CityGroup group = new CityGroup();
                        group.setName(continent.getContinent());
                        group.setCities(cities);
                        groups.add(group);
                    }
                    execute();
                }
            }
        };

        // The TypeToken makes Ion parse the response body into a MapResponse.
        mapsRequest.as(new TypeToken<MapResponse>() { }).setCallback(resultCallback);
    }

    /**
     * Click listener for the search button.
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchbutton);
            ProgressBar progresssearch = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
            progresssearch.setVisibility(View.VISIBLE);
            EditText edt = (EditText) rootView.findViewById(R.id.citynameedittext);

            String keyword = edt.getText().toString();

            searchGroups(keyword);
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

        }
    }

    @Override
    public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Saves the tapped city, using the city id as a string for the code and the city's country
        // as the "country" extra.
        if (controller != null && groups.size() > 0) {
            City city = groups.get(groupPosition).getCities().get(childPosition);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Gson gson = new Gson();
            SharedPreferences.Editor editor = prefs.edit();
            String message = getString(R.string.widget_city_name_update);
            if (updateMode == false) {
                // Next widget number is the stored counter plus one; for example, 5 gives 6, saved
                // under "widget6".
                int widgetNumber = prefs.getInt("widgetnumber", 0) + 1;

                widgetConfig.setMode(widgetConfig.getInitialMode());
                widgetConfig.setId(widgetNumber);
                widgetConfig.setCityName(city.getName());
                widgetConfig.setCityCode(String.valueOf(city.getId()));
                // The mode is advanced once before serializing, so the stored JSON holds the mode
                // after one getNextMode step.
                widgetConfig.setMode( widgetConfig.getNextMode());
                HashMap<String, String>data = new HashMap<>();
                data.put("country", city.getCountry());
                widgetConfig.setExtras(data);

                editor.putInt("widgetnumber", widgetNumber);
                String widgetconfigstring = gson.toJson(widgetConfig);
                editor.putString("widget" + widgetNumber, widgetconfigstring);
                // Runs after toJson, so this second advance changes only the in-memory
                // widgetConfig, not the stored entry.
                widgetConfig.setMode( widgetConfig.getNextMode());
                editor.commit();
                message = getString(R.string.widget_added);
            } else {
                String appwidgetconfigstring = prefs.getString("widget" + widgetConfig.getWidgetId(), "");
                GraphConfig graphconfig = gson.fromJson(appwidgetconfigstring, GraphConfig.class);
                // Gson returns null for a missing or empty stored string, in which case nothing is
                // written, but the message and finish below still run.
                if (graphconfig != null) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("country", city.getCountry());

                    graphconfig.setExtras(data);
                    // Update mode writes getDisplayedName, while add mode writes getName.
                    graphconfig.setCityName(city.getDisplayedName());
                    graphconfig.setCityCode(String.valueOf(city.getId()));
                    appwidgetconfigstring = gson.toJson(graphconfig);
                    editor.putString("widget" + widgetConfig.getWidgetId(), appwidgetconfigstring);
                    editor.commit();
                }
            }
            controller.getMainActivity().showMessage(getString(R.string.widget_management), message, MessageType.INFORMATION);
            getActivity().finish();
        }

        // Returning false reports the click as not handled to ExpandableListView.
        return false;
    }
}
