/*
 * Temperature unit choices, while AppSettings also offers an int index through
 * getTemperatureUnitIndex.
 */
package app.map.model;

public enum TemperatureUnit {
	C, F;
}
