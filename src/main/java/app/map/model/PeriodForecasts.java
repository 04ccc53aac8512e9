/*
 * Holds one Forecast2 for each of MORNING, NOON, EVENING and NIGHT plus two text fields, with
 * setForecast and getPeriodData routing by DayPeriod through matching switches.
 */
package app.map.model;

import java.util.Vector;

public class PeriodForecasts {

	private Forecast2 noon;
	private Forecast2 morning;
	private Forecast2 evening;
	private Forecast2 night;

	private String summaryText;
	private String titleText;

	public PeriodForecasts() {
		new Vector<>();
		new Vector<>();
	}

	/**
	 * getSunrise returns titleText and getSunset returns summaryText, so sunrise is stored through
	 * setTitleText and sunset through setSummaryText.
	 */
	public String getSunrise() {
		return titleText;
	}

	public String getSunset() {
		return summaryText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

		public void setSummaryText(String summaryText) {
		this.summaryText = summaryText;
	}

	/**
	 * DAY and HOUR fall to default and read the noon forecast, while setForecast ignores them; a
	 * null period throws NullPointerException in the switch.
	 */
	public Forecast2 getPeriodData(DayPeriod period) {
		switch(period) {
			case MORNING:
				return morning;
			case NOON:
				return noon;
			case NIGHT:
				return night;
			case EVENING:
				return evening;
			default:
				return noon;
		}
	}

	public void setForecast(DayPeriod period, Forecast2 forecast) {
		switch(period) {

			case MORNING: {
                this.morning = forecast;
            }
                break;
			case NOON:
				this.noon=forecast;
				break;
			case NIGHT:
				this.night=forecast;
				break;
			case EVENING:
				this.evening=forecast;
				break;
			default:
				break;
		}
	}
}
