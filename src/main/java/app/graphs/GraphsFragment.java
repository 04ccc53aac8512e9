/*
 * Shows a dashboard of weather graph tiles for the city held in the app settings, with an optional
 * ad banner. onCreateView inflates the layout, binds the dashboard to its scroll view and loads or
 * hides the ad. onResume then rebuilds the tiles through loadGraphs, which relies on the dashboard
 * field that onCreateView sets, since onCreateView runs first in the fragment lifecycle. Settings
 * come from the shared ServiceLocator entry registered under the WeatherSettings class name.
 */
package app.graphs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;

import com.apps.mainpage.GraphConfig;
import com.apps.mainpage.TableauDeBordView;
import com.apps.mainpage.WidgetTileView;
import com.apps.mainpage.WidgetType;
import com.google.android.gms.ads.AdView;

public class GraphsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    View rootView;
    private ScrollView scrollView;
    private TableauDeBordView dashboard;

    /**
     * Rebuilds the dashboard from scratch, and clearing first keeps repeated onResume calls from
     * piling up duplicate tiles. It adds three tiles in a fixed order: high/low temperature,
     * hourly, then humidity. Each tile gets its own GraphConfig carrying the same city id and
     * name.
     */
    private void loadGraphs() {
        // The cast throws ClassCastException if the object registered under this name is not an
        // AppSettings.
        AppSettings appSettings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        dashboard.clearTiles();
        // the favourite city is read but not used
        PreferenceManager.getDefaultSharedPreferences(appSettings.getMainActivity()).getString("jordanweatherdisplayedfavoriscity", " عمان");

        GraphConfig graphConfig = new GraphConfig();
        graphConfig.setEnabled(true);
        graphConfig.setType(WidgetType.CITY_HIGH_LOW_TEMPERATURE.getKey());
        graphConfig.setCityId(appSettings.getCityId());
        graphConfig.setCityName(appSettings.getCityName());
        WidgetTileView t_view = new WidgetTileView(appSettings.getMainActivity(), graphConfig);
        dashboard.addTile(t_view);


        graphConfig = new GraphConfig();
        graphConfig.setEnabled(true);
        graphConfig.setType(WidgetType.HOURLY.getKey());
        graphConfig.setCityId(appSettings.getCityId());
        graphConfig.setCityName(appSettings.getCityName());
        t_view = new WidgetTileView(appSettings.getMainActivity(), graphConfig);
        dashboard.addTile(t_view);


        graphConfig = new GraphConfig();
        graphConfig.setEnabled(true);
        graphConfig.setType(WidgetType.HUMIDITY.getKey());
        graphConfig.setCityId(appSettings.getCityId());
        graphConfig.setCityName(appSettings.getCityName());
        t_view = new WidgetTileView(appSettings.getMainActivity(), graphConfig);
        dashboard.addTile(t_view);

        // Requests a redraw once the tile set has changed.
        dashboard.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(true);
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        rootView = inflater.inflate(com.seltevex.weather.jordan.R.layout.graphs_advanced_layout, container, false);

        scrollView = (ScrollView) rootView.findViewById(com.seltevex.weather.jordan.R.id.scroll_view);
        AdView adView = (AdView) rootView.findViewById(com.seltevex.weather.jordan.R.id.admainmap);
        dashboard = (TableauDeBordView) rootView.findViewById(com.seltevex.weather.jordan.R.id.vgv);
        // Hands the enclosing scroll view, looked up just above, to the dashboard.
        dashboard.setScrollView(scrollView);
        AdView adarticle = (AdView) rootView.findViewById(com.seltevex.weather.jordan.R.id.adarticle);

        AppSettings appSettings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        // With ads disabled the banner is set to GONE, so it takes no layout space and no request
        // is made; otherwise an ad request built by the settings is loaded.
        if (!appSettings.isAdsEnabled()) {
            adarticle.setVisibility(View.GONE);
        } else {
            adarticle.loadAd(appSettings.buildAdRequest());
        }

        return rootView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onResume() {
        // The superclass call comes first; then the graphs are reloaded each time onResume runs.
        super.onResume();
        loadGraphs();
    }
}
