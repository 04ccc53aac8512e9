/*
 * Gson model of one city's forecast entry, read-only after parsing. It has no setters, and Gson
 * fills each field from the key named in its annotation.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One city's forecast: its id, name, map position (x, y), coordinates, GMT offset and the days.
 */
public class Forecast {

    @Expose
    @SerializedName(value= "cityid")
    private String cityid;

    @Expose
    @SerializedName(value= "name")
    private String name;

    /**
     * Map position and coordinates are kept as unparsed strings.
     */
    @Expose
    @SerializedName(value= "x")
    private String x;

    @Expose
    @SerializedName(value= "y")
    private String y;

    @Expose
    @SerializedName(value= "latitude")
    private String latitude;

    @Expose
    @SerializedName(value= "longitude")
    private String longitude;

    /**
     * An int, so an absent key leaves 0.
     */
    @Expose
    @SerializedName(value= "gmtlag")
    private int gmtlag;

    /**
     * Stays null, not an empty list, when the reply lacks "data".
     */
    @Expose
    @SerializedName(value= "data")
    private List<Datum> data = null;

    public String getCityid() {
        return cityid;
    }

    public String getName() {
        return name;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getGmtlag() {
        return gmtlag;
    }

    public List<Datum> getData() {
        return data;
    }
}
