/*
 * Callback handed a loaded WeatherData, registered through WeatherRepository.register and
 * unregister.
 */
package app.map.model;

public interface WeatherObserver {

    void onWeatherLoaded(WeatherData data);

}
