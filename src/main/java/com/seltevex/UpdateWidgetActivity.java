/*
 * Hosts the screen for adding or editing one widget. It chooses the fragment placed into
 * content_frame from the launching intent's extras. It first sets the action bar subtitle to the
 * main activity's title for the current day period. It then places a GroupedCityFragment for the
 * additional map type, one of two city fragments chosen by isDarkMode when the intent marks the
 * default fragment, and a CityWidgetFragment otherwise. The up arrow behaves like the back button.
 */
package com.seltevex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.citysearch.CityWidgetFragment;
import app.citysearch.SelectCityFragment;
import app.citysearch.CitySearchFragment;
import app.citysearch.GroupedCityFragment;
import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.WeatherSettings;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;

import com.apps.mainpage.GraphConfig;
import com.apps.mainpage.WidgetType;
import com.seltevex.weather.jordan.R;

/**
 * Update widgets activity
 * 
 */
public class UpdateWidgetActivity extends AppCompatActivity {
	/**
	 * Manager for the fragments placed into content_frame; taken from getSupportFragmentManager() once the content view is
	 * set.
	 */
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addwidgetactivitylayout);

        // Get the service locator
        ServiceLocator serviceLocator = ServiceLocator.instance;

        // Current day period from the settings
        AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());
        // The period is computed by DayIndex from four settings values and is only used for the
        // subtitle below.
        DayPeriod actualDayPeriod = DayIndex.periodFor(extraAppSettings.getPageCount(), extraAppSettings.getMinTemp(),
                extraAppSettings.getUpdateInterval(), extraAppSettings.getVersionCode());
        
        // The subtitle and up arrow are set only when the action bar, the settings and the main
        // activity all exist; otherwise the bar keeps its defaults.
        if (getSupportActionBar() != null && extraAppSettings != null && extraAppSettings.getMainActivity() != null)  {
	        getSupportActionBar().setSubtitle(extraAppSettings.getMainActivity().getPeriodTitle(actualDayPeriod));
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

		fragmentManager = getSupportFragmentManager();
		// Missing extras give a null key, id 0 and a false default flag. A null key therefore
		// fails the map check and, unless the default flag is set, reaches the last branch with a
		// null type.
		String key = getIntent().getStringExtra("KEY_WIDGET_TYPE");
		int id = getIntent().getIntExtra("KEY_WIDGET_ID", 0);
		boolean isDefaultFragment = getIntent().getBooleanExtra("KEY_WIDGET_IS_DEFAULT", false);
		// the additional map widget uses its own fragment
		if (WidgetType.MAP_ADDITIONAL.getKey().equals(key)) {
			GraphConfig graphConfig = new GraphConfig();
			graphConfig.setType(key);
			graphConfig.setId(id);
			// Passes true here, while the selection screen passes false when it opens these
			// fragments for a new widget.
			GroupedCityFragment mapFragment = new GroupedCityFragment(graphConfig, true);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, mapFragment);
			transaction.commit();
		} else if (isDefaultFragment) {
			Fragment defaultFragment;
			if (extraAppSettings.isDarkMode()) {
				defaultFragment = SelectCityFragment.newInstance("");
			} else {
				defaultFragment = CitySearchFragment.newInstance("");
			}
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, defaultFragment);
			transaction.commit();
		} else {
			GraphConfig graphConfig = new GraphConfig();
			graphConfig.setType(key);
			graphConfig.setId(id);
			CityWidgetFragment cityFragment = new CityWidgetFragment(graphConfig, true);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, cityFragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home id is the action bar's up arrow. Handling it as back and returning true stops
		// further dispatch.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
