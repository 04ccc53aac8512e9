/*
 * Nine directions; Forecast2.getWindDegrees gives 0 for NORTH and VARIABLE alike.
 */
package app.map.model;

public enum WindDirection {
	NORTH, EAST, WEST, SOUTH, NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST, VARIABLE;
}
