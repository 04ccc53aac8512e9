/*
 * Fills a one-day forecast tile for the city whose id and display name arrive in the fragment
 * arguments. onCreateView first asks the forecast repository for cached weather data. When there
 * is none, it posts a request to the index URL. If that request fails or returns nothing, it falls
 * back to a Firestore document keyed by the city id. Every path ends in showDayForecast, which
 * writes temperatures and condition icons into the view held in forecastView. When an animation
 * reported to this listener ends, the tile opens the text forecast screen for the same city.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.CityProvider;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Place;
import app.map.model.UiAction;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Widget showing the one-day forecast of a city.
 */
public class CityOneDayFragment extends BaseWidgetFragment {

	/**
	 * Both fields are set in onCreateView from the arguments, and are later read by onAnimationEnd
	 * and the network callbacks.
	 */
	private String cityId;
	private String cityName;
	/**
	 * Root of the inflated tile. showDayForecast looks up its labels here, so it must be set
	 * before any callback can run.
	 */
	private View forecastView;

	/**
	 * Runs only when location is enabled and the settings allow the cityForecastKey tag for this
	 * id. It records the tag through addTag before the read is issued.
	 */
	private void loadFirestoreForecasts(String cityId){

		AppSettings appSettings = (AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());

		if(appSettings.isLocationEnabled() && appSettings.isTagAllowed(WeatherSettings.cityForecastKey, cityId)) {

			appSettings.addTag(WeatherSettings.cityForecastKey, cityId);
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			db.collection(WeatherSettings.cityForecastKey).document(String.valueOf(cityId)).get()
				.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(Task<DocumentSnapshot> task) {

						if (task.isSuccessful()) {

							DocumentSnapshot snapshot = task.getResult();
							if (snapshot != null) {

								Map<String, Object> entries = snapshot.getData();

								if(entries != null) {

									// The document stores the forecasts as a JSON string in its
									// data field. A missing or empty payload makes Gson return
									// null, and the method returns without drawing.
									String data = (String) entries.get("data");
									Forecasts e = new Gson().fromJson(data, Forecasts.class);
									if (e == null || e.getForecasts() == null)
										return;
									// Each forecast is parsed and drawn into the same views, so
									// when several arrive the last one is what stays on screen.
									for (Forecast f : e.getForecasts()) {

										ForecastRepository repository = (ForecastRepository) ServiceLocator.INSTANCE.getService(ForecastRepository.class.getName());
										showDayForecast(repository.parseCityForecast(f));
									}
									Log.d("Firestore", snapshot.getId() +" Firestore=> " + data);
								}

							}
						} else {
							// Failures are only logged; the tile keeps whatever it showed before.
							Log.w("", "Error getting documents.", task.getException());
						}
					}
				});
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Switches the UI to map-mode selection. It then opens the text forecast screen with a Place
	 * whose name is the display name and whose status carries the city id.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		appSettings.setUiAction(UiAction.MAP_MODE_SELECTION);
		MainActivity activity =  appSettings.getMainActivity();
		Place myPlace = new Place();
		myPlace.setName(cityName);
		myPlace.setStatus(cityId);
		activity.openFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_text_title), myPlace);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

		forecastView = inflater.inflate(R.layout.widget_one_day_forecast, container, false);

		CityProvider repository = (ForecastRepository)ServiceLocator.INSTANCE.getService(ForecastRepository.class.getName());
		AppSettings appSettings = (AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		WeatherData myCity;
		cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
		cityId = getArguments().getString("KEY_CITY_ID");

		// A cache hit draws at once and skips both network paths.
		if((myCity = repository.getWeatherData(cityId)) != null) {

			showDayForecast(myCity);
		}
		else{

			// Adds id, api and cityid entries, each a one-element list, to the map returned by
			// getHeaders. That map is then sent as the POST body parameters.
			Map<String, List<String>> headers = appSettings.getHeaders();
			headers.put("id", Arrays.asList(cityId));
			headers.put("api", Arrays.asList(WeatherSettings.cityForecastKey));
			headers.put("cityid", Arrays.asList(cityId));

			// The request has a twelve-second timeout, and the response body is decoded straight
			// into Forecasts.
			Ion.with(MeteoMaroc.getAppContext())
				.load("POST", ((WeatherSettings) appSettings).indexUrl)
				.setTimeout(12000)
				.setBodyParameters(headers)
				.as(new TypeToken<Forecasts>() {})
				.setCallback(new FutureCallback<Forecasts>() {

					@Override
					public void onCompleted(Exception e, Forecasts result) {

						// Any exception or null body hands over to the Firestore fallback, so that
						// read happens only after this request has failed.
						if (e != null || result == null){

							loadFirestoreForecasts(cityId);
							return;
						}

						if (result != null) {

							if (result.getForecasts() != null) {

								// A result with a null forecast list draws nothing and does not
								// trigger the fallback.
								for (Forecast forecast : result.getForecasts()) {

									ForecastRepository repository = (ForecastRepository) ServiceLocator.INSTANCE.getService(ForecastRepository.class.getName());
									showDayForecast(repository.parseCityForecast(forecast));
								}
							}
						}
					}
			});
		}



		return forecastView;
	}

	/**
	 * Draws nothing unless the data has a DAY_ONE entry. Each period label and icon is guarded on
	 * its own, so a missing period leaves that view as inflated.
	 */
	private void showDayForecast(WeatherData myCity) {
		if(myCity != null) {

			if (myCity.getDay(ForecastDay.DAY_ONE) != null) {

				TextView morningTemperature = forecastView.findViewById(R.id.morningtemperature);
				// Values are shown followed by a degree sign; for example, 21 becomes 21°.
				morningTemperature.setText(myCity.getMorningTemp(ForecastDay.DAY_ONE) +  "\u00B0");
				TextView afternoonTemperature = forecastView.findViewById(R.id.daytemperature);
				afternoonTemperature.setText(myCity.getDayTemp(ForecastDay.DAY_ONE) +  "\u00B0");
				TextView eveningTemperature = forecastView.findViewById(R.id.eveningtemperature);
				if (myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.EVENING) != null) {
					eveningTemperature.setText(myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.EVENING).getWindSpeed() +  "\u00B0");
				}
				// The night slot is filled from the NIGHT period of DAY_TWO. It stays untouched
				// when the second day or its night period is missing.
				TextView nightTemperature = forecastView.findViewById(R.id.nighttemperature);
				if (myCity.getDay(ForecastDay.DAY_TWO) != null && myCity.getDay(ForecastDay.DAY_TWO).getPeriodData(DayPeriod.NIGHT) != null) {
					nightTemperature.setText(myCity.getDay(ForecastDay.DAY_TWO).getPeriodData(DayPeriod.NIGHT).getWindSpeed() +  "\u00B0");
				}

				ImageView morningImage = (ImageView) forecastView.findViewById(R.id.morningcondition);
				if (myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.MORNING) != null) {
					// getConditionIcon gets true for the morning and day icons, and false for the
					// evening and night icons.
					morningImage.setImageResource(TextFormatter.getConditionIcon(myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.MORNING).getCondition(), true));
				}

				ImageView afternoonImage = (ImageView) forecastView.findViewById(R.id.daycondition);

				if (myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.DAY) != null) {
					afternoonImage.setImageResource(TextFormatter.getConditionIcon(myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.DAY).getCondition(), true));
				}

				ImageView eveningImage = (ImageView) forecastView.findViewById(R.id.eveningcondition);
				if (myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.EVENING) != null) {
					eveningImage.setImageResource(TextFormatter.getConditionIcon(myCity.getDay(ForecastDay.DAY_ONE).getPeriodData(DayPeriod.EVENING).getCondition(), false));
				}

				ImageView nightImage = (ImageView) forecastView.findViewById(R.id.nightcondition);

				if (myCity.getDay(ForecastDay.DAY_TWO) != null && myCity.getDay(ForecastDay.DAY_TWO).getPeriodData(DayPeriod.NIGHT) != null) {
					nightImage.setImageResource(TextFormatter.getConditionIcon(myCity.getDay(ForecastDay.DAY_TWO).getPeriodData(DayPeriod.NIGHT).getCondition(), false));
				}
			}
		}
	}

	@Override
	public String getSubtitle() {
		return "";
	}
}
