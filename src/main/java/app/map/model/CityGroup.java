package app.map.model;

import java.util.ArrayList;

/**
 * Pairs a name with a mutable list of City objects; it has setters and no Gson annotations, and
 * cities stays null until setCities runs.
 */
public class CityGroup {

    private String name;

    private ArrayList<City> cities;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
