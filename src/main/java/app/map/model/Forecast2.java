/*
 * Mutable record for one forecast slot, hourly or per day period, with temperature, condition,
 * wind, humidity, UV and precipitation. PeriodForecasts keeps one per period, and clone returns a
 * shallow field copy.
 */
package app.map.model;

public class Forecast2 implements Cloneable {

	private int temperature;

	/** Hour of an hourly forecast, 0 to 23. */
	private int hour;

	private WeatherCondition condition;
	/**
	 * Defaults hold until setters run: no wind, 15 percent precipitation chance, wind from NORTH,
	 * zero humidity and UV.
	 */
	private int windSpeed=0;
	private int precipitationChance =15;
	private WindDirection windDirection =WindDirection.NORTH;
	private int humidity = 0;
	private int uvIndex = 0;

	private DayPeriod period;

	private boolean rainy=false;
	private boolean snowy = false;

	private float precipitationAmount =0.0f;

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getHumidity() {return humidity;}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getHour() {
		return hour;
	}

	/**
	 * Protected, so only subclasses and this package can call it; since the class implements
	 * Cloneable, super.clone does not throw here, and the catch would only log and return null.
	 */
	protected Object clone() {
		Object o = null;
		try {
			o = super.clone();
		}

		catch(CloneNotSupportedException e) {
			e.printStackTrace(System.err);
		}

		return o;
	}

	public DayPeriod getDayPeriod() {
		return period;
	}

	public float getPrecipitationAmount() {
		return precipitationAmount;
	}

	public int getUvIndex() {
		return uvIndex;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	/**
	 * Converts windDirection to compass degrees clockwise from north, e.g. SOUTH_WEST gives 225;
	 * NORTH and VARIABLE fall to default and both give 0, and a null direction makes the switch
	 * throw NullPointerException.
	 */
	public int getWindDegrees() {
		int degrees = 0;
		switch (windDirection) {
			case EAST:
				degrees = 90;
				break;
			case WEST:
				degrees = 270;
				break;
			case NORTH_EAST:
				degrees = 45;
				break;
			case NORTH_WEST:
				degrees = 315;
				break;
			case SOUTH:
				degrees = 180;
				break;
			case SOUTH_EAST:
				degrees = 135;
				break;
			case SOUTH_WEST:
				degrees = 225;
				break;
			default:
				break;
		}

		return degrees;
	}

	public int getPrecipitationChance() {
		return precipitationChance;
	}

	public boolean isSnowy() {
		return snowy;
	}

	public boolean isRainy() {
		return rainy;
	}

	public void setDescription(String s) {
	}

	public void setNote(String s) {
	}

	public void setPrecipitationAmount(float precipitationAmount) {
		this.precipitationAmount = precipitationAmount;
	}

	public void setHumidity(int humidity) {
		this.humidity=humidity;
	}

	public void setUvIndex(int uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed=windSpeed;
	}

	public void setPrecipitationChance(int precipitationChance) {
		this.precipitationChance =precipitationChance;
	}

	public void setPeriod(DayPeriod period) {
		this.period = period;
	}

	public void setWindDirection(WindDirection windDirection) {
		this.windDirection = windDirection;
	}

	public WeatherCondition getCondition() {
		return condition;
	}

	public void setCondition(WeatherCondition condition) {
		this.condition=condition;
	}

}
