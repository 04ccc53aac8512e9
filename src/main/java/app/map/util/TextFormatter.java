package app.map.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.TemperatureUnit;
import app.map.model.WeatherCondition;
import app.map.model.WeatherSettings;
import app.map.model.WindDirection;

import com.apps.articles.ArticleField;
import com.seltevex.weather.jordan.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts, keys, icons and colours made from the forecast values. Day keys are the dates
 * (yyyy-MM-dd) the forecast data is keyed by, counted from the settings' current date.
 */
public class TextFormatter {

    /**
     * The list is Sunday first, matching getWeekdays, whose index 0 is empty and whose index 1 is
     * Sunday; hence i + 1 below.
     */
    private static final String[] WEEKDAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    /**
     * Index 0 is north, then clockwise in 45° steps; this order must match point().
     */
    private static final String[] WINDS = {"شمالية", "شمالية شرقية", "شرقية", "جنوبية شرقية", "جنوبية", "جنوبية غربية", "غربية", "شمالية غربية"};

    /** The date one day later (days > 0) or earlier; the text is returned as is if it is no date. */
    private static String addDays(String date, int days) {
        // A new format is made on each call because SimpleDateFormat keeps state. The English
        // locale keeps the key digits Western.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date));
            // Calendar carries over month and year ends: the last day of a month plus one gives
            // the first of the next.
            c.add(Calendar.DATE, days);
            return format.format(c.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    private static int offset(ForecastDay day) {
        // Days at or after NONE in the enum count as offset 0, the current date.
        return day.ordinal() < ForecastDay.NONE.ordinal() ? day.ordinal() : 0;
    }

    /** Before the data's day change (early hours) the forecast day is still the previous date. */
    public static String adjustDate(String date) {
        return addDays(date, -1);
    }

    /** The key (date) of a forecast day. */
    public static String dayLabel(ForecastDay day, AppSettings settings) {
        return addDays(settings.getCurrentDate(), offset(day));
    }

    /** The night after a day is stored with the next date. */
    public static String nightKeyOf(String dayKey) {
        return addDays(dayKey, 1);
    }

    public static ForecastDay nextDay(ForecastDay day) {
        // After the last day, forPosition gives NONE.
        return DayIndex.forPosition(offset(day) + 1);
    }

    /** "day1".."day15" give DAY_ONE..DAY_FIFTEEN, anything else NONE. */
    public static ForecastDay dayOf(String day) {
        try {
            // "day3" gives 3 - 1 = 2, DAY_THREE. "day0", "day16", non-numbers and null all give
            // NONE, since null throws a RuntimeException that is caught here.
            return DayIndex.forPosition(Integer.parseInt(day.replace("day", "")) - 1);
        } catch (RuntimeException e) {
            return ForecastDay.NONE;
        }
    }

    /** CURRENT is the first day and NONE the selected one. */
    public static ForecastDay resolveDay(ForecastDay day, AppSettings settings) {
        return day == ForecastDay.CURRENT ? ForecastDay.DAY_ONE : day == ForecastDay.NONE ? settings.getCurrentDay() : day;
    }

    /** Weekday name and day of month in English, "Monday 12", of the day that many days after the date. */
    public static String formatDayName(int days, String date) {
        try {
            return new SimpleDateFormat("EEEE d", Locale.ENGLISH).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(addDays(date, days)));
        } catch (ParseException e) {
            // An unreadable date is returned unchanged.
            return date;
        }
    }

    public static String formatDayName(ForecastDay day, String date) {
        return formatDayName(offset(day), date);
    }

    /** An English weekday abbreviation ("MON") as the Arabic weekday name. */
    public static String translate(String day, Resources resources) {
        for (int i = 0; i < 7; i++)
            if (WEEKDAYS[i].equals(day))
                return new DateFormatSymbols(new Locale("ar")).getWeekdays()[i + 1];
        return day;
    }

    /** Condition of a code such as "CLEAR"; the "night" mark of hourly codes is dropped. Unknown codes give null. */
    public static WeatherCondition conditionOf(String code) {
        try {
            // "CLEARnight" becomes "CLEAR". A null or unknown code gives null.
            return WeatherCondition.valueOf(code.replace("night", ""));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int point(int degrees) {
        // This rounds to the nearest 45° sector, and floorMod keeps negative or wrapped angles in
        // 0..7. 350° gives round(7.78) = 8, then 0 (north); −90° gives 6 (west); 22.5° rounds up
        // to 1.
        return Math.floorMod(Math.round(degrees / 45f), 8);
    }

    /** The compass point a wind blows from, out of its direction in degrees. */
    public static WindDirection windDirectionOf(int degrees) {
        WindDirection[] points = {WindDirection.NORTH, WindDirection.NORTH_EAST, WindDirection.EAST, WindDirection.SOUTH_EAST,
                WindDirection.SOUTH, WindDirection.SOUTH_WEST, WindDirection.WEST, WindDirection.NORTH_WEST};
        return points[point(degrees)];
    }

    /** The condition's icon; clear skies get the moon at night. */
    public static int getConditionIcon(WeatherCondition condition, boolean day) {
        if (condition == null)
            return R.drawable.question;
        if (!day && (condition == WeatherCondition.CLEAR || condition == WeatherCondition.MOSTLY_SUNNY))
            return R.drawable.night;
        // Every other condition needs an entry in ICONS, because unboxing a missing one throws.
        return WeatherIcons.ICONS.get(condition);
    }

    /** The condition in words, Arabic for "AR", else its name. */
    public static String getConditionText(WeatherCondition condition, String language) {
        if (condition == null)
            return "";
        String n = condition.name().toUpperCase();
        if (!"AR".equalsIgnoreCase(language))
            return n.replace('_', ' ').toLowerCase();
        // The order matters because the first match wins: a name such as HEAVY_SNOW is snow, since
        // SNOW is tested before HEAVY. Anything unmatched is clear.
        String text = n.startsWith("DUST") ? "غبار" : n.contains("TSTORM") || n.contains("THUNDER") ? "عواصف رعدية"
                : n.contains("SNOW") || n.contains("FLURRIES") || n.contains("SLEET") ? "ثلوج"
                : n.startsWith("HEAVY") ? "أمطار غزيرة" : n.contains("RAIN") || n.contains("SHOWERS") ? "أمطار"
                : n.equals("FOG") || n.equals("MIST") ? "ضباب" : n.equals("HAZY") ? "غبار خفيف"
                : n.equals("CLOUDY") || n.equals("MOSTLY_CLOUDY") ? "غائم" : n.contains("CLOUDY") ? "غائم جزئيا" : "صحو";
        // The "chance" prefix goes in front of any category.
        return (n.startsWith("CHANCE") || n.contains("QUESTION") ? "احتمال " : "") + text;
    }

    /**
     * Text for a period: its condition, the two temperatures, and the wind (speed in km/h, from
     * degrees); time "00:00:00" is the night.
     */
    public static String buildSummary(WeatherCondition condition, int temperature, int otherTemperature, int windSpeed,
                                      int windDegrees, String time, String language) {
        // Only a time starting with "00" is night. Min and max make the order of the two
        // temperatures irrelevant.
        return getConditionText(condition, language) + (time.startsWith("00") ? " ليلا" : " نهارا")
                + "، الحرارة بين " + Math.min(temperature, otherTemperature) + "° و " + Math.max(temperature, otherTemperature)
                + "°، رياح " + WINDS[point(windDegrees)]
                + " " + windSpeed + " كم/س";
    }

    /** Background colour of an alert level: none, yellow, orange, red. */
    public static int getAlertBackground(int level) {
        // Levels 0 and below share one colour, and so do levels 3 and above.
        return level <= 0 ? R.color.blue_color : level == 1 ? R.color.alert_color_1 : level == 2 ? R.color.orange_color : R.color.alert_color_3;
    }

    public static int getFieldBackground(ArticleField field) {
        switch (field) {
            case ALERT:
                return R.color.alert_color_3;
            case DISASTER:
                return R.color.orange_color;
            case NEWS:
                return R.color.blue_color;
            default:
                return R.color.period_afternoon;
        }
    }

    public static CharSequence periodLabel(DayPeriod period, Context context) {
        switch (period) {
            case MORNING:
                return context.getString(R.string.morning_string);
            case EVENING:
                return context.getString(R.string.evening_string);
            case NIGHT:
                return context.getString(R.string.night_string);
            default:
                return context.getString(R.string.day_string);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Minutes from sunrise to sunset, both "HH:mm". */
    public static int getDaylightMinutes(String sunrise, String sunset) {
        String[] a = sunrise.split(":"), b = sunset.split(":");
        // Both times must fall on the same day; only the first two fields count. "06:15" to
        // "18:45" gives 12 × 60 + 30 = 750. A text without ':' throws.
        return (Integer.parseInt(b[0].trim()) - Integer.parseInt(a[0].trim())) * 60
                + Integer.parseInt(b[1].trim()) - Integer.parseInt(a[1].trim());
    }

    /** The map's calendar sits at the top, right on a portrait map and left on a landscape one. */
    public static RelativeLayout.LayoutParams getCalendarLayoutParams(String orientation, Resources resources) {
        // 4 dp, converted to pixels for this screen.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Any other orientation, null included, puts the calendar on the left.
        params.addRule("portrait".equalsIgnoreCase(orientation) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    /** A Celsius temperature in the unit of the settings. */
    public static int convertTemperature(int celsius) {
        // The WeatherSettings service must be an AppSettings, or this cast throws.
        AppSettings settings = (AppSettings) ServiceLocator.lookup(WeatherSettings.class.getName());
        // The float 5f avoids integer division: 21 °C gives 189 / 5 = 37.8, plus 32 is 69.8, which
        // rounds to 70.
        return TemperatureUnit.F.equals(settings.getTemperatureUnit()) ? Math.round(celsius * 9 / 5f + 32) : celsius;
    }
}
