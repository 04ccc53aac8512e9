/*
 * Shows a country weather map: it takes map data from the ForecastRepository cache or fetches it
 * from up to three configured sources, turns it into per-city forecasts, and draws the map image,
 * alert banner, calendar day and city markers. onCreateView checks the cache by the "country"
 * argument and, on a miss, starts fetchMapData, which goes through requestMapData to
 * fetchWithFallback. Every source that succeeds hands its result to applyMapData, which stores it
 * and calls onResume to redraw. onResume builds marker entries for applyMapView. applyMapView
 * leads through scheduleRefresh and updatePeriod to MatrixUpdateTask, which gives the image matrix
 * to the MapFrame and hides the loader. The views and handler used by that drawing path are
 * created in onViewCreated.
 */
package com.apps.mainpage.fragments;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.CityWeather;
import app.map.model.DayPeriod;
import app.map.model.Forecast2;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Markable;
import app.map.model.PeriodForecasts;
import app.map.model.UiAction;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.weather.model.WeatherEntry;
import app.weather.model.WeatherEntryList;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.CalendarDayView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.FutureBuilder;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.builder.UrlEncodedBuilder;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.ResultCode;
import com.seltevex.weather.jordan.R;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Besides the map logic, the class overrides animation callbacks; only onAnimationEnd does work,
 * opening the forecast map page.
 */
public class WeatherMapFragment extends BaseWidgetFragment implements Markable {
    /**
     * Set in onViewCreated with MATRIX scale type. Its image matrix is handed to mapFrame so
     * markers follow the same scaling and offset as the bitmap.
     */
    private ImageView mapImage;
    /**
     * Current map payload: taken from the repository cache in onCreateView or replaced by
     * applyMapData. It stays null until one of those succeeds, which is why most readers check it
     * first.
     */
    private MapData mapData;

    /**
     * Image URL of the last accepted payload, used to prefetch the bitmap into Picasso's cache.
     */
    private String resourceUrl;
    /**
     * Layout inflated in onCreateView; every later view lookup goes through it.
     */
    private View rootView;

    /**
     * A RedrawTask created in onViewCreated. scheduleRefresh removes it before posting it again,
     * so at most one delayed copy is pending on the handler.
     */
    private Runnable refreshTask;
    private MapFrame mapFrame;


    /**
     * Created in onViewCreated; onDestroy clears everything still queued on it.
     */
    private Handler handler;

    /**
     * Loading indicator that hideLoader hides once a matrix has reached mapFrame.
     */
    private CustomLoader mapLoader;

    /**
     * Day period chosen by updatePeriod; MORNING only until the first refresh.
     */
    private DayPeriod period = DayPeriod.MORNING;

    /**
     * Banner that is visible only while the payload carries an alert level above zero.
     */
    LinearLayout alertPanel;

    /**
     * With an alert level above zero, the banner, the global map layout and the root all take the
     * level's background resource, the root gets a 3 dp frame, and the title and description are
     * filled in. Otherwise the banner is simply hidden.
     */
    private void updateAlertBanner() {
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        if (mapData != null && mapData.getAlertlevel() > 0) {
            DisplayMetrics metrics = MeteoMaroc.getInstance().getResources().getDisplayMetrics();
            // Reserves 60 dp more height for the banner in pixels; at density 2.0 that is 120 px.
            setExtraHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics));
            int resid = TextFormatter.getAlertBackground(mapData.getAlertlevel());
            alertPanel.setVisibility(View.VISIBLE);
            alertPanel.setBackgroundResource(resid);
            rootView.findViewById(R.id.mapgloballayout).setBackgroundResource(resid);

            // 3 dp converted and truncated by the int cast, so at density 1.5 the 4.5 px result
            // becomes 4 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
            rootView.setPadding(padding, padding, padding, padding);

            rootView.setBackgroundResource(resid);
            TextView valueTV = (TextView) rootView.findViewById(R.id.mapalertdescription);
            valueTV.setText(mapData.getAlertbriefdescription());

            valueTV = (TextView) rootView.findViewById(R.id.mapalerttitle);
            valueTV.setText(mapData.getAlertbrieftitle());

            // On API 16 and below, MeasureLayoutTask re-measures and relays out rootView 400 ms
            // after the banner is filled.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                new Handler().postDelayed(
                        new MeasureLayoutTask(),
                        400);
            }
        } else {
            alertPanel.setVisibility(View.GONE);
        }
        // Runs on both branches, so the global layout becomes visible whether or not an alert is
        // shown.
        rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);

    }

    /**
     * Posting to the view's own queue makes the matrix copy run after the layout work already
     * queued on it. Before onViewCreated has set mapImage this does nothing.
     */
    private void postMatrixUpdate() {
        if (mapImage == null)
            return;
        mapImage.post(new MatrixUpdateTask());

    }

    /**
     * Used as the last fallback in the fetch chain. It reads the "WEATHER_JORDAN" document of the
     * countryForecastKey collection, parses its "data" string field as MapData JSON with Gson, and
     * applies the result. When location is disabled in AppSettings nothing is requested.
     */
    private void loadFromFirestore() {
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        if (!settings.isLocationEnabled()) {
            return;
        }
        FirebaseFirestore.getInstance().collection(WeatherSettings.countryForecastKey).document("WEATHER_JORDAN").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            // A successful read of a missing document has null data, so nothing is
                            // applied and no other source is tried.
                            if (documentSnapshot.getData() != null) {
                                String data = (String) documentSnapshot.getData().get("data");
                                Gson jObj = new Gson();
                                MapData mapDataObj = jObj.fromJson(data, MapData.class);
                                applyMapData(mapDataObj);
                                Log.d("Firestore", documentSnapshot.getId() + " Firestore=> " + data);
                            }
                        } else {
                            // A failed task is only logged; this path has no further fallback.
                            Log.w("", "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Loads the current map image into the image view
     */
    private void loadMapImage() {
        // Does nothing without data; Picasso loads asynchronously and sets the bitmap on mapImage
        // when it arrives.
        if (mapData != null)
            Picasso.with(MeteoMaroc.getInstance()).load(mapData.getResourceurl()).into(mapImage);
    }

    // Picks the day period from the map hour and colours the map background accordingly
    private void updatePeriod() {
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        if (mapData != null) {
            // DayIndex.periodFor places the map's current hour against its morning, noon and
            // evening boundary hours. Without data the period falls back to DAY, which the switch
            // below treats through its default case.
            period = DayIndex.periodFor(mapData.getHour(), mapData.getMorninghour(),
                    mapData.getNoonhour(), mapData.getEveninghour());
        } else {
            period = DayPeriod.DAY;
        }
        // Publishes the period for DAY_ONE in the shared AppSettings so other readers of that
        // setting see the same period as this map.
        settings.setDayPeriod(ForecastDay.DAY_ONE, period);

        if (period == DayPeriod.EVENING ||
                period == DayPeriod.NIGHT) {
        }


        loadMapImage();
        // Morning colour is the default, so DAY, and any value the switch does not list, keeps it.
        Drawable backgroundDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_morning);
        switch (period) {
            case MORNING:
                backgroundDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_morning);
                break;
            case NOON:
                backgroundDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_afternoon);
                break;
            case EVENING:
                backgroundDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_evening);
                break;
            case NIGHT:
                backgroundDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_night);
                // NIGHT also sets the drawable here; the call after the switch applies the same
                // drawable again.
                mapImage.setBackground(backgroundDrawable);
                break;
            default:
                break;
        }
        // The frame receives the period before the background is applied to the image.
        mapFrame.setPeriod(period);
        mapImage.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Hides the loading widget.
     */
    private void hideLoader() {
        // Returns quietly until onViewCreated has set mapFrame. Otherwise it asks for a new layout
        // pass so the frame redraws with the matrix just given to it.
        if (mapFrame == null)
            return;
        mapFrame.requestLayout();
        mapLoader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every callback and message on this handler, so a delayed RedrawTask
        // cannot run after destruction. Tasks posted to mapImage are not on this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the frame's child views when the fragment's view goes away.
        mapFrame.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called directly by applyMapData after new data is accepted, so everything below
        // runs again on each payload.
        updateAlertBanner();
        WeatherEntryList entries = new WeatherEntryList();
        ForecastRepository weatherRepo = (ForecastRepository)ServiceLocator.instance.get(ForecastRepository.class.getName());
        if (mapData != null) {
            CalendarDayView dayView = (CalendarDayView) rootView.findViewById(R.id.calendarView);
            // Hours before dayChangeHour show the date from TextFormatter.adjustDate; later hours
            // show getDate() unchanged. With a change hour of 6, for example, a map hour of 3
            // takes the adjusted date and hour 9 the raw one.
            if (mapData.getHour() < WeatherSettings.dayChangeHour) {
                dayView.setDate(TextFormatter.adjustDate(mapData.getDate()), mapData.getHour());
            } else {
                dayView.setDate(mapData.getDate(), mapData.getHour());
            }
            // Calendar position depends on the map orientation reported by the payload.
            dayView.setLayoutParams(TextFormatter.getCalendarLayoutParams(mapData.getMaporientation(), MeteoMaroc.getInstance().getResources()));

            List<Forecast> entities = mapData.getForecasts();
            WeatherEntry entry = null;
            // One marker entry per forecast: the name goes in the summary, the city id in the
            // name, and the parsed x and y values go in the temperature and humidity fields.
            // Float.parseFloat turns "12.5" into 12.5f and throws NumberFormatException on text
            // that is not a number.
            for (Forecast entity : entities) {
                entry = new WeatherEntry();
                entry.setSummary(entity.getName());
                entry.setName(entity.getCityid());
                entry.setTemperature(Float.parseFloat(entity.getX()));
                entry.setHumidity(Float.parseFloat(entity.getY()));
                entries.getItems().add(entry);
            }
        }
        // Runs without data too, with an empty list, so the period and matrix refresh still
        // happen.
        applyMapView(entries);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Records MAP_SLIDING as the current UI action, then asks the main activity to open the
        // forecast map page for this fragment's "country" argument. That argument must be present.
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        settings.setUiAction(UiAction.MAP_SLIDING);
        MainActivity page = settings.getMainActivity();
        page.openFragmentForTitle(page.getString(R.string.drawer_weather_forecast_map_title), this.getArguments().getString("country"));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Always selects DAY_ONE, whatever day is passed. It recomputes the period and background,
     * replaces any pending RedrawTask with one due in 100 ms, and posts an immediate matrix copy
     * as well. The matrix therefore reaches mapFrame twice: once after the current layout and
     * again 100 ms later.
     */
    private void scheduleRefresh(int day) {
        mapFrame.setCurrentDay(ForecastDay.DAY_ONE);
        updatePeriod();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100);
        postMatrixUpdate();
    }

    /**
     * Main constructor
     */
    public WeatherMapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs "country" and "KEY_CITY_NAME" in the arguments. A cached payload for the country is
     * reused as is; otherwise a fetch starts, and its result arrives later through applyMapData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(
                        R.layout.widget_standalone_fragment_mappager,
                        container, false);
        mapLoader = (CustomLoader) view.findViewById(R.id.maploader);
        alertPanel = (LinearLayout) view.findViewById(R.id.alertpanel);
        rootView = view;

        DisplayMetrics metrics = MeteoMaroc.getInstance().getResources().getDisplayMetrics();

        // load forecast data from server or from firebase service
        WeatherSettings settings = (WeatherSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        String mapApi = settings.mapDataUrl;


        String country = getArguments().getString("country");
        mapApi = mapApi + "?mapid=" + getArguments().getString("KEY_CITY_NAME") + "&country=" +
                country + "&encrypt=no";
        ForecastRepository weatherRepo = (ForecastRepository)ServiceLocator.instance.get(ForecastRepository.class.getName());
        // The cache is keyed by country, the same key applyMapData writes, so a second fragment
        // for a country fetched earlier skips the network.
        mapData = weatherRepo.getMapDataByCity().get(country);
        if (mapData == null) {
            fetchMapData(getArguments().getString("KEY_CITY_NAME"),
                    country);
        }

        return view;
    }

    /**
     * Handles the actual data fetch
     */
    private ResultCode fetchMapData(String mapId, String country) {
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        requestMapData(mapId, country, settings.getServers());

            return ResultCode.SUCCESS;
    }



    /**
     * Adds the id, api, mapid and counrty entries to the map from settings.getHeaders(); those
     * entries are then sent as POST body parameters. Only the first three list entries are used,
     * and missing ones become "", which fetchWithFallback treats as no source. An empty list
     * starts no request, so the loader stays visible.
     */
    private void requestMapData(String mapId, String country, List<String> favoriteCities) {
        MeteoMaroc.getInstance();
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
        Map<String, List<String>> headers = settings.getHeaders();
        // Any exception while adding entries is printed and the request continues with whatever
        // entries were added.
        try {
            headers.put("id", Arrays.asList("WEATHER_JORDAN"));
            headers.put("api", Arrays.asList(WeatherSettings.countryForecastKey));
            headers.put("mapid", Arrays.asList(mapId));
            headers.put("counrty", Arrays.asList(country));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (favoriteCities.size() >= 1) {
            fetchWithFallback(headers,
                    favoriteCities.get(0),
                    favoriteCities.size() >= 2 ? favoriteCities.get(1) : "",
                    favoriteCities.size() >= 3 ? favoriteCities.get(2) : "");
        }
    }

    /**
     * Tries up to three sources in order, each only after the one before it fails. "fst" reads
     * from Firestore, and only when location is enabled. Any other value is a host that receives a
     * POST to /api/indexstore.php, with a 12 s timeout and the reply parsed as MapData. For
     * ["hostA", "fst", "hostB"]: hostA is posted; on failure Firestore is read; if that task
     * fails, hostB is posted; if that fails, loadFromFirestore runs.
     */
    private void fetchWithFallback(final Map<String, List<String>> headers, final String dome1, final String dome2, final String dome3) {
        final ServiceLocator locator = ServiceLocator.instance;
        final AppSettings settings = (AppSettings) locator.get(WeatherSettings.class.getName());
        if ("fst".equals(dome1) && settings.isLocationEnabled()) {
            FirebaseFirestore.getInstance().collection(WeatherSettings.countryForecastKey).document("WEATHER_JORDAN").get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            AppSettings settings = (AppSettings) locator.get(WeatherSettings.class.getName());
                            if (task.isSuccessful()) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                // Only a failed task moves on to dome2; a successful read of an
                                // empty document stops the chain without applying anything.
                                if (documentSnapshot != null && documentSnapshot.getData() != null) {
                                    String data = (String) documentSnapshot.getData().get("data");
                                    Gson jObj = new Gson();
                                    MapData mapDataObj = jObj.fromJson(data, MapData.class);
                                    applyMapData(mapDataObj);
                                    Log.d("Firestore", documentSnapshot.getId() + " Firestore=> " + data);
                                }
                            } else {
                                Log.w("", "Error getting documents.", task.getException());
                                // An empty name means fewer than two sources were configured, so
                                // the chain ends here.
                                if (!"".equals(dome2)) {
                                    LoadBuilder<Builders.Any.B> builder = Ion.with(MeteoMaroc.getInstance());
                                    builder.load("POST", "http://" + dome2 + "/api/indexstore.php");
                                    Builders.Any.B contextBuilder = (Builders.Any.B) builder;
                                    // Timeout in milliseconds; running out of time arrives in the
                                    // callback as a non-null exception.
                                    contextBuilder.setTimeout(12000);
                                    UrlEncodedBuilder headersBuilder = (UrlEncodedBuilder) contextBuilder;
                                    // Each key's list of values becomes url-encoded form fields in
                                    // the request body.
                                    headersBuilder.setBodyParameters(headers);
                                    ((FutureBuilder) headersBuilder)
                                            .as(new TypeToken<MapData>() {
                                            })
                                            .setCallback(new FutureCallback<MapData>() {
                                                @Override
                                                public void onCompleted(Exception e, MapData data) {

                                                    // An error and an empty reply both count as failure
                                                    // and move on to dome3.
                                                    if (e != null || data == null) {
                                                        if (!"".equals(dome3)) {
                                                            LoadBuilder<Builders.Any.B> builder = Ion.with(MeteoMaroc.getInstance());
                                                            builder.load("POST", "http://" + dome3 + "/api/indexstore.php");
                                                            Builders.Any.B contextBuilder = (Builders.Any.B) builder;
                                                            contextBuilder.setTimeout(12000);
                                                            UrlEncodedBuilder headersBuilder = (UrlEncodedBuilder) contextBuilder;
                                                            headersBuilder.setBodyParameters(headers);
                                                            ((FutureBuilder) headersBuilder)
                                                                    .as(new TypeToken<MapData>() {
                                                                    })
                                                                    .setCallback(new FutureCallback<MapData>() {
                                                                        @Override
                                                                        public void onCompleted(Exception e, MapData data) {
                                                                            // Last source on this path, so a failure here is
                                                                            // dropped without retrying.
                                                                            if (e == null && data != null) {
                                                                                applyMapData(data);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    } else {
                                                        applyMapData(data);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
            } else {
                LoadBuilder<Builders.Any.B> builder = Ion.with(MeteoMaroc.getInstance());
                builder.load("POST", "http://" + dome1 + "/api/indexstore.php");
                Builders.Any.B contextBuilder = (Builders.Any.B) builder;
                contextBuilder.setTimeout(12000);
                UrlEncodedBuilder headersBuilder = (UrlEncodedBuilder) contextBuilder;
                headersBuilder.setBodyParameters(headers);
                ((FutureBuilder) headersBuilder)
                        .as(new TypeToken<MapData>() {
                        })
                        .setCallback(new FutureCallback<MapData>() {
                            @Override
                            public void onCompleted(Exception e, MapData data) {

                                if (e != null || data == null) {
                                    // On this path the second source may be Firestore, again only
                                    // when location is enabled.
                                    if ("fst".equals(dome2) && settings.isLocationEnabled()) {
                                        FirebaseFirestore.getInstance().collection(WeatherSettings.countryForecastKey).document("WEATHER_JORDAN").get()
                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                        AppSettings settings = (AppSettings) locator.get(WeatherSettings.class.getName());
                                                        if (task.isSuccessful()) {
                                                            DocumentSnapshot documentSnapshot = task.getResult();
                                                            if (documentSnapshot.getData() != null) {
                                                                String data = (String) documentSnapshot.getData().get("data");
                                                                Gson jObj = new Gson();
                                                                MapData mapDataObj = jObj.fromJson(data, MapData.class);
                                                                applyMapData(mapDataObj);
                                                                Log.d("Firestore", documentSnapshot.getId() + " Firestore=> " + data);
                                                            }
                                                        } else {
                                                            Log.w("", "Error getting documents.", task.getException());
                                                            if (!"".equals(dome3)) {
                                                                LoadBuilder<Builders.Any.B> builder = Ion.with(MeteoMaroc.getInstance());
                                                                builder.load("POST", "http://" + dome3 + "/api/indexstore.php");
                                                                Builders.Any.B contextBuilder = (Builders.Any.B) builder;
                                                                contextBuilder.setTimeout(12000);
                                                                UrlEncodedBuilder headersBuilder = (UrlEncodedBuilder) contextBuilder;
                                                                headersBuilder.setBodyParameters(headers);
                                                                ((FutureBuilder) headersBuilder)
                                                                        .as(new TypeToken<MapData>() {
                                                                        })
                                                                        .setCallback(new FutureCallback<MapData>() {
                                                                            @Override
                                                                            public void onCompleted(Exception e, MapData data) {
                                                                                if (e != null || data == null) {
                                                                                    // With all three sources failed, loadFromFirestore
                                                                                    // makes one more Firestore read.
                                                                                    loadFromFirestore();
                                                                                } else {
                                                                                    applyMapData(data);
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {

                                        LoadBuilder<Builders.Any.B> builder = Ion.with(MeteoMaroc.getInstance());
                                        builder.load("POST", "http://" + dome2 + "/api/indexstore.php");
                                        Builders.Any.B contextBuilder = (Builders.Any.B) builder;
                                        contextBuilder.setTimeout(12000);
                                        UrlEncodedBuilder headersBuilder = (UrlEncodedBuilder) contextBuilder;
                                        headersBuilder.setBodyParameters(headers);
                                        ((FutureBuilder) headersBuilder)
                                                .as(new TypeToken<MapData>() {
                                                })
                                                .setCallback(new FutureCallback<MapData>() {
                                                    @Override
                                                    public void onCompleted(Exception e, MapData data) {
                                                        if (e != null || data == null) {
                                                            // Falls back to loadFromFirestore, which itself does
                                                            // nothing when location is disabled.
                                                            loadFromFirestore();
                                                        } else {
                                                            applyMapData(data);
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    applyMapData(data);
                                }
                            }
                        });
            }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null){
            MenuItem refreshItem = getPopupMenu()
                    .getMenu().getItem(0);
            refreshItem.setTitle(MeteoMaroc.getInstance().getString(R.string.update_map_string));
        }
        handler = new Handler();
        refreshTask = new RedrawTask();
        mapImage = (ImageView) rootView.findViewById(R.id.mapViewHolder);
        mapImage.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // MATRIX scale type makes the image matrix the only placement of the bitmap, which is the
        // matrix MatrixUpdateTask passes to mapFrame.
        mapImage.setScaleType(ImageView.ScaleType.MATRIX);
        mapImage.setAdjustViewBounds(true);
        mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
        mapFrame.setHasHeader(true, 50, 50, 0, 0);
    }

    /**
     * Applies main map data.
     */
    private void applyMapData(MapData mapData) {
        if (this.mapData == null || mapData.getCountry().equals(this.mapData.getCountry())) {
            this.mapData = mapData;
            resourceUrl = this.mapData.getResourceurl();

                // fetch() loads the image into Picasso's cache without a target, so the later load
                // in loadMapImage can be served from cache.
                Picasso.with(MeteoMaroc.getInstance()).load(resourceUrl).fetch();
            AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());
            ForecastRepository weatherRepo = (ForecastRepository)ServiceLocator.instance.get(ForecastRepository.class.getName());
            WeatherData weather = null;
            for (Forecast forecast : mapData.getForecasts()) {
                weather = new CityWeather();
                weather.setName(forecast.getName());
                weather.setCityId(forecast.getCityid());
                // Coordinates are parsed from strings; a value that is not a number throws here
                // and stops the conversion.
                weather.setX(Float.parseFloat(forecast.getX()));
                weather.setY(Float.parseFloat(forecast.getY()));
                weather.setLatitude(Double.parseDouble(forecast.getLatitude()));
                weather.setLongitude(Double.parseDouble(forecast.getLongitude()));
                weather.setGmtOffset(forecast.getGmtlag());
                PeriodForecasts periodForecasts;
                Forecast2 bforecast;
                for (Datum datum : forecast.getData()) {
                    periodForecasts = new PeriodForecasts();
                    periodForecasts.setTitleText(datum.getSunrise());
                    periodForecasts.setSummaryText(datum.getSunset());

                    for (Cd p : datum.getCds()) {
                        bforecast = new Forecast2();
                        bforecast.setCondition(TextFormatter.conditionOf(p.getCd()));
                        // Numeric fields are parsed with Integer.parseInt, so "07" becomes 7 and
                        // decimals such as "7.5" throw.
                        bforecast.setWindSpeed(Integer.parseInt(p.getTp()));
                        bforecast.setNote(datum.getDay());
                        bforecast.setHumidity(Integer.parseInt(p.getHm()));
                        bforecast.setPrecipitationChance(Integer.parseInt(p.getSp()));
                        bforecast.setWindDirection(TextFormatter.windDirectionOf(Integer.parseInt(p.getDir())));
                        bforecast.setUvIndex(Integer.parseInt(p.getP()));
                        bforecast.setPrecipitationAmount(Float.parseFloat(p.getQpf()));
                        String hour = p.getHr();
                        // Hours map as "06" to MORNING, "12" to NOON, "18" to EVENING and "00" to
                        // NIGHT. Any other hour, such as "03", builds a Forecast2 that is never
                        // stored.
                        if (hour.equalsIgnoreCase("06")) {
                            bforecast.setPeriod(DayPeriod.MORNING);
                            periodForecasts.setForecast(DayPeriod.MORNING, bforecast);

                        } else if (hour.equalsIgnoreCase("00")) {
                            bforecast.setPeriod(DayPeriod.NIGHT);
                            periodForecasts.setForecast(DayPeriod.NIGHT, bforecast);
                        } else if (hour.equalsIgnoreCase("18")) {
                            bforecast.setPeriod(DayPeriod.EVENING);
                            periodForecasts.setForecast(DayPeriod.EVENING, bforecast);
                        } else if (hour.equalsIgnoreCase("12")) {
                            bforecast.setPeriod(DayPeriod.NOON);
                            periodForecasts.setForecast(DayPeriod.NOON, bforecast);
                        }
                    }
                    // Stores the day's period forecasts on the city under its day and date.
                    weather.putDayData(datum.getDay(), datum.getDate(), periodForecasts);
                }


                // Caches the whole payload under its country for later onCreateView calls, and
                // registers the city by its id in the repository.
                weatherRepo.getMapDataByCity().put(this.mapData.getCountry(), this.mapData);
                weatherRepo.putCity(weather.getCityId(), weather);

            }

        }
        // Redraws banner, calendar and markers from whatever this.mapData now holds.
        onResume();
    }

    /**
     * Measures rootView, passing its current measured width and height as the measure specs, then
     * requests a new layout and a redraw.
     */
    class MeasureLayoutTask implements Runnable {

        @Override
        public void run() {
            rootView.measure(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            rootView.requestLayout();
            rootView.invalidate();
        }
    }

    /**
     * Applies the map view
     */
    private void applyMapView(WeatherEntryList entries) {
        // Returns when the fragment is detached, for example when a network reply arrives after
        // the user has left, or when no entries are given.
        if (getContext() == null || entries == null) {
            return;
        }

        // Markers are handed over before the refresh so the matrix copies that follow apply to
        // them.
        mapFrame.setMapData(entries);
        scheduleRefresh(0);
        postMatrixUpdate();

    }

    /**
     * Main refresh task
     */
    class RedrawTask implements Runnable {
        /**
         * Runs on the handler 100 ms after scheduleRefresh and queues another matrix copy behind
         * mapImage's pending work.
         */
        @Override
        public void run() {
            postMatrixUpdate();
        }
    }

    /**
     * Gives mapFrame the matrix that currently places the bitmap inside mapImage so markers line
     * up with it, then hides the loader.
     */
    class MatrixUpdateTask implements Runnable {
        @Override
        public void run() {
            Matrix matrix = mapImage.getImageMatrix();
            mapFrame.setMapMatrix(matrix);
            hideLoader();
        }
    }

    @Override
    public String getSubtitle() {
        // The map page shows no subtitle.
        return "";
    }

}
