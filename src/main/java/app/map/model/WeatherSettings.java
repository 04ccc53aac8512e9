/*
 * Holds the app-wide settings and session state of a weather screen: display units, the selected
 * city and day, a period for each forecast day, ad counters, cached JSON content, request headers
 * and server URLs. Setters that change what is drawn call notifyListeners, which runs every
 * registered Callback in order, and addListener also runs a new callback once right away.
 * setActivity must run before anything that needs mainActivity, such as getDayView,
 * loadInterstitial or getUserId. It stores the activity, starts an interstitial load, registers
 * this object as a SharedPreferences listener and copies stored preferences into the fields. After
 * that, onSharedPreferenceChanged keeps the fields in step with later preference edits.
 * handleAction counts UI actions and, on a back press, decides whether to show an interstitial
 * before returning to the home fragment.
 */
package app.map.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.seltevex.Direction;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;
import com.apps.views.DisplayMode;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeatherSettings implements AppSettings, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tag strings passed to addTag and isTagAllowed; cityForecastKey is the one tag that
     * isTagAllowed also checks against the repository's weather data.
     */
    public static String countryForecastKey = "countryforecast";
    public static String localApi = "countrylocalarticles";
    public static String arabWorldApi = "countryregionarticles";
    public static String worldApi = "countryworldarticles";
    public static String countryCitiesKey = "countrycities";
    public static String cityForecastKey = "cityforecast";
    public static String cityHourlyForecastKey = "cityhourlyforecast";
    public static String appConfigurationKey = "appconfiguration";
    public static String countryAlertsKey = "countryalerts";
    public static String country_technical_maps_key = "countrytechnicalmaps";
    public static int splashTimeoutSec = 8;
    /**
     * getCurrentDate compares cacheMode against this hour threshold to decide whether the cached
     * date is passed through TextFormatter.adjustDate.
     */
    public static int dayChangeHour = 4;

    /**
     * These URLs are static, so they are shared across instances: each constructor run or setHosts
     * call rewrites them for every instance.
     */
    public static String nearbyCityUrl = "";
    public static String mapsUrl = "";
    public static String locationsUrl = "";

    private int cacheLimit;
    ForecastRepository serviceProvider;
    /**
     * Starts at 1, and handleAction shows an ad only while this is below getPageIndex(). With the
     * default pageIndex of 0 no interstitial is ever shown; with pageIndex 3, ads are allowed at
     * counts 1 and 2, so two ads in all.
     */
    private int interstitialCount = 1;
    private boolean showAdvanced = false;
    /**
     * First interstitial needs actionCount to reach minActions; once useAdCounter is set, later
     * ones need maxActions.
     */
    private int minActions = 3;
    private int maxActions = 6;
    private int pageIndex = 0;
    private String mapPage = "interactivemap.php";
    private boolean loaded = false;
    /**
     * City id to the tags already recorded for it by addTag; isTagAllowed answers false for any
     * recorded pair.
     */
    private HashMap<String, Set<String>> cityTags = new HashMap<String, Set<String>>();
    JsonArray technicalMapsArticle;
    JsonArray bannerAd;
    JsonArray interstitialSlot;
    JsonArray rewardAd;
    JsonArray cachedAlerts;
    JsonArray localArticles;
    JsonArray arabWorldArticles;
    JsonArray worldArticles;
    private Fonts fonts;
    private boolean interstitialEnabled = false;
    String token;
    List<String> servers;
    /**
     * Sent as the "fid" request header by getHeaders.
     */
    String feedId = "dummyfid";
    private String adUnitCode = "AAFA";
    private boolean online = false;
    private String mapBounds = "-85;-179;85;180";
    public String indexUrl = "";
    public String technicalMapsUrl = "";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private boolean adsSupported = false;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean npaRequired = false;
    public String mapDataUrl = "";
    public String likeUrl = "";
    public String articlesUrl = "";
    public String apiBaseUrl = "http://ar.forecastserver.example/api/";
    public String articleDetailUrl = "";
    public String alertDetailUrl = "";
    private int actionCount = 0;
    /**
     * Turned on after the first interstitial is shown, which switches the back-press threshold
     * from minActions to maxActions.
     */
    private boolean useAdCounter = false;
    private int facebookIndex = 1;
    private int admobIndex = 0;
    private int defaultAdIndex = 2;
    private boolean sdkReady = false;
    private DisplayMode displayMode = DisplayMode.WEATHER_CONDITION;
    private ForecastDay selectedDay = ForecastDay.DAY_ONE;
    /**
     * Returned by getTemperatureUnitIndex; -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private boolean alertsEnabled = true;
    private String cityId = "-1";
    private boolean favorisDisplay = true;
    private boolean showMap = false;
    private String cityName = "Riyad";
    private boolean notified = false;
    private boolean isLoading = false;
    private boolean animatedIcons = false;
    private TemperatureUnit temperatureUnit = TemperatureUnit.C;
    private SpeedUnit windUnit = SpeedUnit.KMPH;
    private String language ="";
    private boolean hasFavorite = false;
    private String conditionCode = "NONE";
    private String lastError = "";
    private String cityCode = "";
    private String regionCode = "";
    private String mapTitle = "";
    private ForecastDay activeDay= ForecastDay.NONE;
    private int minTemp = 10;
    private int timeoutSec = 15;
    private int maxItems = 20;
    private int pageOffset = 0;
    private Season season = Season.WINTER;
    private boolean backPressEnabled = false;
    private String host ="ar.forecastserver.example";
    private String articleHost=host;
    private boolean showIcons = true;
    /**
     * When null or empty, getCurrentDate formats today's date instead of using this value.
     */
    private String cachedDate;
    private boolean canShowAds = true;
    private int stepsCount = 20;
    private int cacheMode;
    /**
     * A plain list, so the same callback added twice runs twice per notification, and
     * removeListener drops only one occurrence.
     */
    private Collection<Callback> listeners;
    /**
     * One DayPeriod per ForecastDay; the constructor fills all seven days, and a day that was
     * never put, such as NONE, maps to null.
     */
    private HashMap<ForecastDay, DayPeriod> dayPeriods;
    private MainActivity mainActivity;
    private Intent launchIntent;
    private AppConfig callback;
    private ArrayList<Place> itemList;

    /**
     * Builds every service URL from the default host, seeds the day periods and looks up the
     * forecast repository. At this point getPageCount, getMinTemp, getUpdateInterval and
     * getVersionCode return their defaults of 0, 10, 15 and 20.
     */
    public WeatherSettings() {

        new ValueSink();
        Direction direction = Direction.NONE;
        new HashMap<>();

        host = "ar.forecastserver.example";
        indexUrl = "http://" + host + "/api/indexstore.php";
        mapDataUrl = "http://" + host + "/api/mapdata.php";
        String countryFlagsUrl = "http://" + host + "/api/icons/countryflags/";
        mapsUrl = "http://" + host + "/api/maps.php";
        // Article URLs use articleHost, which its initializer sets to the same starting host; only
        // setHosts can give it a different host.
        articlesUrl = "http://" + articleHost + "/api/infos/articleslist.php?p=articles214list";
        String commentsUrl = "http://" + host + "/api/comments/commentslist.php?p=comments214list";
        articleDetailUrl = "http://" + articleHost + "/api/infos/articledetails.php?p=articles58descpt";
        String weatherDetailUrl = "http://" + host + "/api/information/weatherdetail.php?p=articles58descpt";
        String weatherDataUrl = "http://" + host + "/api/weatherdata.php?cityid=";
        String hourlyDataUrl = "http://" + host + "/api/weatherhourlydata.php?cityid=";
        String addCommentUrl = "http://" + host + "/api/comments/addcom.php";
        likeUrl = "http://" + host + "/api/likes/add_like.php";
        String configurationUrl = "http://" + host + "/api/configurationdata.php?country=";
        alertDetailUrl = "http://" + articleHost + "/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl = "http://" + host + "/api/infos/technicalmaps.php?p=articles58descpt";
        nearbyCityUrl = "http://" + host + "/api/lookupfornearbycity.php?format=json&city=";
        mapsUrl = "http://" + host + "/api/maps.php";
        locationsUrl = "http://" + host + "/api/locations.php?city=";

        listeners = new ArrayList<Callback>();
        dayPeriods = new HashMap<>();

        // DAY_ONE's period is derived from current values, while days two to seven start at
        // MORNING. setActivity computes it again later, after setters may have changed those
        // values.
        dayPeriods.put(ForecastDay.DAY_ONE, DayIndex.periodFor(getPageCount(), getMinTemp(),getUpdateInterval(),getVersionCode()));
        dayPeriods.put(ForecastDay.DAY_TWO, DayPeriod.MORNING);
        dayPeriods.put(ForecastDay.DAY_THREE,DayPeriod.MORNING);
        dayPeriods.put(ForecastDay.DAY_FOUR, DayPeriod.MORNING);
        dayPeriods.put(ForecastDay.DAY_FIVE, DayPeriod.MORNING);
        dayPeriods.put(ForecastDay.DAY_SIX, DayPeriod.MORNING);
        dayPeriods.put(ForecastDay.DAY_SEVEN, DayPeriod.MORNING);

        // isTagAllowed dereferences this for the forecast tag, so a ForecastRepository must be
        // registered under its class name before that is called.
        serviceProvider = (ForecastRepository) ServiceLocator.lookup(ForecastRepository.class.getName());
    }

    @Override
    public void onElapsed(long secondsElapsed) {

    }

    @Override
    public void onCountChanged(int untilNextKey) {

    }

    @Override
    public void onReadyChanged(boolean ready) {
        // Read back by isAdsEnabled.
        sdkReady = ready;
    }

    @Override
    public void onScreenShown() {

        // Unlike notifyListeners, this variant also prints each callback to standard error.
        notifyListenersLogged();

    }

    @Override
    public void setLastUpdateTime(long time) {

        // The time argument is not stored; the call only makes the listeners redraw.
        notifyListeners();
    }

    public boolean isAlertsEnabled() {
        return alertsEnabled;
    }

    @Override
    public int getMinTemp() {
        return minTemp;
    }

    @Override
    public int getUpdateInterval() {

        return timeoutSec;
    }

    /**
     * Iterates the list directly, so a callback must not call addListener or removeListener from
     * execute: changing an ArrayList during a for-each loop throws
     * ConcurrentModificationException.
     */
    private void notifyListeners() {

        for (Callback callback : listeners) {

            callback.execute();
        }
    }

    @Override
    public void addListener(Callback callback) {

        listeners.add(callback);
        // Runs the new callback once straight away so it reflects the current state without
        // waiting for the next change.
        callback.execute();

    }

    @Override
    public void removeListener(Callback callback) {

        listeners.remove(callback);
    }

    @Override
    public String getLanguage() {

        return language;
    }

    @Override
    public void setSeason(Season season) {

        this.season = season;

    }

    @Override
    public void setLoaded(boolean loaded) {

        this.loaded = loaded;

    }

    @Override
    public JsonArray getTechnicalMapsArticle() {
        return technicalMapsArticle;
    }

    @Override
    public String getApiKey() {
        // Returns the page name set by setMapPage, which defaults to "interactivemap.php".
        return mapPage;
    }

    @Override
    public boolean isTagAllowed(String tag, String cityId) {

        // Allowed means the city has not recorded the tag through addTag. For cityForecastKey, the
        // repository must also hold no weather data for the city. For example, after addTag("x",
        // "5"), isTagAllowed("x", "5") is false and isTagAllowed("x", "6") is true.
        return cityForecastKey.equals(tag) ?

                serviceProvider.getWeatherData(cityId) == null &&
                        (cityTags.get(cityId) == null || (cityTags.get(cityId) != null && !cityTags.get(cityId).contains(tag)))
                :

                cityTags.get(cityId) == null || (cityTags.get(cityId) != null && !cityTags.get(cityId).contains(tag));


    }


    @Override
    public Map<String, List<String>> getHeaders() {
        // Each header value is a one-element list, and the text values are URL-encoded as UTF-8.
        Map<String, List<String>> headers = new HashMap<>();

        // Any exception prints its trace and returns whatever headers were added before it.
        // Because the version lookup comes first, a failing getPackageInfo yields an empty map.
        try {

            // Reads the installed package's versionCode through the application context.
            headers.put("appversion", Arrays.asList(URLEncoder.encode(String.valueOf(
                    MeteoMaroc.getAppContext().getPackageManager()
                            .getPackageInfo(MeteoMaroc.getAppContext().getPackageName(),0).versionCode)
                    , "UTF-8")));

            headers.put("applanguage", Arrays.asList(URLEncoder.encode("AR", "UTF-8")));


            headers.put("appname", Arrays.asList(URLEncoder.encode("WEATHER_JORDAN", "UTF-8")));


            headers.put("country", Arrays.asList(URLEncoder.encode("Jordan", "UTF-8")));


            headers.put("countryid", Arrays.asList("9"));

            // Before setToken is called, this list holds a single null element.
            headers.put("token", Arrays.asList(token));

            headers.put("fid", Arrays.asList(getFeedId()));


        } catch (Exception e) {

            e.printStackTrace();
        }

        return headers;

    }

    @Override
    public void setCacheMode(int cacheMode) {
        // This value is also what getPageCount returns and what getCurrentDate compares with
        // dayChangeHour.
        this.cacheMode = cacheMode;

    }

    @Override
    public void setCallback(AppConfig callback) {
        this.callback = callback;

    }

    @Override
    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;

    }

    @Override
    public AppConfig getAppConfig() {
        return callback;
    }

    @Override
    public void setAdUnitCode(String adCode) {

        adUnitCode = adCode;

    }

    @Override
    public void setTimeoutSec(int timeoutSec) {

        this.timeoutSec = timeoutSec;

    }

    @Override
    public boolean isNotificationsEnabled() {

        return showAdvanced;
    }

    @Override
    public boolean hasFavorite() {

        return hasFavorite;
    }

    @Override
    public int adIndexFor(AdProvider provider) {

        // With the default indexes, ADMOB gives 0, FACEBOOK gives 1 and any other provider gives
        // 2. A null provider throws NullPointerException at the switch.
        switch (provider) {

            case ADMOB:
                return admobIndex;
            case FACEBOOK:
                return facebookIndex;
            default:
                return defaultAdIndex;
        }
    }

    @Override
    public boolean isLocationEnabled() {
        // True only when adsSupported was set and the device runs an API level above KITKAT, that
        // is 20 or higher.
        return adsSupported && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT;
    }

    public void setAdsSupported(boolean supported) {
        adsSupported = supported;
    }

    @Override
    public boolean isDarkMode() {

        // Returns the flag stored by setOnline.
        return online;
    }

    @Override
    public String getConditionCode() {

        return conditionCode;
    }

    @Override
    public String getRegion() {

        return cityCode;
    }

    @Override
    public String getTimeZone() {

        return regionCode;
    }

    @Override
    public boolean isFirstRun() {
        return isLoading;
    }

    @Override
    public int getVersionCode() {

        // Returns the value of setMaxItems, default 20; the same value also feeds
        // DayIndex.periodFor for DAY_ONE.
        return maxItems;
    }

    @Override
    public void setMaxItems(int maxItems) {

        this.maxItems = maxItems;
    }

    @Override
    public void setSelectedIndex(int index) {

        selectedIndex = index;
        notifyListeners();

    }

    @Override
    public String getMapBounds() {

        return mapBounds;
    }

    @Override
    public boolean isPremium() {
        // buildAdRequest reads this value to decide on non-personalized requests.
        return npaRequired;
    }

    @Override
    public void onMapChanged(String map) {


    }

    @Override
    public void onConsentChanged(boolean initialized) {


    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setTechnicalMapsArticle(JsonArray technicalMapsArticle) {
        this.technicalMapsArticle = technicalMapsArticle;
    }

    @Override
    public JsonArray getBannerAd() {
        return bannerAd;
    }

    @Override
    public List<String> getServers() {

        // With no list set, returns a new three-entry list split on "-" from a fixed string, so
        // callers can change it without affecting later calls. Once setServers has run, the stored
        // list itself is returned.
        return servers == null ? new ArrayList<>(Arrays.asList("ar.forecastserver.example-fr.forecastserver.example-fst".split("-"))) : servers;
    }

    public void setServers(List<String> servers) {
        this.servers = servers;
    }

    @Override
    public int setUiAction(UiAction action) {
        // Each listed action adds 2 and any other action, including BACK_PRESSED, adds nothing;
        // for example, three menu selections raise actionCount by 6. The method always returns 1.
        switch (action) {
            case MAP_MODE_SELECTION:
                actionCount += 2;
                break;
            case ALERT_MENU_SELECTION:
                actionCount += 2;
                break;
            case PERIOD_SELECTION:
                actionCount += 2;
                break;
            case MENU_SELECTION:
                actionCount += 2;
                break;
            case MAP_SLIDING:
                actionCount += 2;
                break;
            case ARTCILE_SELECTION:
                actionCount += 2;
                break;
            default:
                break;
        }

        return 1;
    }

     @Override
    public DisplayMode getDisplayMode() {

        return displayMode;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        interstitialEnabled = visible;

    }

    /**
     * Keeps the intent so non-back actions can start it, adds a weight for the action, then either
     * navigates or, on an enabled back press, may first show an interstitial. The method always
     * returns 1.
     */
    @Override
    public int handleAction(UiAction uiAction, Intent intent, Activity caller) {
        launchIntent = intent;
        //check selection or back
        switch (uiAction) {

            case MAP_MODE_SELECTION:
                // Map-mode selection weighs 3 here, against 2 in setUiAction.
                actionCount +=3;
                break;
            case ALERT_MENU_SELECTION:
                actionCount +=2;
                break;
            case PERIOD_SELECTION:
                actionCount +=2;
                break;
            case MENU_SELECTION:
                actionCount +=2;
                break;
            case MAP_SLIDING:
                actionCount +=2;
                break;
            case ARTCILE_SELECTION:
                actionCount +=2;
                break;
            default:
                break;

        }
        int expectedActionCount = getMinActions();

        // The ad path is taken only when back-press handling is enabled and this action is a back
        // press.
        if (backPressEnabled && UiAction.BACK_PRESSED.equals(uiAction)) {

            // With the defaults of 3 and 6: two menu selections give an actionCount of 4, which is
            // at least 3, so with pageIndex 2 and interstitialCount 1 a back press shows the ad.
            // After that the count resets and the next ad needs 6 again, for example three
            // selections.
            int requiredActionCount = useAdCounter ? getMaxActions() : expectedActionCount;
            if (actionCount >= requiredActionCount && interstitialCount < getPageIndex()) {

                // When no ad has finished loading, the user goes home at once without waiting.
                if (getInterstitialAd().isLoaded()) {

                    // Going home in onAdClosed makes the home fragment appear after the ad is
                    // dismissed rather than beneath it.
                    getInterstitialAd().setAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (mainActivity != null) {
                                mainActivity.showHomeFragment();
                            }

                        }
                    });

                    getInterstitialAd().show();
                    // Switches to the higher threshold, resets the count, counts the shown ad and
                    // calls loadInterstitial, which builds a new InterstitialAd and requests the
                    // next ad.
                    if (!useAdCounter) useAdCounter = true;
                    actionCount = 0;
                    interstitialCount++;
                    loadInterstitial();

                } else {

                    if (mainActivity != null)
                        mainActivity.showHomeFragment();
                }

            } else {

                if (UiAction.BACK_PRESSED.equals(uiAction)) {

                    if (mainActivity != null)
                        mainActivity.showHomeFragment();

                } else {

                    if (mainActivity != null && launchIntent != null)
                        mainActivity.startActivity(launchIntent);
                }

            }

        } else {

            // Without the ad path, a back press returns to the home fragment and any other action
            // starts the stored intent, provided both the activity and the intent exist.
            if (UiAction.BACK_PRESSED.equals(uiAction)) {

                if (mainActivity != null)
                    mainActivity.showHomeFragment();

            } else {

                if (mainActivity != null && launchIntent != null)
                    mainActivity.startActivity(launchIntent);
            }

        }

        return 1;
    }

    public int getMinActions() {
        return minActions;
    }

    public int getMaxActions() {
        return maxActions;
    }

    @Override
    public void setMinActions(int minActions) {
        this.minActions = minActions;
    }

    @Override
    public void setMaxActions(int maxActions) {
        this.maxActions = maxActions;
    }

    @Override
    public String getMapTitle() {
        return mapTitle;
    }

    public ConsentStatus getConsentStatus() {
        // Asks ConsentInformation for the application context on every call.
        return ConsentInformation.getInstance(MeteoMaroc.getAppContext()).getConsentStatus();
    }

    @Override
    public boolean isCanShowAds() {
        return canShowAds;
    }

    @Override
    public void setCanShowAds(boolean canShowAds) {
        this.canShowAds = canShowAds;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String fid) {
        feedId = fid;
    }

    @Override
    public void setBannerAd(JsonArray bannerAd) {

        this.bannerAd = bannerAd;

    }

    @Override
    public void addTag(String tag, String cityId) {
        // Creates the set on a city's first tag; adding a tag that is already present changes
        // nothing because the set is a HashSet.
        Set<String> tags = cityTags.get(cityId);

        if (tags == null) {

            tags = new HashSet<>();
            tags.add(tag);
            cityTags.put(cityId, tags);

        } else {

            tags.add(tag);
        }

    }

    public com.google.android.gms.ads.InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public com.google.android.gms.ads.AdRequest buildAdRequest() {

        // && binds tighter than ||, so the request is non-personalized when consent is
        // NON_PERSONALIZED, or when isPremium is true and consent is anything but PERSONALIZED.
        // For example, npaRequired true with UNKNOWN consent gives npa, while npaRequired false
        // with UNKNOWN consent gives a plain request.
        if (ConsentStatus.NON_PERSONALIZED.equals(getConsentStatus()) || isPremium() && !getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {

            // request non-personalized ads
            Bundle extras = new Bundle();
            // An "npa" extra of "1" passed through AdMobAdapter is how the Google Mobile Ads SDK
            // is asked for non-personalized ads.
            extras.putString("npa", "1");

            com.google.android.gms.ads.AdRequest.Builder builder =
                    new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            return builder.build();
        }

        return new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    @Override
    public void setMapBounds(String bounds) {
        mapBounds = bounds;

    }

    @Override
    public SpeedUnit getSpeedUnit() {

        return windUnit;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPageCount() {
        // Returns cacheMode, the value stored by setCacheMode.
        return cacheMode;
    }

    @Override
    public void setMapPage(String page) {

        mapPage = page;
    }

    @Override
    public int getTemperatureUnitIndex() {

        // Returns selectedIndex, the value set by setSelectedIndex.
        return selectedIndex;
    }

    @Override
    public ForecastDay getCurrentDay() {

        return selectedDay;
    }

    @Override
    public void setSelectedDay(ForecastDay day) {

        // Setting the day that is already selected sends no notification.
        if (!selectedDay.equals(day)) {
            selectedDay = day;
            notifyListeners();
        }
    }

    @Override
    public boolean isAdsEnabled() {
        return sdkReady;
    }

    @Override
    public String getAdUnitCode() {
        return adUnitCode;
    }

    @Override
    public JsonArray getInterstitialSlot() {
        return interstitialSlot;
    }

    @Override
    public void setInterstitialSlot(JsonArray interstitialSlot) {
        this.interstitialSlot = interstitialSlot;
    }

    @Override
    public void setRewardAd(JsonArray rewardAd) {
        this.rewardAd = rewardAd;

    }

    @Override
    public JsonArray getRewardAd() {
        return rewardAd;
    }

    @Override
    public int getCacheLimit() {

        return cacheLimit;

    }

    @Override
    public boolean isFavorisDisplay() {
        return favorisDisplay;
    }

    public void setFavorisDisplay(boolean display) {
        favorisDisplay = display;
        notifyListeners();
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isNotified() {
        return notified;
    }

    @Override
    public void refreshFromFlag(boolean activated) {

        notifyListeners();

    }


    @Override
    public void setShowMap(boolean show) {
        showMap = show;
        boolean activated = showMap;
        notifyListeners();

    }

    @Override
    public void setActiveDay(ForecastDay activeDay) {
        this.activeDay = activeDay;
        notifyListeners();
    }

    @Override
    public int checkDayPeriod(ForecastDay selectedDay) {
        DayPeriod period = getDayPeriod(selectedDay);

        if (!period.equals(DayPeriod.EVENING)) {
            period.equals(DayPeriod.NIGHT);
        }

        return 0;
    }

    /**
     * Maps DAY_ONE through DAY_SEVEN to their layouts in mainActivity and returns null for any
     * other value, such as NONE. It needs setActivity to have run first.
     */
    @Override
    public View getDayView(ForecastDay day) {

        if (day == ForecastDay.DAY_ONE) {
            return mainActivity.findViewById(R.id.day1Layout);
        }
        if (day == ForecastDay.DAY_TWO) {
            return mainActivity.findViewById(R.id.day2Layout);
        }
        if (day == ForecastDay.DAY_THREE) {
            return mainActivity.findViewById(R.id.day3Layout);
        }
        if (day == ForecastDay.DAY_FOUR) {
            return mainActivity.findViewById(R.id.day4Layout);
        }
        if (day == ForecastDay.DAY_FIVE) {
            return mainActivity.findViewById(R.id.day5Layout);
        }
        if (day == ForecastDay.DAY_SIX) {
            return mainActivity.findViewById(R.id.day6Layout);
        }
        if (day == ForecastDay.DAY_SEVEN) {
            return mainActivity.findViewById(R.id.day7Layout);
        }
        return null;
    }

    private void bindDay(ForecastDay day, DayPeriod period, String dayIdentifier) {

    }

    @Override
    public void setDayPeriod(final ForecastDay day, final DayPeriod period) {

        // Replaces the day's period and redraws the listeners.
        dayPeriods.put(day, period);
        notifyListeners();
    }

    @Override
    public DayPeriod getDayPeriod(ForecastDay day) {

        return dayPeriods.get(day);
    }

    /**
     * Creates the new ad object at once, bound to mainActivity, and posts the request with a delay
     * of 0 so it runs on the UI thread. The request is built by whichever AppSettings is
     * registered under this class's name in ServiceLocator.
     */
    public void loadInterstitial() {

        // A Handler made with no arguments uses the calling thread's Looper, so this must be
        // called from a thread that has one.
        Handler handler = new Handler();
        // Replacing the object here means getInterstitialAd().isLoaded() stays false until the new
        // request finishes.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(mainActivity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        com.google.android.gms.ads.AdRequest request =
                                ((AppSettings) ServiceLocator.lookup(WeatherSettings.class.getName()))
                                        .buildAdRequest();
                        // The ad unit id must be set before loadAd is called.
                        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                        interstitialAd.loadAd(request);

                    }
                });

            }
        }, 0);

    }

    @Override
    public void setHasFavorite(boolean favorite) {
        hasFavorite = favorite;
    }

    /**
     * For each known key, reads the stored value with the same defaults that setActivity uses, and
     * calls the setter only when the value differs, so unchanged edits do not redraw the
     * listeners. Keys not listed here are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {


        if (key.equals("jordanweatherdisplayedfavoriscity")) {

            String newCityName = pref.getString("jordanweatherdisplayedfavoriscity"," عمان");
            String name = this.getCityName();


            if (!newCityName.equals(name)) {

                setCityName(newCityName);
            }

        } else if (key.equals("jordanweathercityidString")) {

            String newCityId = pref.getString("jordanweathercityidString", "228");
            String id = getCityId();

            if (!newCityId.equals(id)) {

                setCityId(newCityId);

            }

        } else if (key.equals("favorisdisplay")) {

            boolean display = pref.getBoolean("favorisdisplay", true);

            if (display != favorisDisplay) {
                setFavorisDisplay(display);
            }
        } else if (key.equals("animatedicons")) {

            boolean display = pref.getBoolean("animatedicons", true);

            if (display != isAnimatedIcons()) {
                setAnimatedIcons(display);
            }
        } else if (key.equals("alertdisplay")) {

            boolean display = pref.getBoolean("alertdisplay", true);

            if (display != isAlertsEnabled()) {
                setAlertsEnabled(display);
            }
        } else if (key.equals("temperature")) {

            String tempUnitStr = pref.getString("temperature", "c");

            TemperatureUnit unit = TemperatureUnit.C;

            // Only "F" in any letter case selects Fahrenheit; any other stored text falls back to
            // Celsius.
            if (tempUnitStr.equalsIgnoreCase("F")) unit = TemperatureUnit.F;

            if (!temperatureUnit.equals(unit)) {

                setTemperatureUnit(unit);
            }

        } else if (key.equals("wind")) {

            String windUnitStr = pref.getString("wind", "kmph");
            SpeedUnit windUnit = SpeedUnit.KMPH;

            // Only "mph" in any letter case selects MPH; anything else stays KMPH.
            if (windUnitStr.equalsIgnoreCase("mph")) {

                windUnit = SpeedUnit.MPH;
            }

            if (!this.windUnit.equals(windUnit)) {

                setWindUnit(windUnit);
            }

        }

    }

    @Override
    public String getUserId() {

        // Uses mainActivity as the Context, so setActivity must run first. SharedPreferences keeps
        // listeners in a map, so registering this object again on each call does not add a second
        // entry.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getMainActivity());

        pref.registerOnSharedPreferenceChangeListener(this);
        //Get user id
        return pref.getString("libyaweatherusrid", "libyaweatherusrid");


    }

    @Override
    public MainActivity getMainActivity() {

        return mainActivity;
    }

    public void notifyListenersLogged() {

        for (Callback callback : listeners) {

            callback.execute();
            // Printed after execute returns, so a callback that throws is never logged.
            System.err.println(" SYSTEM listener notified " + callback);
        }
    }

    @Override
    public boolean isShowIcons() {
        return showIcons;
    }

    @Override
    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    @Override
    public boolean isAnimatedIcons() {
        return animatedIcons;
    }

    @Override
    public Season getSeason() {
        return season;
    }

    @Override
    public boolean isIntermapsAvailable() {
        return loaded;
    }

    @Override
    public void setBackPressEnabled(boolean enabled) {
        backPressEnabled = enabled;
    }

    @Override
    public String getCurrentDate() {

        // With no cached date, today's date is formatted as year-month-day using the default time
        // zone. Otherwise, a cacheMode below dayChangeHour gives
        // TextFormatter.adjustDate(cachedDate): cacheMode 2 returns the adjusted date, while
        // cacheMode 5 returns cachedDate unchanged.
        if (cachedDate == null || "".equals(cachedDate)) {

            return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

        } else {

            if (cacheMode < dayChangeHour) {

                return TextFormatter.adjustDate(cachedDate);
            }

            return cachedDate;
        }

    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setTemperatureUnit(TemperatureUnit unit) {

        // The listeners are notified even when the unit is unchanged, so callers compare first to
        // avoid a redundant redraw.
        if (this.temperatureUnit != unit) {

            //update units
            this.temperatureUnit = unit;


        }

        notifyListeners();

    }

    @Override
    public void setItemList(ArrayList<Place> locations) {

        itemList = locations;
    }

    @Override
    public ArrayList<Place> getItemList() {
        return itemList;
    }

    public void setWindUnit(SpeedUnit u) {

        this.windUnit = u;

        notifyListeners();
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public void setCachedDate(String date) {
        cachedDate = date;
    }

    @Override
    public void setCityName(String city) {
        cityName = city;

        notifyListeners();
    }

    public void setAnimatedIcons(boolean animate) {

        this.animatedIcons = animate;

        notifyListeners();
    }

    public void setAlertsEnabled(boolean en) {
        alertsEnabled = en;
        notifyListeners();
    }

    @Override
    public void setCityId(String id) {
        cityId = id;

        notifyListeners();
    }

    @Override
    public void setLanguage(String lan) {
        language = lan;

        notifyListeners();
    }

    @Override
    public ForecastDay getActiveDay() {
        return activeDay;
    }

    @Override
    public String getCityName() {

        return cityName;
    }

    @Override
    public String getCityId() {
        return cityId;
    }

    @Override
    public void setStepsCount(int stepsCount) {

        this.stepsCount = stepsCount;
    }

    @Override
    public int getStepsCount() {
        return stepsCount;
    }

    @Override
    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    /**
     * Rebuilds the instance and static URLs from the two hosts; article, article-detail and
     * alert-detail URLs use articleHost. mapsUrl ends as the maps.php address, as in the
     * constructor.
     */
    public void setHosts(String host, String articleHost) {
        this.host = host;
        this.articleHost = articleHost;
        indexUrl = "http://" + this.host + "/api/indexstore.php";
        mapDataUrl = "http://" + this.host + "/api/mapdata.php";
        String countryFlagsUrl = "http://" + this.host + "/api/icons/countryflags/";
        mapsUrl = "http://" + this.host + "/api/";
        articlesUrl = "http://" + this.articleHost + "/api/infos/articleslist.php?p=articles214list";
        String commentsUrl = "http://" + this.host + "/api/comments/commentslist.php?p=comments214list";
        articleDetailUrl = "http://" + this.articleHost + "/api/infos/articledetails.php?p=articles58descpt";
        String addCommentUrl = "http://" + this.host + "/api/comments/addcom.php";
        likeUrl = "http://" + this.host + "/api/likes/add_like.php";
        String weatherDetailUrl = "http://" + this.host + "/api/information/weatherdetail.php?p=articles58descpt";
        String weatherDataUrl = "http://" + this.host + "/api/weatherdata.php?cityid=";
        String hourlyDataUrl = "http://" + this.host + "/api/weatherhourlydata.php?cityid=";
        alertDetailUrl = "http://" + this.articleHost + "/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl = "http://" + this.host + "/api/infos/technicalmaps.php?p=articles58descpt";
        nearbyCityUrl = "http://" + this.host + "/api/lookupfornearbycity.php?format=json&city=";
        mapsUrl = "http://" + this.host + "/api/maps.php";
        locationsUrl = "http://" + this.host + "/api/locations.php?city=";
        String configurationUrl = "http://" + this.host + "/api/configurationdata.php?country=";
    }

    public void saveServers(Context context, String mainServer, String fallbackServer) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("fallbackserver", fallbackServer);
        editor.putString("mainserver", mainServer);
        editor.commit();
    }

    @Override
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;

        // Tide and ephemeris modes reset days one to four to MORNING; days five to seven keep
        // their periods.
        if (mode.equals(DisplayMode.TIDE) || mode.equals(DisplayMode.EPHEMERIS)) {

            dayPeriods.put(ForecastDay.DAY_ONE, DayPeriod.MORNING);
            dayPeriods.put(ForecastDay.DAY_TWO, DayPeriod.MORNING);
            dayPeriods.put(ForecastDay.DAY_THREE, DayPeriod.MORNING);
            dayPeriods.put(ForecastDay.DAY_FOUR, DayPeriod.MORNING);
        }

        bindDay(ForecastDay.DAY_ONE, getDayPeriod(ForecastDay.DAY_ONE),
                TextFormatter.dayLabel(ForecastDay.DAY_ONE, this));
        bindDay(ForecastDay.DAY_TWO, getDayPeriod(ForecastDay.DAY_TWO),
                TextFormatter.dayLabel(ForecastDay.DAY_TWO, this));
        bindDay(ForecastDay.DAY_THREE, getDayPeriod(ForecastDay.DAY_THREE),
                TextFormatter.dayLabel(ForecastDay.DAY_THREE, this));
        bindDay(ForecastDay.DAY_FOUR, getDayPeriod(ForecastDay.DAY_FOUR),
                TextFormatter.dayLabel(ForecastDay.DAY_FOUR, this));
        bindDay(ForecastDay.DAY_FIVE, getDayPeriod(ForecastDay.DAY_FIVE),
                TextFormatter.dayLabel(ForecastDay.DAY_FIVE, this));
        bindDay(ForecastDay.DAY_SIX, getDayPeriod(ForecastDay.DAY_SIX),
                TextFormatter.dayLabel(ForecastDay.DAY_SIX, this));
        bindDay(ForecastDay.DAY_SEVEN, getDayPeriod(ForecastDay.DAY_SEVEN),
                TextFormatter.dayLabel(ForecastDay.DAY_SEVEN, this));

        // Listeners are notified once, after the mode and periods have changed.
        notifyListeners();
    }

    @Override
    public void setActivity(final MainActivity activity) {

        // Runs before mainActivity is assigned, and it already notifies listeners, using values
        // that setters may have changed since construction.
        setDayPeriod(ForecastDay.DAY_ONE,
                DayIndex.periodFor(getPageCount(), getMinTemp(),getUpdateInterval(),getVersionCode()));
        mainActivity = activity;

        // Must come after the assignment above, because the new InterstitialAd is built with
        // mainActivity.
        loadInterstitial();

        //SharedPreference
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        // From here on, preference edits reach onSharedPreferenceChanged.
        pref.registerOnSharedPreferenceChangeListener(this);

        //set city id
        setCityId(pref.getString("jordanweathercityidString", "228"));
        //city name
        setCityName(pref.getString("jordanweatherdisplayedfavoriscity", " عمان"));
        //icons

        boolean display = pref.getBoolean("animatedicons", true);

        // City id and name are always set, with one notification each, while animated icons and
        // the two units are set only when they differ from the current fields.
        if (display != isAnimatedIcons()) {

            setAnimatedIcons(display);
        }

        //temperature unit
        String tempUnitStr = pref.getString("temperature", "c");

        TemperatureUnit unit = TemperatureUnit.C;

        if (tempUnitStr.equalsIgnoreCase("f")) unit = TemperatureUnit.F;

        if (!temperatureUnit.equals(unit)) {

            setTemperatureUnit(unit);
        }

        //wind unit
        String windUnitStr = pref.getString("wind", "kmph");
        SpeedUnit windUnit = SpeedUnit.KMPH;

        if (windUnitStr.equalsIgnoreCase("mph")) {

            windUnit = SpeedUnit.MPH;

        }

        if (!this.windUnit.equals(windUnit)) {

            setWindUnit(windUnit);


        }

    }

    @Override
    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    @Override
    public boolean isMapModifiable() {
        return showMap;
    }

    /**
     * An update that has ended, done or failed, redraws the listeners.
     */
    @Override
    public void setUpdating(boolean updating) {
        // Only the end of an update, successful or failed, redraws the listeners; the start of one
        // does nothing.
        if (!updating) notifyListeners();
    }

    @Override
    public Fonts getFonts() {
        // Created on first use and reused afterwards.
        if (fonts == null) fonts = new Fonts();
        return fonts;
    }

    @Override
    public TextSizeDialog getTextSizeDialog() {
        // Each call builds a new dialog bound to mainActivity.
        return new TextSizeDialog(mainActivity);
    }

    /**
     * A field of the last stored alert, "" when there is none.
     */
    private String alertField(String key) {
        // The last element must be a JSON object, since getAsJsonObject throws
        // IllegalStateException otherwise. For example, alerts [{"level":"2"}] give
        // alertField("level") = "2", and a missing key gives "".
        JsonObject alert = cachedAlerts == null || cachedAlerts.size() == 0 ? null : cachedAlerts.get(cachedAlerts.size() - 1).getAsJsonObject();
        return alert == null || !alert.has(key) ? "" : alert.get(key).getAsString();
    }

    @Override
    public int getAlertLevel() {
        String level = alertField("level");
        // Empty means no alert and gives 0, while "3" gives 3; non-numeric text throws
        // NumberFormatException.
        return "".equals(level) ? 0 : Integer.parseInt(level);
    }

    @Override
    public String getAlertLevelText() {
        return alertField("leveltext");
    }

    @Override
    public String getAlertValidityText() {
        return alertField("validity");
    }

    @Override
    public String getAlertCategoryText() {
        return alertField("categorytext");
    }

    @Override
    public String getAlertDescription() {
        // trim removes the joining space when one part is empty, so "" with "until noon" gives
        // "until noon".
        return (getAlertCategoryText() + " " + getAlertValidityText()).trim();
    }

    @Override
    public JsonArray getCachedAlerts() {
        return cachedAlerts;
    }

    @Override
    public void setCachedAlerts(JsonArray alerts) {
        cachedAlerts = alerts;
    }

    @Override
    public JsonArray getLocalArticles() {
        return localArticles;
    }

    @Override
    public void setLocalArticles(JsonArray articles) {
        localArticles = articles;
    }

    @Override
    public JsonArray getArabWorldArticles() {
        return arabWorldArticles;
    }

    @Override
    public void setArabWorldArticles(JsonArray articles) {
        arabWorldArticles = articles;
    }

    @Override
    public JsonArray getWorldArticles() {
        return worldArticles;
    }

    @Override
    public void setWorldArticles(JsonArray articles) {
        worldArticles = articles;
    }
}
