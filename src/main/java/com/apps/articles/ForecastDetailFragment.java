/*
 * Shows a four-day forecast for the city held in AppSettings, each day with a noon summary, a
 * night summary and a date label. onCreateView first draws the WeatherData cached in
 * ForecastRepository. When there is none, it POSTs to the settings' indexUrl with Ion, and if that
 * fails or returns nothing, it reads a JSON copy from Firestore through loadFirestoreForecasts.
 * Each path ends in showForecast, which fills the views found through rootView using typeface and
 * articleFontSize. A change to the font size preference redraws whatever currentForecast holds.
 */
package com.apps.articles;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Forecast2;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ForecastDetailFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Inflated in onCreateView. showForecast looks up every TextView through it, so showForecast
     * cannot draw before onCreateView has run.
     */
    View rootView;
	/**
	 * Loaded from the Midan.ttf asset in onCreateView and applied to every summary and date label.
	 */
	Typeface typeface ;
	private AdView adView;
	/**
	 * Text size in sp for the summaries; date labels use this plus 5. onCreateView replaces it
	 * from preferences, so 20 only applies while the preference is unset.
	 */
	private int articleFontSize =20;
	/**
	 * Set from the cache or from the POST response and redrawn by onSharedPreferenceChanged; null
	 * until one of those yields data.
	 */
	WeatherData currentForecast;
	/**
	 * Runs only when location is enabled and the settings allow a refresh for this city. It reads
	 * the document named cityid in the collection WeatherSettings.cityForecastKey. Its "data"
	 * field is a JSON string shaped like the POST response, parsed with Gson into Forecasts, and
	 * each usable entry is parsed by ForecastRepository and drawn.
	 */
	private void loadFirestoreForecasts(String cityid) {
		ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
		AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
		if (appSettings.isLocationEnabled() && 
				appSettings.isTagAllowed(
						WeatherSettings.cityForecastKey, cityid)) {
			
			// The mark is written before the async request, so a request that fails still counts
			// as a refresh and is not retried until isTagAllowed allows it again.
			appSettings.addTag(
					WeatherSettings.cityForecastKey, cityid);
			FirebaseFirestore.getInstance().collection(WeatherSettings.cityForecastKey).document(String.valueOf(cityid)).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
							// A failed read only logs a warning; nothing else is tried after
							// Firestore.
							if (task.isSuccessful()) {
                            	DocumentSnapshot document = task.getResult();
	                            // A missing document, or one without fields, ends here with
	                            // nothing drawn.
	                            if (document != null && document.getData() != null) {
	                                String cities = (String) document.getData().get("data");
	                                // The cast above throws ClassCastException if "data" holds a
	                                // non-string value; a missing value just returns.
	                                if (cities == null) return;
	                    			for  (Forecast forecast : new Gson().fromJson(cities, Forecasts.class).getForecasts()) {
	                    			
	                                    ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
	                                    ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());
	                                    
	                    			    // Entries with a null or empty city id are skipped. Each
	                    			    // other entry triggers a full redraw, so with several
	                    			    // entries the last one stays on screen.
	                    			    if (forecast != null && forecast.getCityid() != null && (!"".equals(forecast.getCityid()))) {
	                    			    	showForecast(forecastRepository.parseCityForecast(forecast));
	                    			   }
	                    			}
									Log.d("Firestore", document.getId() + " Firestore=> "+ cities );

		                        } 
                            }else {
                            	Log.w("", "Error getting documents.", task.getException());
							}
                        }
                    });
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// The new size is shown at once.
		if (key.equals("moobilesoftarticlefontsize")) {
			// 16 is the fallback here if the key is removed, while onCreateView falls back to the
			// field value of 20.
			articleFontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
			// showForecast draws nothing when currentForecast is null or the fragment is detached.
			showForecast(currentForecast);
		}

	}
	 /**
	  * Puts the ids in the arguments Bundle, which Android keeps when it recreates the fragment.
	  */
	 public static ForecastDetailFragment newInstance(String id,String cityname) {
		 Bundle arguments = new Bundle();
		 arguments.putString("nearbycityid", id);
		 arguments.putString("cityname", cityname);
		 ForecastDetailFragment fragment = new ForecastDetailFragment();
	     fragment.setArguments(arguments);
	     return fragment;
	 }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to container
    	// itself.
    	rootView = inflater.inflate(R.layout.enhanceddetailweatherlayout, container, false);
        // This call needs an attached activity. getActivity() is the host activity, the same value that
        // showForecast checks for null.
        getActivity().setProgressBarIndeterminateVisibility(true);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),"Midan.ttf");
        SharedPreferences  sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The current field value, 20, is the default when the preference is unset.
		articleFontSize = sharedPref.getInt("moobilesoftarticlefontsize", articleFontSize);
		// From here on, size changes reach onSharedPreferenceChanged.
		sharedPref.registerOnSharedPreferenceChangeListener(this);
		ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
    	((TextView) rootView.findViewById(R.id.cityname)).setText(appSettings.getCityName());
    	// Final because the Ion callback below reads it.
    	final String cityid = appSettings.getCityId();
        ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
        // A cached forecast is drawn at once, and no request is made.
        currentForecast = ((ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName())).getWeatherData(cityid);
    	if (currentForecast != null) {
    		showForecast(currentForecast);
    	} else {
	        // The keys put below go into the map returned by appSettings, which Ion then sends as
	        // body parameters.
	        Map<String, List<String>> headers = appSettings.getHeaders();
	        
	        // "id" and "cityid" both carry the city id, and "api" carries the same key that names
	        // the Firestore collection.
	        headers.put("id", Arrays.asList(cityid));
	        headers.put("api", Arrays.asList(WeatherSettings.cityForecastKey));
	        headers.put("cityid", Arrays.asList(cityid));
	        // The timeout is 12000 ms, and the response is parsed as Forecasts. Any error,
	        // including a timeout, reaches onCompleted as e.
	        Ion.with(MeteoMaroc.getInstance())
	        		.load("POST", ((WeatherSettings) appSettings).indexUrl)
	        		.setTimeout(12000).setBodyParameters(headers)
	        		.as(new TypeToken<Forecasts>() {}).setCallback(new FutureCallback<Forecasts>() {
	            @Override
	            public void onCompleted(Exception e, Forecasts forecasts) {
						if (e != null || forecasts == null) {
							// fall back to the Firestore copy when the request fails
							loadFirestoreForecasts(cityid);
						} else {
							// This uses the same filtering as the Firestore path, but each parsed
							// entry is also kept in currentForecast. With several entries, the
							// last valid one is what stays shown and what font changes redraw.
							for  (Forecast forecast : forecasts.getForecasts()) {
							
	                            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
	                            
	                            ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());
							    if (forecast != null && forecast.getCityid() != null && (!"".equals(forecast.getCityid()))) {
							    	currentForecast = forecastRepository.parseCityForecast(forecast);
							    	showForecast(currentForecast);
							    }
							}
					}
	            }
	        });
    	}
      
            appSettings.onScreenShown();
        // GONE hides the banner without leaving empty space in the layout.
        adView = (AdView)rootView.findViewById(R.id.adarticle);
        if (!appSettings.isAdsEnabled()) {
            adView.setVisibility(View.GONE);
        } else {
      
        adView.loadAd(appSettings.buildAdRequest());
        }
        return rootView;
    }
	
	/**
	 * Returns the text for one day and period, or "" when the data is missing or the period is
	 * neither NOON nor NIGHT. NOON pairs the noon wind speed with that day's MORNING wind speed,
	 * so a day with NOON data must also have MORNING data. NIGHT pairs it with the NIGHT wind
	 * speed of TextFormatter.nextDay(forecastDay), so the day yields "" when that day has no night
	 * data.
	 */
	private String buildDaySummary(WeatherData weatherData, ForecastDay forecastDay, DayPeriod dayPeriod) {
		
		ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
		Forecast2 forecast = weatherData.getDay(forecastDay) == null ? null : weatherData.getDay(forecastDay).getPeriodData(dayPeriod);
		if (forecast != null) {
			if ( DayPeriod.NOON.equals(dayPeriod)) {
				// The time string is fixed per period: "12:00:00" for noon and "00:00:00" for
				// night, both with "AR".
				return TextFormatter.buildSummary(

                        forecast.getCondition(),
                        forecast.getWindSpeed(),
                        weatherData.getDay(forecastDay).getPeriodData(DayPeriod.MORNING).getWindSpeed(),
                        forecast.getPrecipitationChance(),
                        forecast.getWindDegrees(),
                        "12:00:00", "AR");
	  		   
			} else if ( DayPeriod.NIGHT.equals(dayPeriod)) {
				
				if (weatherData.getDay(TextFormatter.nextDay(forecastDay)) != null && weatherData.getDay(TextFormatter.nextDay(forecastDay)).getPeriodData(DayPeriod.NIGHT) != null) {
					return TextFormatter.buildSummary(

                            forecast.getCondition(),
                            forecast.getWindSpeed(),
                            weatherData.getDay(TextFormatter.nextDay(forecastDay)).getPeriodData(DayPeriod.NIGHT).getWindSpeed(),
							forecast.getPrecipitationChance(),
							forecast.getWindDegrees(),
                            "00:00:00", "AR");
				} 
			} 
			
		}
		return "";
	}
    /**
     * Draws nothing unless weatherData exists, has DAY_ONE and the fragment is attached to an
     * activity; the empty branches are those guards. It then fills four day columns, each with a
     * noon summary, a night summary and a date label. A summary whose data is missing becomes an
     * empty string, so later days may show blank text.
     */
    private void showForecast(WeatherData weatherData) {
	   
	   ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
       AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
       FragmentActivity activity = getActivity();
       if (weatherData == null) {
       } else
           if (weatherData.getDay(ForecastDay.DAY_ONE) == null) {
       } else
           if ((! isAdded()) || activity == null) {
       }
       else {
    	     weatherData.getDay(ForecastDay.DAY_ONE)
                   .getPeriodData(DayPeriod.NOON);
          // Day one is dated appSettings.getCurrentDate(), and days two to four add 1, 2 and 3
          // days.
          String day1DayStr = this.buildDaySummary(weatherData, ForecastDay.DAY_ONE, DayPeriod.NOON);
          TextView day1DayTV = (TextView)this.rootView.findViewById(R.id.day1day);
          day1DayTV.setText((CharSequence)day1DayStr);
          day1DayTV.setTypeface(typeface);
          day1DayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          String day1NightStr = this.buildDaySummary(weatherData, ForecastDay.DAY_ONE, DayPeriod.NIGHT);
          TextView day1NightTV = (TextView)this.rootView.findViewById(R.id.day1night);
          day1NightTV.setText((CharSequence)day1NightStr);
          day1NightTV.setTypeface(typeface);
          day1NightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          TextView day1DateTV = (TextView)this.rootView.findViewById(R.id.day1date);
          day1DateTV.setTypeface(typeface);
          // Date labels are 5 sp larger than the summaries, for example 25 sp with the default
          // size 20.
          day1DateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize + 5);
          // The day name is cut to its first three characters and upper-cased before translation.
          // formatDayName must therefore return at least three characters, or substring throws.
          day1DateTV.setText(TextFormatter.translate(TextFormatter.formatDayName(ForecastDay.DAY_ONE, appSettings.getCurrentDate()).substring(0, 3).toUpperCase(), getResources()) 
                  + " " + addDaysToDate(appSettings.getCurrentDate(),0));
          String day2DayStr = this.buildDaySummary(weatherData, ForecastDay.DAY_TWO, DayPeriod.NOON);
          TextView day2DayTV = (TextView)this.rootView.findViewById(R.id.day2day);
          day2DayTV.setText((CharSequence)day2DayStr);
          day2DayTV.setTypeface(typeface);
          
 		 day2DayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          // DAY_THREE may be missing; day two's night summary below handles that.
          if (weatherData.getDay(ForecastDay.DAY_THREE) != null) weatherData.getDay(ForecastDay.DAY_THREE).getPeriodData(DayPeriod.NIGHT);
          String day2NightStr = this.buildDaySummary(weatherData, ForecastDay.DAY_TWO, DayPeriod.NIGHT);
          TextView day2NightTV = (TextView)this.rootView.findViewById(R.id.day2night);
          day2NightTV.setText((CharSequence)day2NightStr);
          day2NightTV.setTypeface(typeface);
          day2NightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          TextView day2DateTV = (TextView)this.rootView.findViewById(R.id.day2date);
          day2DateTV.setTypeface(typeface);
          day2DateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize + 5);
          day2DateTV.setText(TextFormatter.translate(TextFormatter.formatDayName(ForecastDay.DAY_TWO, appSettings.getCurrentDate()).substring(0, 3).toUpperCase(), MeteoMaroc.getInstance().getResources()) + " " + addDaysToDate(appSettings.getCurrentDate(), 1));
          String day3DayStr = this.buildDaySummary(weatherData, ForecastDay.DAY_THREE, DayPeriod.NOON);
          TextView day3DayTV = (TextView)this.rootView.findViewById(R.id.day3day);
          day3DayTV.setText((CharSequence)day3DayStr);
          day3DayTV.setTypeface(typeface);
        
          day3DayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          if (weatherData.getDay(ForecastDay.DAY_FOUR) != null) weatherData.getDay(ForecastDay.DAY_FOUR).getPeriodData(DayPeriod.NIGHT);
          String day3NightStr = this.buildDaySummary(weatherData, ForecastDay.DAY_THREE, DayPeriod.NIGHT);
          TextView day3NightTV = (TextView)this.rootView.findViewById(R.id.day3night);
          day3NightTV.setText((CharSequence)day3NightStr);
          day3NightTV.setTypeface(typeface);
          
          day3NightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          TextView day3DateTV = (TextView)this.rootView.findViewById(R.id.day3date);
          day3DateTV.setTypeface(typeface);
          day3DateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize + 5);
          day3DateTV.setText(TextFormatter.translate(TextFormatter.formatDayName(ForecastDay.DAY_THREE, appSettings.getCurrentDate()).substring(0, 3).toUpperCase(), getResources()) + " " + addDaysToDate(appSettings.getCurrentDate(), 2));
          String day4DayStr = this.buildDaySummary(weatherData, ForecastDay.DAY_FOUR, DayPeriod.NOON);
          TextView day4DayTV = (TextView)this.rootView.findViewById(R.id.day4day);
          day4DayTV.setText((CharSequence)day4DayStr);
          day4DayTV.setTypeface(typeface);
          
          day4DayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          if (weatherData.getDay(ForecastDay.DAY_FIVE) != null) weatherData.getDay(ForecastDay.DAY_FIVE).getPeriodData(DayPeriod.NIGHT);
          String day4NightStr = this.buildDaySummary(weatherData, ForecastDay.DAY_FOUR, DayPeriod.NIGHT);
          TextView day4NightTV = (TextView)this.rootView.findViewById(R.id.day4night);
          day4NightTV.setText((CharSequence)day4NightStr);
          day4NightTV.setTypeface(typeface);
          
          day4NightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize);
          TextView day4DateTV = (TextView)this.rootView.findViewById(R.id.day4date);
          day4DateTV.setTypeface(typeface);
          day4DateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, articleFontSize + 5);
          day4DateTV.setText(TextFormatter.translate(TextFormatter.formatDayName(ForecastDay.DAY_FOUR, appSettings.getCurrentDate()).substring(0, 3).toUpperCase(), getResources()) + " " + addDaysToDate(appSettings.getCurrentDate(), 3));
       }
    }
    
    /**
     * Parses dateStr as yyyy-MM-dd and returns the date nbDays later in the same format. An
     * unparsable string leaves date null, so after the stack trace prints, the next statement
     * throws NullPointerException.
     */
    private String addDaysToDate(String dateStr, int nbDays) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// whole days plus a two hour shift
		String newStartDate = new SimpleDateFormat("yyyy-MM-dd").format(
		    date.getTime() + 
           (nbDays*24*3600*1000) + (2*3600*1000));
		return newStartDate;
	}
}
