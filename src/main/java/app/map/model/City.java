/*
 * Gson-mapped city record with one string per JSON key and no setters, so values arrive only
 * through deserialization. The displayedname key fills displayedName, kept apart from name.
 */
package app.map.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("displayedname")
    private String displayedName;

    public String getCountry() {
        return country;
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
