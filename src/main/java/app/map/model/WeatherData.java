package app.map.model;

import java.util.List;

/**
 * Weather for one city, holding per-day and per-period forecasts.
 */
public interface WeatherData {

    boolean isValid();

    /**
     * Lookup by enum day, or by a string day id in the overload below.
     */
    Forecast2 getForecast(ForecastDay day, DayPeriod period);

    Forecast2 getForecast(String dayId, DayPeriod period);

    String getCityName();

    void setMinTemp(double t);

    void setLatitude(float c);

    void addForecast(Forecast2 forecast);

    void addListener(WeatherDataListener listener);

    void setCityName( String cityName);

    int getIndex(int id);

    List<Forecast2> getForecasts();

    /**
     * Stores the period forecasts for one date and city.
     */
    void setDayForecasts( String date,  String cityId, PeriodForecasts forecasts);

    PeriodForecasts getPeriodForecasts( ForecastDay day);

    PeriodForecasts getPeriodForecasts( String dayId);

    int getHumidity(ForecastDay day);

    String getCityId();

    void setCityId( String cityId);

    double getMinTemp();

    void setDate( String date);

    int getDayIndex( ForecastDay day);

    void setSummary( String summary);

    String getDate();

    int getCount();

    String getSummary();

    double getMaxTemp();

    float getLatitude();

    float getLongitude();

    String getUnit();

    void setMaxTemp(double t);

    void setLongitude(float longitude);

    void removeListener(WeatherDataListener listener);

}
