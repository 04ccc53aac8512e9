/*
 * Holds a list of WeatherEntry objects that starts empty; getItems returns that list itself, so
 * callers add entries through it.
 */
package app.weather.model;

import java.util.ArrayList;
import java.util.List;

public class WeatherEntryList {
    private List<WeatherEntry> items;

    public WeatherEntryList() {
        items = new ArrayList<WeatherEntry>();
    }

    public List<WeatherEntry> getItems() {
        return items;
    }
}
