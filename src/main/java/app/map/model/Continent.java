/*
 * Gson-mapped continent entry whose JSON key list fills cities; cities starts null and stays null
 * when that key is absent.
 */
package app.map.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Continent {

    @Expose
    @SerializedName("continent")
    private String continent;

    @Expose
    @SerializedName("list")
    private List<City> cities = null;

    public String getContinent() {
        return continent;
    }

    public List<City> getCities() {
        return cities;
    }


}
