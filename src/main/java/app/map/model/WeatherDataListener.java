/*
 * Callback handed a WeatherData, registered through WeatherData.addListener and removeListener.
 */
package app.map.model;

public interface WeatherDataListener {

    void onWeatherData(WeatherData data);
}
