/*
 * Holds a top-level map-data record as Gson reads it: identifying strings, alert text and level,
 * several hour values as ints, and a list of Forecast entries. Each field is bound to an exact
 * lowercase JSON key through @SerializedName, so renaming a Java field leaves the JSON format
 * unchanged, while editing an annotation value changes which key is read or written. The accessors
 * only read and write fields, with no conversion or checks.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapData {

    @Expose
    @SerializedName(value= "alertbriefdescription")
    private String alertbriefdescription;

    @Expose
    @SerializedName(value= "alertbrieftitle")
    private String alertbrieftitle;

    /**
     * alertlevel and the hour fields are primitive ints, so a missing key leaves them at 0, which
     * looks the same as an explicit 0. A JSON value that cannot be read as a number makes Gson
     * throw a JsonSyntaxException while parsing.
     */
    @Expose
    @SerializedName(value= "alertlevel")
    private int alertlevel;

    @Expose
    @SerializedName(value= "country")
    private String country;

    @Expose
    @SerializedName(value= "date")
    private String date;

    @Expose
    @SerializedName(value= "eveninghour")
    private int eveninghour;

    @Expose
    @SerializedName(value= "hour")
    private int hour;

    @Expose
    @SerializedName(value= "icon")
    private String icon;

    @Expose
    @SerializedName(value= "mapname")
    private String mapname;

    @Expose
    @SerializedName(value= "maporientation")
    private String maporientation;

    @Expose
    @SerializedName(value= "morninghour")
    private int morninghour;

    @Expose
    @SerializedName(value= "nighthour")
    private int nighthour;

    @Expose
    @SerializedName(value= "noonhour")
    private int noonhour;

    @Expose
    @SerializedName(value= "resourceurl")
    private String resourceurl;

    /**
     * Null until it is parsed or set. An absent "forecasts" key keeps it null rather than
     * producing an empty list.
     */
    @Expose
    @SerializedName(value= "forecasts")
    private List<Forecast> forecasts = null;


    public String getAlertbriefdescription() {
        return alertbriefdescription;
    }

    public String getAlertbrieftitle() {
        return alertbrieftitle;
    }

    public int getAlertlevel() {
        return alertlevel;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public int getEveninghour() {
        return eveninghour;
    }

    /**
     * Returns the held reference, which may be null, and not a copy.
     */
    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public int getHour() {
        return hour;
    }

    public String getIcon() {
        return icon;
    }

    public String getMapname() {
        return mapname;
    }

    public String getMaporientation() {
        return maporientation;
    }

    public int getMorninghour() {
        return morninghour;
    }

    public int getNighthour() {
        return nighthour;
    }

    public int getNoonhour() {
        return noonhour;
    }

    public String getResourceurl() {
        return resourceurl;
    }

    public void setAlertbriefdescription(String alertbriefdescription) {
        this.alertbriefdescription = alertbriefdescription;
    }

    public void setAlertbrieftitle(String alertbrieftitle) {
        this.alertbrieftitle = alertbrieftitle;
    }

    /**
     * The int setters store any value; no range check is made on the level or the hours.
     */
    public void setAlertlevel(int alertlevel) {
        this.alertlevel = alertlevel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEveninghour(int eveninghour) {
        this.eveninghour = eveninghour;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public void setMaporientation(String maporientation) {
        this.maporientation = maporientation;
    }

    public void setMorninghour(int morninghour) {
        this.morninghour = morninghour;
    }

    public void setNighthour(int nighthour) {
        this.nighthour = nighthour;
    }

    public void setNoonhour(int noonhour) {
        this.noonhour = noonhour;
    }

    public void setResourceurl(String resourceurl) {
        this.resourceurl = resourceurl;
    }

}
