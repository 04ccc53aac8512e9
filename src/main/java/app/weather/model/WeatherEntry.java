/*
 * Holds one weather reading, a name, city id, temperature and humidity, filled in through setters
 * after the no-argument constructor; only the name, temperature and humidity can be read back.
 */
package app.weather.model;

public  class WeatherEntry {

    private String name;
    private String cityId;
    private float temperature;
    private float humidity;

    public WeatherEntry() {


    }
    public String getName() {
        return name;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setSummary(String summary) {
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setName(String name) {
        this.name=name;
    }

    public void setHumidity(float humidity) {
        this.humidity=humidity;
    }

    public void setTemperature(float temperature) {
        this.temperature=temperature;
    }
}
