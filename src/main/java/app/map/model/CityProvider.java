package app.map.model;

/**
 * Gives a city's forecast, cached or parsed from the server's reply (ForecastRepository).
 */
public interface CityProvider extends WeatherRepository {
}
