package app.map.model;

/**
 * Where a screen finds a city's cached forecast (ForecastRepository).
 */
public interface ForecastSource extends WeatherRepository {
}
