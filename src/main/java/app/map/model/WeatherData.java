package app.map.model;

import java.util.List;

/**
 * Weather for one city, holding per-day and per-period forecasts.
 */
public interface WeatherData {

    boolean isFavorite();

    /**
     * Lookup by enum day, or by a string day id (date key) below.
     */
    Forecast2 getForecastFor(ForecastDay day, DayPeriod period);

    Forecast2 getForecast(String dayId, DayPeriod period);

    String getName();

    void setLowLimit(double value);

    void setLatitude(double latitude);

    void addForecast(Forecast2 forecast);

    void addListener(WeatherDataListener listener);

    void setName( String cityName);

    int setGmtOffset(int gmtlag);

    List<Forecast2> getHourlyForecasts();

    /**
     * Stores the period forecasts for one day, by its day id and by its date key.
     */
    void putDayData( String dayId,  String dateKey, PeriodForecasts forecasts);

    PeriodForecasts getDay( ForecastDay day);

    PeriodForecasts getDay( String dayId);

    int getMorningTemp(ForecastDay day);

    String getCityId();

    void setCityId( String cityId);

    double getLowLimit();

    void setSunrise( String time);

    int getDayTemp( ForecastDay day);

    void setSunset( String time);

    String getSunrise();

    int getGmtOffset();

    String getDescription();

    double getHighLimit();

    float getLatitude();

    float getLongitude();

    String getSunset();

    void setHighLimit(double value);

    void setLongitude(double longitude);

    void setX(float x);

    void setY(float y);

    float getX();

    float getY();

    void removeListener(WeatherDataListener listener);

}
