/*
 * Time slots for a forecast; PeriodForecasts stores only MORNING, NOON, EVENING and NIGHT.
 */
package app.map.model;

public enum DayPeriod {
	MORNING, NOON, EVENING, NIGHT, DAY, HOUR;
}
