/*
 * Holds one dated group for Gson: four string values plus the list of Cd entries read from the
 * "cds" array.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum {

    @Expose
    @SerializedName(value= "date")
    private String date;

    @Expose
    @SerializedName(value= "day")
    private String day;

    @Expose
    @SerializedName(value= "sunrise")
    private String sunrise;

    @Expose
    @SerializedName(value= "sunset")
    private String sunset;

    /**
     * Starts as null and stays null when the parsed JSON has no "cds" key, so callers of getCds
     * must check for null before iterating.
     */
    @Expose
    @SerializedName(value= "cds")
    private List<Cd> cds = null;


    /**
     * Returns the held list itself, so changes made by a caller show up in this object.
     */
    public List<Cd> getCds() {
        return cds;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setCds(List<Cd> cds) {
        this.cds = cds;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
