/*
 * Builds a map from every WeatherCondition to a drawable once, when the class loads, by testing
 * words in each upper-cased name. The first matching test in the chain wins.
 */
package app.map.util;

import app.map.model.WeatherCondition;

import com.seltevex.weather.jordan.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The day icon of each weather condition, chosen from the words of its name.
 */
public class WeatherIcons {

    public static final Map<WeatherCondition, Integer> ICONS = new EnumMap<>(WeatherCondition.class);

    static {
        // Every constant gets an entry, so a lookup with any non-null condition returns an icon; a
        // name that matches no test keeps the question icon.
        for (WeatherCondition c : WeatherCondition.values()) {
            String n = c.name().toUpperCase();
            int icon = R.drawable.question;
            // Order matters here: a name that starts with HEAVY and also contains SNOW gets the
            // snow icon. A name containing CLOUDY gets cloudynewpng only when it is not exactly
            // CLOUDY or MOSTLY_CLOUDY.
            if (n.startsWith("DUST"))
                icon = n.contains("HIGH") ? (n.contains("QUESTION") ? R.drawable.dust_high_question : R.drawable.dust_high)
                        : (n.contains("QUESTION") ? R.drawable.dust_low_question : R.drawable.dust_low);
            else if (n.contains("TSTORM") || n.contains("THUNDER")) icon = R.drawable.smallthunder;
            else if (n.contains("SNOW") || n.contains("FLURRIES") || n.contains("SLEET")) icon = R.drawable.smallsnow;
            else if (n.startsWith("HEAVY")) icon = R.drawable.goutefortepluie4829;
            else if (n.contains("RAIN") || n.contains("SHOWERS")) icon = R.drawable.goutepluie;
            else if (n.equals("FOG") || n.equals("MIST") || n.equals("HAZY")) icon = R.drawable.fogsmall;
            else if (n.equals("CLOUDY") || n.equals("MOSTLY_CLOUDY")) icon = R.drawable.cloudgrey;
            else if (n.contains("CLOUDY")) icon = R.drawable.cloudynewpng;
            else if (n.equals("CLEAR") || n.equals("MOSTLY_SUNNY")) icon = R.drawable.clearsun;
            ICONS.put(c, icon);
        }
    }
}
