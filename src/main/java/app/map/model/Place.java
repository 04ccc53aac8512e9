/*
 * Mutable place entry with name, country, optional region, text fields, coordinates and a low/high
 * limit pair; AppSettings uses it as its item list type.
 */
package app.map.model;

public class Place {

    private String name;
    private String country;
    /**
     * region, summary and note start empty and status starts as "-1", so they stay non-null unless
     * a setter stores null; name and country start null.
     */
    private String region = "";
    private String summary = "";
    private String status = "-1";
    private String note = "";

    private float latitude;
    private float longitude;

    /**
     * Limits default to 15 and 30; nothing here keeps low below high.
     */
    private double lowLimit=15;
    private double highLimit=30;

    private boolean favorite = false;

    public double getLowLimit() {
        return lowLimit;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public String getStatus() {
        return status;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public String toString () {
        // Name "Oslo", country "Norway" and empty region give "Oslo - Norway"; region "Viken"
        // gives "Oslo - Viken - Norway"; a null name prints as "null".
        if (region == null || region.equals(""))
            return name + " - " + country;
        return name + " - " + region +  " - " + country ;
    }

    public void setLowLimit(double lowLimit) {
        this.lowLimit = lowLimit;
    }

    public void setHighLimit(double highLimit) {
        this.highLimit = highLimit;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
