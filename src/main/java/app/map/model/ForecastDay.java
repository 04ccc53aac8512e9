package app.map.model;

/**
 * Represents a day in the forecast displayed for a city.
 */
public enum ForecastDay {
	/**
	 * Index order matches the pager position order used by DayIndex.forPosition.
	 */
	DAY_ONE,
	DAY_TWO,
	DAY_THREE,
	DAY_FOUR,
	DAY_FIVE,
	DAY_SIX,
	DAY_SEVEN,
	DAY_EIGHT,
	DAY_NINE,
	DAY_TEN,
	DAY_ELEVEN,
	DAY_TWELVE,
	DAY_THIRTEEN,
	DAY_FOURTEEN,
	DAY_FIFTEEN,
	/**
	 * NONE and CURRENT fall outside the fifteen numbered days.
	 */
	NONE, 
	CURRENT
}
