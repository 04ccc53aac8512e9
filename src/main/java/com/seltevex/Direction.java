/*
 * Enumerates five direction values, including CENTER and NONE.
 */
package com.seltevex;

public enum Direction {
	EAST,
	CENTER,
	WEST,
	SOUTH,
	NONE
}
