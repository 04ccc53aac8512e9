/*
 * Looks up WeatherData by city id, lists every city, turns a Forecast into WeatherData and
 * registers WeatherObserver callbacks.
 */
package app.map.model;

import com.apps.managers.Forecast;

import java.util.Collection;

public interface WeatherRepository {

    WeatherData getWeatherData(String cityID);

    Collection<WeatherData> getCities();

    void register(WeatherObserver observer);

    void unregister(WeatherObserver observer);

    WeatherData parseCityForecast(Forecast forecast);
}
