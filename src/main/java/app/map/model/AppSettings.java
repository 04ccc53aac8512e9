/*
 * Declares the contract for app-wide state that screens share: display and unit preferences, city
 * and place selection, page and day navigation, cached article and alert JSON arrays, ad slots and
 * counters, and Callback listeners. Being an interface it holds no state itself; storage,
 * persistence and threading belong to each implementation. Many methods come in get/set pairs over
 * one value, such as the article arrays, ad slots, minimum temperature and page offset. Its
 * signatures tie implementations to Android, Gson JsonArray and the Google Mobile Ads AdRequest.
 */
package app.map.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AppSettings {

    int getMinTemp();

    int getUpdateInterval();

    int getPageOffset();

    com.google.gson.JsonArray getTechnicalMapsArticle();

    String getApiKey();

    /**
     * Each header name maps to a list, so one name can carry several values.
     */
    Map<String,List<String>> getHeaders();

    boolean isNotificationsEnabled();

    boolean isLocationEnabled();

    boolean isDarkMode();

    String getLanguage();

    String getRegion();

    String getTimeZone();

    boolean isFirstRun();

    int getVersionCode();

    String getMapBounds();

    boolean isPremium();

    List<String> getServers();

    com.apps.views.DisplayMode getDisplayMode();

    SpeedUnit getSpeedUnit();

    int getTemperatureUnitIndex();

    int getPageCount();

    ForecastDay getCurrentDay();

    String getAdUnitCode();

    com.google.gson.JsonArray getInterstitialSlot();

    String getConditionCode();

    int adIndexFor(AdProvider adProvider);

    /**
     * setUiAction and handleAction both take a UiAction and return an int; handleAction also
     * receives the Intent and the calling Activity.
     */
    int setUiAction(UiAction action);

    int handleAction(UiAction action, Intent intent, Activity caller);

    /**
     * Read side of setDayPeriod, keyed by ForecastDay.
     */
    DayPeriod getDayPeriod(ForecastDay id);

    void setTimeoutSec(int i);

    void onElapsed( long l);

    void setDayPeriod(ForecastDay id, DayPeriod type);

    /**
     * Takes the AppConfig type that getAppConfig returns; Callback objects go through addListener
     * and removeListener instead.
     */
    void setCallback(AppConfig appConfig);

    void addListener( Callback callback);

    void removeListener( Callback callback);

    void onScreenShown();

    void setSeason(Season season);

    void setBannerAd( com.google.gson.JsonArray bannerAd);

    void setDisplayMode( com.apps.views.DisplayMode newMode);

    void setActivity(MainActivity mainActivity);

    void setMapPage( String forecastPage);

    boolean isTagAllowed( String key, String cat);

    void setOnline(boolean b);

    com.google.gson.JsonArray getRewardAd();

    void setMinActions(int i);

    void setLastUpdateTime(long time);

    void setSelectedDay( ForecastDay day);

    void setLanguage( String id);

    void addTag(String host, String site);

    void setShowIcons( boolean b);

    void setTechnicalMapsArticle(com.google.gson.JsonArray article);

    void setMinTemp(int i);

    void setActiveDay( ForecastDay type);

    void setAdUnitCode( String articleListRectangle);

    void setInterstitialSlot( com.google.gson.JsonArray slot);

    void setHasFavorite(boolean b);

    boolean isCanShowAds();

    int getStepsCount();

    int checkDayPeriod( ForecastDay day);

    void setStepsCount(int i);

    void setMapBounds( String worldMap);

    void onConsentChanged(boolean b);

    void setRewardAd(com.google.gson.JsonArray rewardAd);

    boolean hasFavorite();

    String getCityName();

    void setCacheMode(int i);

    void onMapChanged( String mapToken);

    void setShowMap(boolean b);

    View getDayView( ForecastDay day);

    AppConfig getAppConfig();

    void setPageIndex(int i);

    void setCityId( String s);

    void onVisibilityChanged(boolean b);

    TemperatureUnit getTemperatureUnit();

    void setPageOffset(int i);

    void setCachedDate( String s);

    void refreshFromFlag(boolean b);

    com.google.android.gms.ads.AdRequest buildAdRequest();

    void setMaxActions(int i);

    void setCityName(String city);

    void setLoaded(boolean b);

    void onCountChanged(int i);

    void onReadyChanged(boolean b);

    boolean isInterstitialEnabled();

    boolean isMapModifiable();

    void setUpdating(boolean updating);

    /**
     * Takes an ArrayList of Place, the same element type getItemList returns.
     */
    void setItemList(ArrayList<Place> places);

    Fonts getFonts();

    TextSizeDialog getTextSizeDialog();

    /**
     * The alert level is an int, while its level text, validity, category and description come
     * back as separate strings.
     */
    int getAlertLevel();

    String getAlertLevelText();

    String getAlertValidityText();

    String getAlertCategoryText();

    String getAlertDescription();

    /**
     * Alerts are cached as a raw Gson JsonArray, as are the local, Arab world and world article
     * lists below, so callers read the elements themselves.
     */
    com.google.gson.JsonArray getCachedAlerts();

    void setCachedAlerts(com.google.gson.JsonArray alerts);

    com.google.gson.JsonArray getLocalArticles();

    void setLocalArticles(com.google.gson.JsonArray articles);

    com.google.gson.JsonArray getArabWorldArticles();

    void setArabWorldArticles(com.google.gson.JsonArray articles);

    com.google.gson.JsonArray getWorldArticles();

    void setWorldArticles(com.google.gson.JsonArray articles);

    MainActivity  getMainActivity();

    void setSelectedIndex(int counter);

    void setBackPressEnabled(boolean b);

    void  setMaxItems(int itemsNumber);

    void setCanShowAds(boolean b);

    boolean isNotified();

    ArrayList<Place> getItemList();

    com.google.gson.JsonArray getBannerAd();

    ForecastDay getActiveDay();

    String getCityId();

    String getUserId();

    boolean isAdsEnabled();

    int getCacheLimit();

    boolean isFavorisDisplay();

    String getMapTitle();

    String getCurrentDate();

    boolean isShowIcons();

    boolean isAnimatedIcons();

    Season getSeason();

    boolean isIntermapsAvailable();

    String getLastError();

}
