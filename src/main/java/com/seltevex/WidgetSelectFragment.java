/*
 * Lists the widget kinds a user can add, and either opens a configuration fragment or saves the
 * widget at once. Three asynchronous Ion requests fetch JSON arrays whose entries give preview
 * image URLs for the satellite, local news and radar options. Each callback shows the matching
 * ImageView and loads the image into it. The seven-day, one-day, one-period and additional map
 * options replace content_frame with a CityWidgetFragment or GroupedCityFragment. The news,
 * satellite and radar options append a GraphConfig to the default shared preferences under the
 * next numbered key, show a confirmation through the main activity and finish the activity. The
 * additional map option is hidden when a saved widget already has that type.
 */
package com.seltevex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.citysearch.CityWidgetFragment;
import app.citysearch.GroupedCityFragment;
import app.map.model.AppSettings;
import app.map.model.MessageType;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.apps.mainpage.GraphConfig;
import com.apps.mainpage.WidgetType;
import com.seltevex.weather.jordan.R;

import java.util.Locale;

public class WidgetSelectFragment extends Fragment {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.selectwidgetfragmentlayout,
				container, false);
		View sevenDaysWidget = rootView.findViewById(R.id.seven_days_widget);
		final ServiceLocator serviceLocator = ServiceLocator.instance;
		
		// Cast to WeatherSettings rather than AppSettings because the public URL fields below
		// belong to it.
		WeatherSettings extraAppSettings = (WeatherSettings) serviceLocator.get(WeatherSettings.class.getName());
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// getDisplayLanguage yields the language's name in the default locale, for example
		// English, not a short code.
		String url = extraAppSettings.technicalMapsUrl
				+ "&count=Jordan&p=articles58descpt&phonelang=" + Locale.getDefault().getDisplayLanguage();
		// Ion calls back with either an exception or a result. On an exception nothing changes, so
		// the satellite preview stays as the layout declares it.
		Ion.with(MeteoMaroc.getAppContext()).load(url)
				.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				if (e != null) {
					return;
				}
				if (result != null) {
					// Every entry starts a load into the same satellite ImageView, reading its
					// sattelite field.
					for (int i = 0; i < result.size(); i++) {
						JsonObject item = result.get(i).getAsJsonObject();
						ImageView imageLink = (ImageView) rootView
								.findViewById(R.id.addsatelitewidgetimage);
						imageLink.setVisibility(View.VISIBLE);

						String imageUrl = item.get("sattelite").getAsString();
						Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageLink);
					}
				}

			}

		});
		
		// The URL variable is reused for the news request, which asks for the LOCAL category.
		url = extraAppSettings.articlesUrl
				+ "&cat=LOCAL&count=Jordan&phonelang="+Locale.getDefault().getDisplayLanguage()+"&lang=AR";
		Ion.with(MeteoMaroc.getAppContext()).load(url)
				.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				if (e != null) {
					return;
				}
				if (result != null) {
					// only the first article
					for (int i = 0; i < 1 && i < result.size(); i++) {
						JsonObject item = result.get(i).getAsJsonObject();
						ImageView imageLink = (ImageView) rootView
								.findViewById(R.id.addlocalewswidgetimage);
						imageLink.setVisibility(View.VISIBLE);

						String imageUrl = item.get("smallimage").getAsString();
						Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageLink);
					}
				}

			}

		});
		
		// Same address as the satellite request, fetched a second time; here each entry's radar
		// field feeds the radar preview.
		url = extraAppSettings.technicalMapsUrl
				+ "&count=Jordan&p=articles58descpt&phonelang=" + Locale.getDefault().getDisplayLanguage();
		Ion.with(MeteoMaroc.getAppContext()).load(url)
				.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				if (e != null) {
					return;
				}
				if (result != null) {
					for (int i = 0; i < result.size(); i++) {
						JsonObject item = result.get(i).getAsJsonObject();
						ImageView imageLink = (ImageView) rootView
								.findViewById(R.id.addradarwidgetimage);
						imageLink.setVisibility(View.VISIBLE);

						String imageUrl = item.get("radar").getAsString();
						Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageLink);
					}
				}

			}

		});

		// The city options only open a configuration fragment with id 0 and false; nothing is
		// saved to preferences at this point.
		sevenDaysWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity is dereferenced directly, so the fragment must still be attached
				// when the click arrives.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				GraphConfig graphConfig = new GraphConfig();
				graphConfig.setType(WidgetType.CITY_IMAGE
						.getKey());
				graphConfig.setId(0);
				CityWidgetFragment createCityFragment = new CityWidgetFragment(
						graphConfig, false);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, createCityFragment);
				transaction.commit();
			}
		});
		// Same flow as the seven-day option, with the one-day widget type.
		rootView.findViewById(R.id.one_day_widget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						GraphConfig graphConfig = new GraphConfig();
						graphConfig.setType(WidgetType.CITY_ONE_DAY
								.getKey());
						graphConfig.setId(0);
						CityWidgetFragment createCityFragment = new CityWidgetFragment(
								graphConfig, false);
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.content_frame, createCityFragment);
						transaction.commit();

					}
				});
		// Same flow again, with the one-period widget type.
		rootView.findViewById(R.id.one_period_widget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						GraphConfig graphConfig = new GraphConfig();
						graphConfig.setType(WidgetType.CITY_ONE_PERIOD
								.getKey());
						graphConfig.setId(0);
						CityWidgetFragment createCityFragment = new CityWidgetFragment(
								graphConfig, false);
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.content_frame, createCityFragment);
						transaction.commit();
					}
				});

		// hide the additional map option when such a widget is already saved
		boolean isAdditionalMapPresent = false;
		SharedPreferences mSharedPreferences = android.preference.PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// Saved widgets live under keys widget1 to widgetN, where N is widgetnumber. For example,
		// a count of 3 reads widget1, widget2 and widget3.
		int widgetNumber = mSharedPreferences.getInt("widgetnumber", 0);
		Gson gson = new Gson();
		for (int y = 0; y < widgetNumber; y++) {
			// A missing key yields an empty string, for which Gson returns null. The null check
			// below skips such slots.
			String widgetStr = mSharedPreferences.getString("widget" + (y + 1),
					"");
			GraphConfig obj = gson.fromJson(widgetStr, GraphConfig.class);
			if (obj != null) {
				if (WidgetType.MAP_ADDITIONAL.getKey().equals(obj.getType())) {
					isAdditionalMapPresent = true;
					break;
				}
			}
		}
		View additionMapWidget = rootView.findViewById(R.id.additional_map_widget);
		// Once hidden with GONE, the option cannot be clicked, even though the listener below is
		// still attached.
		if (isAdditionalMapPresent) {
			additionMapWidget.setVisibility(View.GONE);
		}
		additionMapWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				GraphConfig graphConfig = new GraphConfig();
				graphConfig.setType(WidgetType.MAP_ADDITIONAL.getKey());
				graphConfig.setId(0);
				// The additional map config is marked enabled, unlike the news, satellite and
				// radar configs saved directly below.
				graphConfig.setEnabled(true);
				GroupedCityFragment mapFragment = new GroupedCityFragment(graphConfig, false);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, mapFragment);
				transaction.commit();

			}
		});
		rootView.findViewById(R.id.local_news_widget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager();
						GraphConfig graphConfig = new GraphConfig();
						graphConfig.setType(WidgetType.NEWS.getKey());
						graphConfig.setEnabled(false);
						graphConfig.setExpanded(false);
						graphConfig.setId(0);
						final SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						final Gson gson = new Gson();
						SharedPreferences.Editor shareedPreferencesEditor = settings
								.edit();
						// The new id is one past the stored count. With 3 saved widgets, this
						// config gets id 4, is stored as widget4, and widgetnumber becomes 4, so
						// ids match their keys.
						int addCount = 1;
						int widgetNumber = settings.getInt("widgetnumber", 0);
						addCount = addCount + widgetNumber;
						graphConfig.setType(graphConfig.getType());
						graphConfig.setId(addCount);
						graphConfig.setEnabled(graphConfig.isEnabled());
						shareedPreferencesEditor.putInt("widgetnumber",
								addCount);
						String lastJsonToSave = gson.toJson(graphConfig);
						String prefKey = "widget" + (addCount);
						shareedPreferencesEditor.putString(prefKey,
								lastJsonToSave);
						// The count and the entry go through one editor and commit synchronously,
						// so both are written before the activity is finished.
						shareedPreferencesEditor.commit();
						
						ServiceLocator serviceLocator = ServiceLocator.instance;

						AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());
						
						// The confirmation is sent to the main activity held in the settings, and
						// then this activity is closed.
						extraAppSettings.getMainActivity()
								.showMessage(
										getString(R.string.widget_management),
										getString(R.string.widget_added),
										MessageType.INFORMATION);
						getActivity().finish();
						
					}

				});
		rootView.findViewById(R.id.satelite_image_widget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager();
						GraphConfig graphConfig = new GraphConfig();
						graphConfig.setType(WidgetType.SATELITE
								.getKey());
						// The satellite config carries a displayed name from resources; the news
						// config above sets none.
						graphConfig.setDisplayedName(getString(R.string.add_satelite_widget_string));
						graphConfig.setEnabled(false);
						graphConfig.setExpanded(false);
						graphConfig.setId(0);
						final SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						final Gson gson = new Gson();
						SharedPreferences.Editor shareedPreferencesEditor = settings
								.edit();
						int addCount = 1;
						int widgetNumber = settings.getInt("widgetnumber", 0);
						addCount = addCount + widgetNumber;
						graphConfig.setType(graphConfig.getType());
						graphConfig.setId(addCount);
						graphConfig.setEnabled(graphConfig.isEnabled());
						shareedPreferencesEditor.putInt("widgetnumber",
								addCount);
						String lastJsonToSave = gson.toJson(graphConfig);
						String prefKey = "widget" + (addCount);
						shareedPreferencesEditor.putString(prefKey,
								lastJsonToSave);
						shareedPreferencesEditor.commit();
						
						ServiceLocator serviceLocator = ServiceLocator.instance;

						AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());
						
						extraAppSettings.getMainActivity()
								.showMessage(
										getString(R.string.widget_management),
										getString(R.string.widget_added),
										MessageType.INFORMATION);
						getActivity().finish();

					}

				});
		
		// Saves a radar widget with the same numbering, commit, confirmation and finish steps as
		// the satellite option.
		rootView.findViewById(R.id.radar_image_widget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager();
						GraphConfig graphConfig = new GraphConfig();
						graphConfig.setType(WidgetType.RADAR
								.getKey());
						graphConfig.setDisplayedName(getString(R.string.add_radar_widget_string));
						graphConfig.setEnabled(false);
						graphConfig.setExpanded(false);
						graphConfig.setId(0);
						final SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						final Gson gson = new Gson();
						SharedPreferences.Editor shareedPreferencesEditor = settings
								.edit();
						int addCount = 1;
						int widgetNumber = settings.getInt("widgetnumber", 0);
						addCount = addCount + widgetNumber;
						graphConfig.setType(graphConfig.getType());
						graphConfig.setId(addCount);
						graphConfig.setEnabled(graphConfig.isEnabled());
						shareedPreferencesEditor.putInt("widgetnumber",
								addCount);
						String lastJsonToSave = gson.toJson(graphConfig);
						String prefKey = "widget" + (addCount);
						shareedPreferencesEditor.putString(prefKey,
								lastJsonToSave);
						shareedPreferencesEditor.commit();
						
						ServiceLocator serviceLocator = ServiceLocator.instance;

						AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());
						
						extraAppSettings.getMainActivity()
								.showMessage(
										getString(R.string.widget_management),
										getString(R.string.widget_added),
										MessageType.INFORMATION);
						getActivity().finish();

					}

				});
		

		return rootView;
	}
}
