/*
 * Home screen fragment that fills a TableauDeBordView, held in a scroll view, with WidgetTileView
 * tiles every time it resumes. loadTiles clears the board and adds the map tile, restored from the
 * "mywidget0" preference as Gson JSON or built as a default and saved there. It then adds seven
 * default tiles built for the favourite city read from preferences. Last come the user-added tiles
 * stored as JSON under numbered "widget" keys. onCreateView must run first, since it sets up the
 * board and also shows or hides the ad banner.
 */
package com.apps.mainpage;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.seltevex.weather.jordan.R;

import java.util.HashMap;

public class HomeFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Set in onCreateView; loadTiles relies on it, which works because onCreateView precedes
	 * onResume in the fragment lifecycle.
	 */
	private TableauDeBordView dashboard;
	private View rootView;
	private ScrollView scrollView;

	private void loadTiles()
	{

		dashboard.clearTiles();
		TileRegistry homeRegistry = TileRegistry.getInstance();
		homeRegistry.getTiles();

		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());

		// Default preferences are per app package, so this is the same store that
		// BaseWidgetFragment edits when a widget is deleted.
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(appSettings.getMainActivity());

		// map
		String city = myPrefs.getString("jordanweathercityidString", "228");
		// Both reads fall back to fixed defaults when no favourite is saved. city and cityname
		// feed every city-bound default tile below.
		String cityname = myPrefs.getString("jordanweatherdisplayedfavoriscity", " عمان");
		Gson gson = new Gson();
		// An empty string means the map tile was never saved; otherwise Gson parses it back into a
		// GraphConfig.
		String tilemwidget = myPrefs.getString("mywidget0", "");
		if (!tilemwidget.equals(""))
		{
			GraphConfig mapTile = gson.fromJson(tilemwidget, GraphConfig.class);
			WidgetTileView widmap = new WidgetTileView(appSettings.getMainActivity(), mapTile);
			widmap.setOnClickListener(this);
			dashboard.addTile(widmap);
		}
		else
		{
			// On first run the default map tile is built: MAP_ADDITIONAL type, id 0, modifiable
			// per settings, and a "country" extra. loadFragment later copies that extra into the
			// fragment arguments.
			GraphConfig mapTile = new GraphConfig();
			mapTile.setDefault(true);
			mapTile.setType(WidgetType.MAP_ADDITIONAL.getKey());
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("country", "Jordan");
			mapTile.setExtras(keys);
			mapTile.setModifiable(appSettings.isMapModifiable());
			mapTile.setDisplayedName("الأردن");
			mapTile.setCityName("24");
			mapTile.setId(0);

			WidgetTileView widmap = new WidgetTileView(appSettings.getMainActivity(), mapTile);
			widmap.setOnClickListener(this);
			dashboard.addTile(widmap);

			SharedPreferences.Editor editor = myPrefs.edit();
			myPrefs.getInt("mywidgetnumber", 0);
			// Saved under "mywidget0", the key read above, so later loads take the restore branch.
			editor.putString("mywidget" + String.valueOf(0), gson.toJson(mapTile));
			editor.commit();

		}

		// image city
		GraphConfig imagecityTile = new GraphConfig();
		// Default tiles are rebuilt on every load rather than stored. Each is marked default and
		// gets the favourite city id and displayed name.
		imagecityTile.setDefault(true);
		imagecityTile.setType(WidgetType.CITY_IMAGE.getKey());
		imagecityTile.setCityId(city);
		imagecityTile.setDisplayedName(cityname);

		WidgetTileView widimagecity = new WidgetTileView(appSettings.getMainActivity(), imagecityTile);
		widimagecity.setOnClickListener(this);
		dashboard.addTile(widimagecity);

		// horaire
		GraphConfig hourlyTile = new GraphConfig();
		hourlyTile.setDefault(true);
		hourlyTile.setType(WidgetType.HOURLY.getKey());
		hourlyTile.setCityId(city);
		hourlyTile.setDisplayedName(cityname);

		WidgetTileView hourlyimagecity = new WidgetTileView(appSettings.getMainActivity(), hourlyTile);
		hourlyimagecity.setOnClickListener(this);
		dashboard.addTile(hourlyimagecity);

		//alert
		GraphConfig alertTile = new GraphConfig();
		alertTile.setType(WidgetType.ALERT.getKey());
		// The alert tile has no city and takes its title from a string resource. Being default and
		// not modifiable, BaseWidgetFragment hides its edit button.
		alertTile.setModifiable(false);
		alertTile.setDisplayedName(appSettings.getMainActivity().getResources().getString(R.string.alert_widget_title));
		alertTile.setDefault(true);

		WidgetTileView widalert = new WidgetTileView(appSettings.getMainActivity(), alertTile);
		widalert.setOnClickListener(this);
		dashboard.addTile(widalert);

		// cityoneday
		GraphConfig citydayTile = new GraphConfig();
		citydayTile.setType(WidgetType.CITY_ONE_DAY.getKey());
		citydayTile.setDefault(true);
		citydayTile.setCityId(city);
		citydayTile.setDisplayedName(cityname);

		WidgetTileView widcityday = new WidgetTileView(appSettings.getMainActivity(), citydayTile);
		widcityday.setOnClickListener(this);
		dashboard.addTile(widcityday);

		// news
		GraphConfig newsTile = new GraphConfig();
		// Like the alert tile, default and not modifiable, so its edit button is hidden.
		newsTile.setModifiable(false);
		newsTile.setType(WidgetType.NEWS.getKey());
		newsTile.setDefault(true);
		newsTile.setCityId(city);
		newsTile.setDisplayedName(cityname);

		WidgetTileView widnews = new WidgetTileView(appSettings.getMainActivity(), newsTile);
		widnews.setOnClickListener(this);
		dashboard.addTile(widnews);

		//ephemeris
		GraphConfig ephemerideTile = new GraphConfig();
		ephemerideTile.setType(WidgetType.EPHEMERIS.getKey());
		// Not clickable, so BaseWidgetFragment attaches no click listener to its root and it never
		// plays the click animation.
		ephemerideTile.setClickable(false);
		ephemerideTile.setDefault(true);
		ephemerideTile.setCityId(city);
		ephemerideTile.setDisplayedName(cityname);

		WidgetTileView widephemeris = new WidgetTileView(appSettings.getMainActivity(), ephemerideTile);
		widephemeris.setOnClickListener(this);
		dashboard.addTile(widephemeris);

		// cityoneperiod
		GraphConfig cityPeriodTile = new GraphConfig();
		cityPeriodTile.setType(WidgetType.CITY_ONE_PERIOD.getKey());
		cityPeriodTile.setDefault(true);
		cityPeriodTile.setCityId(city);
		cityPeriodTile.setDisplayedName(cityname);

		WidgetTileView widcityperiod = new WidgetTileView(appSettings.getMainActivity(), cityPeriodTile);
		dashboard.addTile(widcityperiod);

		// the widgets the user added, "widget1" to "widget" + "widgetnumber" (a deleted one reads as
		// empty); the widget screens save the chosen city as the city name, which titles the tile
		for (int n = 1; n <= myPrefs.getInt("widgetnumber", 0); n++)
		{
			// Gson returns null for an empty string, so the null check is what skips those slots.
			GraphConfig addedTile = gson.fromJson(myPrefs.getString("widget" + n, ""), GraphConfig.class);
			if (addedTile == null)
				continue;
			WidgetTileView widadded = new WidgetTileView(appSettings.getMainActivity(), addedTile);
			widadded.setOnClickListener(this);
			dashboard.addTile(widadded);
		}

		// On API 16 and below the board is remeasured and laid out now, and again 200 ms later
		// through RemeasureRunnable.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			new Handler().postDelayed(new RemeasureRunnable(), 200);
			dashboard.measure(dashboard.getMeasuredWidth(), dashboard.getMeasuredHeight());
			dashboard.requestLayout();
			dashboard.invalidate();
		}
	}

	/**
	 * Runs on the looper of the thread that created the Handler, which is the thread that ran
	 * loadTiles from onResume.
	 */
	class RemeasureRunnable implements Runnable
	{
		@Override
		public void run()
		{
			dashboard.measure(dashboard.getMeasuredWidth(), dashboard.getMeasuredHeight());
			dashboard.requestLayout();
			dashboard.invalidate();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Tiles are rebuilt on every resume, so preference changes made while away appear on
		// return.
		loadTiles();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_pageprincipale, container, false);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

		AdView mAdView = (AdView) rootView.findViewById(R.id.admainmap);

		dashboard = (TableauDeBordView) rootView.findViewById(R.id.vgv);

		// The board is given the scroll view that contains it.
		dashboard.setScrollView(scrollView);
		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());

		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(appSettings.getMainActivity());
		// onSharedPreferenceChanged is empty, so changes only take effect through the reload in
		// onResume.
		myPrefs.registerOnSharedPreferenceChangeListener(this);

		// Ads off hides the banner; otherwise a request built by AppSettings is loaded.
		if (!appSettings.isAdsEnabled())
		{
			mAdView.setVisibility(View.GONE);
		}
		else
		{
			mAdView.loadAd(appSettings.buildAdRequest());
		}

		return rootView;
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

}
