/*
 * Lets the user pick a city from a search dialog and stores the choice for the rest of the app.
 * onCreate builds the dialog and registers the activity as a listener on the shared weather
 * settings. The search button sends the typed name to the nearby-city endpoint, appends each
 * returned entry to cities, hands that list to the settings and calls execute to redraw the list.
 * Tapping or selecting a row writes the chosen Place into the settings, the region store and
 * default preferences, then leaves the screen, as dismissing the dialog also does.
 */
package com.seltevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.cities.CityRegions;
import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.Place;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.Ion;

import com.seltevex.weather.jordan.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SelectCityActivity extends Activity implements DialogInterface.OnDismissListener, Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * Built in onCreate; execute checks it for null because execute is also the Callback method
	 * registered with the settings object.
	 */
	Dialog dialog = null;
	private AppSettings config;
	/**
	 * Search results in arrival order; row positions in the click and selection handlers index
	 * straight into this list, because execute builds the adapter from it.
	 */
	private ArrayList<Place> cities = new ArrayList<Place>();
	
	@Override
	public void execute() {
		// Nothing is redrawn until the settings hold an item list; searchCities sets it just
		// before calling here.
		if(config.getItemList() == null) {
		}
		else {
			// Puts the search button back in place of the spinner once results are in.
			if(dialog != null) {
					ImageView img = (ImageView) dialog.findViewById(R.id.searchbutton);
					img.setVisibility(View.VISIBLE);
					ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.search_progressbar);
					progress.setVisibility(View.INVISIBLE);
			}

			// toArray copies the current contents, so entries added later only appear after
			// another call to execute.
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(SelectCityActivity.this, android.R.layout.simple_list_item_1 , cities.toArray());
			// cityList is assigned in onCreate; before that only the button state changes.
			if(cityList != null) {
				cityList.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ServiceLocator locator = ServiceLocator.instance;
		// Looks up the shared settings under the WeatherSettings class name, then registers this
		// activity as a Callback on it.
		config = (AppSettings) locator.getService(WeatherSettings.class.getName());
		config.addListener(this);
		
		super.onCreate(savedInstanceState);

		String title = getResources().getString(R.string.selectcity_title_string);
		SpannableStringBuilder SS = new SpannableStringBuilder(title);
		StyleSpan normalStyle = new StyleSpan(android.graphics.Typeface.NORMAL);

		// Both spans cover only the first character, so the title string must be at least one
		// character long or setSpan throws.
		SS.setSpan(normalStyle, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SS.setSpan(new ScaleXSpan(1f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// The activity shows its UI only inside this dialog and sets no content view of its own.
		dialog = new Dialog(this);

		dialog.setContentView(R.layout.selectcitylayout);
		dialog.setTitle(SS);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(this);

		ImageView searchbutton = (ImageView) dialog.findViewById(R.id.searchbutton);
		searchbutton.setOnClickListener(new SearchClickListener());

		cityList = (ListView) dialog.findViewById(R.id.mylist2);
		// Selection and click both complete the pick, so focusing a row is treated the same as
		// tapping it.
		cityList.setOnItemSelectedListener(this); 
		cityList.setOnItemClickListener(this); 
		
		// The list starts empty until the first search returns.
		String[] init = {};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, init);
		cityList.setAdapter(adapter);
		
		dialog.show();

		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the name can be typed at once; onClick hides it again.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
	}

	private class SearchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ImageView img = (ImageView) dialog.findViewById(R.id.searchbutton);
			ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.search_progressbar);
			// The spinner is shown even for an empty query, and only execute or a failed search hides
			// it again.
			progress.setVisibility(View.VISIBLE);
			EditText editText = (EditText) dialog.findViewById(R.id.citynameedittext);
			String cityname = editText.getText().toString();
			if(cityname != null) {
				if(!cityname.equals("")) {
					searchCities(cityname);
				}
			}
			// The keyboard is hidden whether or not a search was sent.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public void searchCities(String query) {
		String url = "";
		try {
			// Encodes the query as UTF-8 form text, so "new city" becomes "new+city", before it is
			// appended to the base URL.
			String value = URLEncoder.encode(query, "UTF-8");

			url = WeatherSettings.nearbyCityUrl + value;
		} catch (Exception e) {
		}
		Builders.Any.B request = Ion.with(MeteoMaroc.getAppContext()).load(url);
		// Gives up after 12 seconds; the timeout arrives as a non-null exception in the callback.
		request.setTimeout(12000);

		request.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {
				// Errors only hide the spinner; the list keeps its earlier content.
				if (e != null) {
					((ProgressBar) dialog.findViewById(R.id.search_progressbar)).setVisibility(View.INVISIBLE);
				}
				else
				if (result != null) {
					// Each element must be an object holding all four fields; a missing field
					// makes get return null, and getAsString then throws.
					for(int i=0;i<result.size();i++) {
						JsonObject cityNode = result.get(i).getAsJsonObject();
						Place temp = new Place();
						// Mapping: nearby goes to summary, nearbycityid to status, name to name,
						// postal_code to region; the row handlers later read status as the city id
						// and summary as the region value.
						temp.setSummary(cityNode.get("nearby").getAsString());
						temp.setStatus(cityNode.get("nearbycityid").getAsString());
						temp.setName(cityNode.get("name").getAsString());
						temp.setRegion(cityNode.get("postal_code").getAsString());
						// Appends without clearing, so a second search adds its results after the
						// earlier ones.
						cities.add(temp);
					}
					// Setting the list first is what lets execute's null check pass.
					config.setItemList(cities);
					execute();
				}
			}
		});
	}

	// Dismissing the dialog leaves this screen
	@Override
	public void onDismiss(DialogInterface arg0) {
		onBackPressed();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
		// position matches the index in cities because execute built the adapter from that list.
		Place item = cities.get(position);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(config.getMainActivity());

        ServiceLocator locator = ServiceLocator.instance;
        CityRegions regions = (CityRegions) locator.getService(CityRegions.class.getName());
        // Records the name-to-summary pair in the shared region store before the settings change.
        regions.store(item.getName(), item.getSummary());

		config.setCityId(item.getStatus());
		config.setCityName(item.getName());
		
		SharedPreferences.Editor editor = settings.edit();
		// The displayed-city key gets the name and the city-id key gets the status value.
		editor.putString("jordanweatherdisplayedfavoriscity", item.getName());
		editor.putString("jordanweathercityidString", item.getStatus());
		// commit writes synchronously, so the preferences are saved before the screen closes.
		editor.commit();

		onBackPressed();		
    }
	
	@Override
	public void onItemSelected(AdapterView<?> arg, View arg1, int index,
			long arg3) {
		// Same update as onItemClick, except that preferences receive the summary under the
		// city-name key instead of the status under the city-id key.
		Place item = cities.get(index);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(config.getMainActivity());
		String defaultName = " \u0639\u0645\u0627\u0646";
		String defaultCityName = settings.getString("jordanweathercityname", "Amman");

		String cityID = settings.getString("jordanweatherdisplayedfavoriscity", defaultName); 
		ServiceLocator locator = ServiceLocator.instance;
        CityRegions regions = (CityRegions) locator.getService(CityRegions.class.getName());
        regions.store(item.getName(), item.getSummary());

		config.setCityId(item.getStatus());
		config.setCityName(item.getName());
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("jordanweatherdisplayedfavoriscity", item.getName());
		editor.putString("jordanweathercityname", item.getSummary());
		editor.commit();
		onBackPressed();
	}


	/**
	 * The dialog's list, assigned in onCreate and refilled by execute.
	 */
	ListView cityList;
}
