package app.map.util;

import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.WeatherSettings;

import com.seltevex.weather.jordan.R;

/**
 * Day and period indexes: the pager position of a day, and the period of the day for an hour.
 */
public class DayIndex {

    /**
     * The period at this hour, given the last hour of the morning, noon and evening. Hours before
     * WeatherSettings.dayChangeHour still belong to the previous day's night.
     */
    public static DayPeriod periodFor(int hour, int morningHour, int noonHour, int eveningHour) {
        // The night covers both ends of the day: hours after eveningHour and hours before
        // dayChangeHour. Each limit is inclusive, so hour == morningHour is still morning.
        if (hour < WeatherSettings.dayChangeHour || hour > eveningHour)
            return DayPeriod.NIGHT;
        return hour <= morningHour ? DayPeriod.MORNING : hour <= noonHour ? DayPeriod.NOON : DayPeriod.EVENING;
    }

    /** Pager position 0, 1, ... is DAY_ONE, DAY_TWO, ...; positions past the fifteen days give NONE. */
    public static ForecastDay forPosition(int position) {
        // NONE's ordinal serves as the count of days, so the days must come first in the enum, in
        // order. Negative positions give NONE too.
        return position >= 0 && position < ForecastDay.NONE.ordinal() ? ForecastDay.values()[position] : ForecastDay.NONE;
    }

    public static boolean isNight(DayPeriod period) {
        return DayPeriod.NIGHT.equals(period);
    }

    /** The colour of a period (morning, noon, evening, night); any other period gets the morning one. */
    public static int getPeriodColor(DayPeriod period) {
        switch (period) {
            case NOON:
                return R.color.period_afternoon;
            case EVENING:
                return R.color.period_evening;
            case NIGHT:
                return R.color.period_night;
            default:
                // This branch also covers MORNING.
                return R.color.period_morning;
        }
    }
}
