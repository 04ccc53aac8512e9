package com.apps.managers;

import c.b.f.w.a;
import c.b.f.w.c_2;

import java.util.List;

/**
 * One entry with date, day, sunrise, sunset and a list of Cd entries under the key "cds".
 */
public class Datum {

    @a
    @c_2(value= "date")
    private String date;

    @a
    @c_2(value= "day")
    private String day;

    @a
    @c_2(value= "sunrise")
    private String sunrise;

    @a
    @c_2(value= "sunset")
    private String sunset;

    /**
     * Stays null, not empty, when "cds" is absent, so callers of getCds must check for null before
     * iterating.
     */
    @a
    @c_2(value= "cds")
    private List<Cd> cds = null;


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
