package app.map.model;

import app.map.util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances of this class hold data for a forecast.
 */
public class CityWeather implements WeatherData, Cloneable{
	
	/**
	 * Forecasted conditions by day; copied when the instance is cloned.
	 */
	private HashMap<ForecastDay, ArrayList<Forecast2>> dayForecasts;



    /**
     * Notified straight away when added, and kept until removed.
     */
    private ArrayList<WeatherDataListener> listeners;


	private List<Forecast2> dayList;
	
	private int gmtOffset;

	/** Position on the country map, as fractions of its width and height. **/
	private float x, y;

	private String sunrise=""; 
	private String sunset="";
	
	/** The city ID assigned by the weather data provider. **/
	private String cityId;
	
	private Place location;
	
	/** Map of per-period forecasts by day. **/
	private HashMap<ForecastDay, PeriodForecasts> dayDataByDay;
	
	/** Map of per-period forecasts by the key provided with the data. **/
	private HashMap<String, PeriodForecasts> dayDataByKey;

	/**
	 *  Sunrise time
	 *   
	 * @return time
	 */
	@Override
	public String getSunrise() {
		return sunrise;
	}
	
	/**
	 *  Store sunrise time
	 *   
	 * @param time
	 */
	@Override
	public void setSunrise(String time) {
		sunrise=time;
	}
	/**
	 *  Sunset time
	 *   
	 * @return time
	 */
	@Override
	public String getSunset() {
		return sunset;
	}
	
	
	/**
	 *  Store sunset time
	 *   
	 * @param time
	 */
	@Override
	public void setSunset(String time) {
		sunset=time;
	}
	
	 /**
     * Constructs a CityWeather instance with default values.
     */
    public CityWeather() {
    	this.sunrise="";

		this.gmtOffset=0;
		
		this.dayList = new ArrayList<Forecast2>();
                this.sunset = "";
                this.listeners = new ArrayList<WeatherDataListener>();
				dayForecasts = new HashMap<ForecastDay, ArrayList<Forecast2>>();
				dayDataByDay = new HashMap<ForecastDay, PeriodForecasts>();
				dayDataByKey = new HashMap<String, PeriodForecasts>();
				location = new Place();
    }
    
    @Override
    public void addForecast(Forecast2 forecast)
    {
    	dayList.add(forecast);
    }
    
    @Override
    public List<Forecast2> getHourlyForecasts()
    {
    	return dayList;
    }

	/**
	 * Gmt time offset of forecast date
	 * 
	 * @param gmtlag the offset
	 * @return the stored offset
	 */
	@Override
	public int setGmtOffset(int gmtlag) {
		
		gmtOffset=gmtlag;
		return gmtOffset;
	}
	
	/**
	 * Gmt time offset of forecast date
	 * 
	 * @return the offset
	 */
	@Override
	public int getGmtOffset() {
	    return gmtOffset;
	}
	
	/**
	 * Returns the city ID.
	 */
	@Override
	public String getCityId() {
		return cityId;
	}

	/**
	 * Temperature (kept as wind speed) of the noon forecast for this day, 25 when there is none.
	 * 
	 * @param day
	 * @return wind speed
	 */
	@Override
	public int getDayTemp(ForecastDay day) {
		Forecast2 forecast = getForecastFor(day, DayPeriod.NOON);
		// Without a noon forecast for the day, 25 is returned.
		int windSpeed = (forecast != null) ? forecast.getWindSpeed() : 25;
		return windSpeed;
    }
    
    @Override
    public String getDescription() {
	return location.getNote();
    }

    /**
     * Temperature (kept as wind speed) of the morning forecast for this day, 15 when there is none.
     *
     * @param day
     * @return wind speed
     */
	@Override
	public int getMorningTemp(ForecastDay day){
		Forecast2 forecast = getForecastFor(day, DayPeriod.MORNING);
		// Without a morning forecast for the day, 15 is returned.
		int windSpeed = (forecast != null) ? forecast.getWindSpeed() : 15;
		return windSpeed;
    }
    
	@Override
	public float getLatitude() {
		return location.getLatitude();
	}
	
	@Override
	public float getLongitude() {
		return location.getLongitude();
	}
	
	@Override
	public double getHighLimit()
	{
	    return location.getHighLimit();
	}
	
	@Override
	public double getLowLimit()
	{
	    return location.getLowLimit();
	}
	@Override
	public void setHighLimit(double value) {
		location.setHighLimit(value);
		
	}

	@Override
	public void setLowLimit(double value) {
		location.setLowLimit(value);
		
	}

	@Override
	public boolean isFavorite()
	{
	    return location.isFavorite();
	}

    /**
     * Set the city longitude.
     * 
     * @param  longitude the longitude to set.
     */
	@Override
	public void setLongitude(double longitude) {
		location.setLongitude((float) longitude);
		
	}

    /**
     * Set the city latitude.
     * 
     * @param  latitude the latitude to set.
     */
	@Override
	public void setLatitude(double latitude) {
		location.setLatitude((float) latitude);
		
	}

    @Override
    public void setName(String name)
    {
    	location.setName(name);
    }
    
    @Override
    public String getName()
    {
    	return location.getName();
    }

	@Override
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
    @Override
    public void addListener(WeatherDataListener listener) {
        // A new listener receives the current state immediately, before any later change.
        listeners.add(listener);
        listener.onWeatherData(this);
    }

    @Override
    public void removeListener(WeatherDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * The same details are stored under the day derived from dayKey and under periodKey. A later
     * call that maps to the same day or key replaces the earlier entry.
     */
    @Override
	public void putDayData(String dayKey, String periodKey, PeriodForecasts details) {
		ForecastDay day = TextFormatter.dayOf(dayKey);
		dayDataByDay.put(day, details);
    	dayDataByKey.put(periodKey, details);
    }
    
	@Override
	public PeriodForecasts getDay(ForecastDay day) {
		return dayDataByDay.get(day);
	}
	
	@Override
	public PeriodForecasts getDay(String dateKey) {
		ForecastDay day = TextFormatter.dayOf(dateKey);
		return dayDataByDay.get(day);
	}

    @Override
    public Forecast2 getForecastFor(ForecastDay day, DayPeriod period) {
		PeriodForecasts forecasts = dayDataByDay.get(day);

		// Night looks up the day given by nextDay, and any lookup for the passed day is
		// replaced.
		if (period.equals(DayPeriod.NIGHT)) {
			day = TextFormatter.nextDay(day);
			forecasts = dayDataByDay.get(day);
		}

        return (forecasts != null) ? forecasts.getPeriodData(period) : null;
    }

    @Override
    public Forecast2 getForecast(String dayKey, DayPeriod period) {

        PeriodForecasts forecasts = dayDataByKey.get(dayKey);

		// Night uses the key from nightKeyOf instead of dayKey.
		if (period.equals(DayPeriod.NIGHT))
			forecasts = dayDataByKey.get(TextFormatter.nightKeyOf(dayKey));

        // When neither key is found, the result is null.
        return (forecasts != null) ? forecasts.getPeriodData(period) : null;
    }

	@Override
	public void setX(float x) {
		this.x = x;
	}

	@Override
	public void setY(float y) {
		this.y = y;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	/**
	 * Copy made by super.clone(). Only the dayForecasts map is a new map, and its lists are still
	 * shared. All other fields, including listeners and the per-day maps, are shared with the
	 * original.
	 */
	@Override
	public CityWeather clone() {
		CityWeather cityWeather;
		try {
			cityWeather = (CityWeather) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.err);
			cityWeather = null; // Won't happen
		}
		
		cityWeather.dayForecasts = (HashMap<ForecastDay, ArrayList<Forecast2>>) dayForecasts.clone();
		
		return cityWeather;
	}
	
	
}
