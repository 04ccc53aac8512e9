package core.app.weather;

import app.map.model.WeatherRepository;

/**
 * Gives a city's cached forecast (ForecastRepository).
 */
public interface ForecastProvider extends WeatherRepository {
}
