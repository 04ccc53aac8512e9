/*
 * Keeps parsed city weather in a map keyed by city id and tells registered WeatherObserver
 * instances about each stored city. Both parse methods turn a Forecast response into a
 * WeatherData: parseDetailedForecast rebuilds the hourly list, while parseCityForecast fills
 * per-day PeriodForecasts. Each ends in putCity, which replaces the stored entry and calls every
 * observer. The isFloat, isInteger and isDouble helpers test text before it is parsed, and
 * mapDataByCity is a separate map that callers read and fill directly.
 */
package app.map.model;

import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;

import app.map.util.TextFormatter;
import core.app.weather.ForecastProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ForecastRepository implements WeatherRepository, CityProvider, ForecastSource, ForecastProvider {
	
	/**
	 * One WeatherData per city id; putCity with an existing id replaces the old entry.
	 */
	private Map<String, WeatherData> cityMap = new HashMap<String, WeatherData>();
	private ArrayList<WeatherObserver> listeners = new ArrayList<WeatherObserver>();
	
	/**
	 * Stores first, then calls every observer in registration order, so an observer that reads the
	 * repository already sees the new city.
	 */
	public void putCity(String cityId, WeatherData city)
	{
		cityMap.put(cityId, city);
		
		for (WeatherObserver observer : listeners) {
			observer.onWeatherLoaded(city);
		}
	}
	
	/**
	 * Returns the HashMap's values view, which follows later puts rather than being a snapshot.
	 */
	@Override
	public Collection<WeatherData> getCities() {
		return cityMap.values();
	}

	@Override
	public WeatherData getWeatherData(String id) {
		return cityMap.get(id);
	}

	@Override
	public void unregister(WeatherObserver observer) {
		listeners.remove(observer);
	}

	/**
	 * New observers at once get onWeatherLoaded for every city already stored, so they need not
	 * wait for the next putCity.
	 */
	@Override
	public void register(WeatherObserver observer) {
		listeners.add(observer);
		
		for (WeatherData city : cityMap.values()) {
			observer.onWeatherLoaded(city);
		}
	}
	
	/**
	 * Returns the live map itself; MapPageFragment looks it up by the country argument.
	 */
	public HashMap<String, MapData> getMapDataByCity(){
		return mapDataByCity;
	}
	
	private HashMap<String,MapData> mapDataByCity = new HashMap<String, MapData>();

	/**
	 * Float.parseFloat(null) throws NullPointerException rather than NumberFormatException, so
	 * null is checked first.
	 */
	public static boolean isFloat(String s) {
		if (s == null)
			return false;
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * No null check is needed: Integer.parseInt(null) throws NumberFormatException, so null gives
	 * false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Double.parseDouble(null) throws NullPointerException, hence the explicit null test.
	 */
	public static boolean isDouble(String s) {
		if (s == null)
			return false;
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * An existing city keeps its header fields. Each call replaces its hourly list with this
	 * forecast's entries. The sunrise and sunset left at the end come from the last datum.
	 */
	public WeatherData parseDetailedForecast(Forecast forecast) {
		WeatherData cityWeather = cityMap.get(forecast.getCityid());
		if (cityWeather == null) {
			cityWeather = new CityWeather();
			cityWeather.setName(forecast.getName());
			cityWeather.setCityId(forecast.getCityid());

			if (forecast.getX() != null && isFloat(forecast.getX()))
				cityWeather.setX(Float.parseFloat(forecast.getX()));

			if (forecast.getY() != null && isFloat(forecast.getY()))
				cityWeather.setY(Float.parseFloat(forecast.getY()));


			if (forecast.getLatitude() != null && isDouble(forecast.getLatitude()))
				cityWeather.setLatitude(Double.parseDouble(forecast.getLatitude()));
			if (forecast.getLongitude() != null && isDouble(forecast.getLongitude()))
				cityWeather.setLongitude(Double.parseDouble(forecast.getLongitude()));
			cityWeather.setGmtOffset(forecast.getGmtlag());
		}

		// Clearing first means the list holds only this forecast's periods, not ones from an
		// earlier call.
		cityWeather.getHourlyForecasts().clear();
		for (Datum datum : forecast.getData()) {
			cityWeather.setSunrise(datum.getSunrise());
			cityWeather.setSunset(datum.getSunset());
			for (Cd period : datum.getCds()) {
				Forecast2 f2 = new Forecast2();
				f2.setCondition(TextFormatter.conditionOf(period.getCd()));

				if (period != null && isInteger(period.getTp()))
					f2.setWindSpeed(Integer.parseInt(period.getTp()));
				f2.setNote(datum.getDay());
				if (period != null && isInteger(period.getHm()))
					f2.setHumidity(Integer.parseInt(period.getHm()));

				if (period != null && isInteger(period.getSp()))
					f2.setPrecipitationChance(Integer.parseInt(period.getSp()));
				if (period != null && isInteger(period.getDir()))
					f2.setWindDirection(TextFormatter.windDirectionOf(Integer.parseInt(period.getDir())));
				if (period != null && isInteger(period.getP()))
					f2.setUvIndex(Integer.parseInt(period.getP()));
				if (period != null && isFloat(period.getQpf()))
					f2.setPrecipitationAmount(Float.parseFloat(period.getQpf()));

				f2.setDescription(period.getSm());

				// A condition code containing "night" marks the entry NIGHT; everything else,
				// including a null code, becomes DAY.
				if (period.getCd() != null && period.getCd().contains("night"))
					f2.setPeriod(DayPeriod.NIGHT);
				else
					f2.setPeriod(DayPeriod.DAY);

				if (period != null && isInteger(period.getHr()))
					f2.setHour(Integer.parseInt(period.getHr()));

				cityWeather.addForecast(f2);
			}

		}
		// Also runs for an existing city, so observers hear about every reparse.
		putCity(cityWeather.getCityId(),cityWeather);
		return cityWeather;
	}

	/**
	 * Builds one PeriodForecasts per datum, holding sunrise as title text and sunset as summary
	 * text, and files each period under the window it falls in.
	 */
	public WeatherData parseCityForecast(Forecast forecast) {
		WeatherData cityWeather = cityMap.get(forecast.getCityid());
		if (cityWeather == null) {
			cityWeather = new CityWeather();
			cityWeather.setName(forecast.getName());
			cityWeather.setCityId(forecast.getCityid());
			// Non-empty X and Y go straight to Float.parseFloat, so they must be numeric text
			// here.
			if (forecast.getX() != null && !"".equals(forecast.getX()))
				cityWeather.setX(Float.parseFloat(forecast.getX()));

			if (forecast.getY() != null && !"".equals(forecast.getY()))
				cityWeather.setY(Float.parseFloat(forecast.getY()));

			if (forecast != null && isDouble(forecast.getLatitude()))
				cityWeather.setLatitude(Double.parseDouble(forecast
						.getLatitude()));
			if (forecast != null && isDouble(forecast.getLongitude()))
				cityWeather.setLongitude(Double.parseDouble(forecast.getLongitude()));
			cityWeather.setGmtOffset(forecast.getGmtlag());
		}

		for (Datum datum : forecast.getData()) {
			PeriodForecasts forecasts = new PeriodForecasts();
			forecasts.setTitleText(datum.getSunrise());
			forecasts.setSummaryText(datum.getSunset());
			for (Cd period : datum.getCds()) {
				Forecast2 f2 = new Forecast2();
				f2.setCondition(TextFormatter.conditionOf(period.getCd()));

				if (period != null && isInteger(period.getTp()))
					f2.setWindSpeed(Integer.parseInt(period.getTp()));
				f2.setNote(datum.getDay());
				if (period != null && isInteger(period.getHm()))
					f2.setHumidity(Integer.parseInt(period.getHm()));

				if (period != null && isInteger(period.getSp()))
					f2.setPrecipitationChance(Integer.parseInt(period.getSp()));
				if (period != null && isInteger(period.getDir()))
					f2.setWindDirection(TextFormatter.windDirectionOf(Integer.parseInt(period.getDir())));
				if (period != null && isInteger(period.getP()))
					f2.setUvIndex(Integer.parseInt(period.getP()));
				if (period != null && isFloat(period.getQpf()))
					f2.setPrecipitationAmount(Float.parseFloat(period.getQpf()));

				// Only the windows "06", "12", "18" and "00" are stored, as MORNING, NOON, EVENING
				// and NIGHT; a Forecast2 for any other hour is built and then dropped.
				String window = period.getHr();

				if (window.equalsIgnoreCase("06")) {
					f2.setPeriod(DayPeriod.MORNING);
					forecasts.setForecast(DayPeriod.MORNING, f2);
				} else if (window.equalsIgnoreCase("00")) {
					f2.setPeriod(DayPeriod.NIGHT);
					forecasts.setForecast(DayPeriod.NIGHT, f2);
				} else if (window.equalsIgnoreCase("18")) {
					f2.setPeriod(DayPeriod.EVENING);
					forecasts.setForecast(DayPeriod.EVENING, f2);
				} else if (window.equalsIgnoreCase("12")) {
					f2.setPeriod(DayPeriod.NOON);
					forecasts.setForecast(DayPeriod.NOON, f2);
				}
			}

			// CityWeather files the block under the ForecastDay parsed from the day text and also
			// under the date string as the key.
			cityWeather.putDayData(datum.getDay(), datum.getDate(), forecasts);

		}
		putCity(cityWeather.getCityId(),cityWeather);
		return cityWeather;
	}
}
