/*
 * MoonData picks a phase by index into values(), so this order must follow the lunar cycle.
 */
package app.map.model;

public enum MoonPhase {
	NEW,
	WAXING_CRESCENT,
	FIRST_QUARTER,
	WAXING_GIBBOUS,
	FULL,
	WANING_GIBBOUS,
	LAST_QUARTER,
	WANING_CRESCENT;

}
