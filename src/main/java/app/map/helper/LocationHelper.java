package app.map.helper;

/**
 * Created by the city screens before they ask for a position; it carries no state.
 */
public class LocationHelper {
}
