/*
 * Holds remote configuration that Gson fills from JSON: each field's @SerializedName gives the
 * JSON key it is read from, so renaming a Java field leaves parsing unchanged but editing a key
 * string does not. The class has no setters or constructor logic, so values arrive only through
 * Gson reflection and are read back through plain getters. Hours, dates, ad identifiers and even
 * counts such as maxbigads are kept as strings, so callers parse them themselves.
 */
package app.map.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @Expose
    @SerializedName(value = "noonhour")
    private String noonHour;
    @Expose
    @SerializedName(value = "eveninghour")
    private String eveningHour;
    @Expose
    @SerializedName(value = "nighthour")
    private String nightHour;
    @Expose
    @SerializedName(value = "im")
    private String inAppMessage;
    @Expose
    @SerializedName(value = "mtk")
    private String mapToken;
    /**
     * Integer, not int: an absent daysnumber key leaves null, and unboxing getDaysNumber into an
     * int then throws NullPointerException.
     */
    @Expose
    @SerializedName(value = "daysnumber")
    private Integer daysNumber;
    @Expose
    @SerializedName(value = "gmaps")
    private String googleMaps;
    @Expose
    @SerializedName(value = "gmapslimits")
    private String googleMapsLimits;
    @Expose
    @SerializedName(value = "alerttext")
    private String alertText;
    @Expose
    @SerializedName(value = "appid")
    private String appId;
    /**
     * Gson matches keys case-sensitively, so this key and REST_BANNER must appear upper case in
     * the JSON, unlike every other key here.
     */
    @Expose
    @SerializedName(value = "ARTICLE_LIST_RECTANGLE")
    private String articleListRectangle;
    @Expose
    @SerializedName(value = "REST_BANNER")
    private String restBanner;
    @Expose
    @SerializedName(value = "bigaddid")
    private String bigAdId;
    @Expose
    @SerializedName(value = "date")
    private String date;
    @Expose
    @SerializedName(value = "season")
    private String season;
    /**
     * Also left null when adlaunchtimeout is absent, for the same reason as daysNumber.
     */
    @Expose
    @SerializedName(value = "adlaunchtimeout")
    private Integer adLaunchTimeout;
    @Expose
    @SerializedName(value = "ad")
    private String ad;
    @Expose
    @SerializedName(value = "bigadpriority")
    private String bigAdPriority;
    @Expose
    @SerializedName(value = "fanbig")
    private String fanBig;
    @Expose
    @SerializedName(value = "alaunch")
    private String adLaunch;
    @Expose
    @SerializedName(value = "flaunch")
    private String fullLaunch;
    @Expose
    @SerializedName(value = "adbig")
    private String adBig;
    @Expose
    @SerializedName(value = "adsmall")
    private String adSmall;
    @Expose
    @SerializedName(value = "adarticles")
    private String adArticles;
    /**
     * Kept as a string although it holds a count, so a reader must parse it and handle text that
     * is not a number.
     */
    @Expose
    @SerializedName(value = "maxbigads")
    private String maxBigAds;
    /**
     * Primitive int: an absent key leaves 0, not null, so a zero trigger cannot be told apart from
     * a missing one; the same holds for actionsAdTrigger2.
     */
    @Expose
    @SerializedName(value = "actionsadtrigger1")
    private int actionsAdTrigger1;
    @Expose
    @SerializedName(value = "actionsadtrigger2")
    private int actionsAdTrigger2;
    @Expose
    @SerializedName(value = "hour")
    private String hour;
    @Expose
    @SerializedName(value = "morninghour")
    private String morningHour;

    public String getNoonHour() {
        return noonHour;
    }

    public String getRestBanner() {
        return restBanner;
    }

    public String getSeason() {
        return season;
    }

    public String getArticleListRectangle() {
        return articleListRectangle;
    }

    public int getActionsAdTrigger1() {
        return actionsAdTrigger1;
    }

    public int getActionsAdTrigger2(){
        return actionsAdTrigger2;
    }

    public String getAd(){
        return ad;
    }

    public String getAdArticles() {
        return adArticles;
    }

    public String getAdBig() {
        return adBig;
    }

    public Integer getAdLaunchTimeout() {
        return adLaunchTimeout;
    }

    public String getAdSmall() {
        return adSmall;
    }

    public String getAdLaunch() {
        return adLaunch;
    }

    public String getAlertText() { return alertText;
    }
    public String getAppId() { return appId;
    }

    public String getBigAdId() {
        return bigAdId;
    }

    public String getBigAdPriority() {
        return bigAdPriority;
    }

    public String getDate() {
        return date;
    }

    public Integer getDaysNumber() {
        return daysNumber;
    }

    public String getEveningHour() {
        return eveningHour;
    }

    public String getFanBig() { return fanBig;
    }

    public String getFullLaunch() { return fullLaunch;
    }

    public String getGoogleMaps() { return googleMaps;
    }

    public String getGoogleMapsLimits() { return googleMapsLimits;
    }

    public String getHour() {
        return hour;
    }

    public String getInAppMessage() {
        return inAppMessage;
    }

    public String getMapToken() {
        return mapToken;
    }

    public String getMaxBigAds() { return maxBigAds;
    }

    public String getMorningHour() {
        return morningHour;
    }

    public String getNightHour() {
        return nightHour;
    }
}
