package app.map.model;

import java.util.Collection;

/**
 * Holds weather data keyed by city id.
 */
public interface WeatherRepository {

    WeatherData getWeatherData(String cityID);

    Collection<WeatherData> getAllWeatherData();

    void addObserver(WeatherObserver observse);
}
