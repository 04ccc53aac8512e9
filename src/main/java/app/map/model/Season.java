/*
 * Two-value season flag that AppSettings reads and writes through getSeason and setSeason.
 */
package app.map.model;

public enum Season {
	WINTER,SUMMER;

}
