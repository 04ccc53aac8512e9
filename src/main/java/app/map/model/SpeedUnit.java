/*
 * Speed unit choices returned by AppSettings.getSpeedUnit, in ordinal order KMPH then MPH.
 */
package app.map.model;

public enum SpeedUnit {
	KMPH, MPH;
}
