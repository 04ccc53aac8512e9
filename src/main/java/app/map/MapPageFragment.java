/*
 * Shows one pager page: a weather map for one forecast day, with four period tabs above it. The
 * fragment arguments hold a country id and a pager position, and DayIndex turns the position into
 * a ForecastDay. onCreate registers the fragment with WeatherSettings, and onDestroy unregisters
 * it. onViewCreated wires the tabs, builds marker entries from the country's MapData (or from
 * favourite cities when there is none), loads the map image and hands the entries to the MapFrame.
 * Tab taps store the period in WeatherSettings, and execute() reads it back to restyle the tabs
 * and refresh the frame. The ImageView's matrix is copied into the frame through posted runnables.
 */
package app.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Markable;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.weather.model.WeatherEntry;
import app.weather.model.WeatherEntryList;

import androidx.fragment.app.Fragment;

import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.fragments.MapFrame;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.CalendarDayView;
import com.seltevex.MainActivity;
import com.seltevex.weather.jordan.R;

import java.util.Collection;
import java.util.List;

/**
 * Callback supplies execute(), which WeatherSettings can call once onCreate has added this
 * fragment as a listener.
 */
public class MapPageFragment extends Fragment implements Markable, View.OnClickListener, Callback {
    private View _rootView;
    private MapFrame _mapFrame;
    /**
     * These stay null until onViewCreated runs, so execute() checks each one before touching them.
     */
    private TextView tvMorning, tvDay, tvEvening, tvNight;
    private CalendarDayView _grid;
    private Handler _handler;
    /**
     * Starts as MORNING, is overwritten in onViewCreated from the value WeatherSettings holds for
     * this day, and is changed by selectPeriod; refreshMapFrame passes it to the frame.
     */
    private DayPeriod selectedPeriod = DayPeriod.MORNING;
    /**
     * Uses MATRIX scale type, so the matrix it draws with is the one ImageMatrixUpdater copies
     * into the frame.
     */
    private ImageView mapView;

    @Override
    public void onClick(View v) {
    }

    /**
     * Copies the ImageView's current matrix into the frame, then requests a frame layout so the
     * drawn data is placed against the image as it is now shown.
     */
    class ImageMatrixUpdater implements Runnable {

        @Override
        public void run() {
            _mapFrame.setMapMatrix(mapView.getImageMatrix());
            requestMapLayout();
        }
    }

    /**
     * Delayed second pass posted through _handler by scheduleMapRefresh; it only posts another
     * ImageMatrixUpdater.
     */
    class RefreshTask implements Runnable {

        @Override
        public void run() {
            updateMapMatrix();
        }
    }

    /**
     * Requests a new layout of the map frame that draws the weather map data.
     */
    private void requestMapLayout() {
        if (_mapFrame != null)
            _mapFrame.requestLayout();
    }


    /**
     * Does nothing before onViewCreated assigns mapView. Posting puts the copy on the UI thread
     * queue instead of running it at once.
     */
    private void updateMapMatrix() {
        if (mapView != null)
            mapView.post(new ImageMatrixUpdater());
    }

    /**
     * Without MapData for the country nothing is loaded and the ImageView stays empty; Picasso
     * fetches the image URL asynchronously into mapView.
     */
    private void loadMapImage() {
        ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());
        // Bundle.get returns an Object, and HashMap.get accepts any Object, so the String stored
        // by newInstance works as the key.
        MapData data = forecastRepository.getMapDataByCity().get(getArguments().get(KEY_COUNTRY));
        if (data != null)
            com.squareup.picasso.Picasso.with(getContext()).load(data.getResourceurl()).into(mapView);
    }


    /**
     * execute() calls this after restyling the tabs, and scheduleMapRefresh calls it after setting
     * the day.
     */
    private void refreshMapFrame() {
        _mapFrame.setPeriod(selectedPeriod, true);

    }

    /**
     * Sets the frame's day, then pushes the period, then cancels any pending RefreshTask before
     * posting a new one. The cancel keeps one delayed task pending, so repeated calls do not stack
     * up. Needs _handler and _refreshTask, which onViewCreated creates before it reaches
     * applyMapData.
     */
    private void scheduleMapRefresh(int delay) {
        ForecastDay day = DayIndex.forPosition(getArguments().getInt(KEY_POSITION));
        _mapFrame.setCurrentDay(day);

        refreshMapFrame();

        // Update the map matrix again shortly afterwards
        _handler.removeCallbacks(_refreshTask);
        _handler.postDelayed(_refreshTask, 100);

        updateMapMatrix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_map_item, container, false);

        // execute() changes this container's background colour to match the selected period.
        periodcontainer = (LinearLayout) layout.findViewById(R.id.fragment_map_pager_item);
        _grid = (CalendarDayView) layout.findViewById(R.id.calendarview);
        ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());

        // Null when the repository has no entry for this country; the date and layout-param steps
        // below then both skip.
        MapData data = forecastRepository.getMapDataByCity().get(getArguments().get(KEY_COUNTRY));


        if (_grid != null) {
            _grid.setInWidget(false);
            // The pager position chooses which ForecastDay the calendar view shows.
            _grid.setDay(DayIndex.forPosition(getArguments().getInt(KEY_POSITION)));


            if (data != null) {
                // Hours below WeatherSettings.dayChangeHour pass the date through
                // TextFormatter.adjustDate. Other hours use the date as given.
                if (data.getHour() < WeatherSettings.dayChangeHour)
                    _grid.setDate(TextFormatter.adjustDate(data.getDate()), data.getHour());
                else
                    _grid.setDate(data.getDate(), data.getHour());
            }

            // Layout params need both resources from getContext() and the map orientation, so they are
            // skipped when either is missing.
            if (getContext() != null)
                if (data != null)
                    _grid.setLayoutParams(TextFormatter.getCalendarLayoutParams(data.getMaporientation(), getContext().getResources()));

        }

        return layout;
    }

    /**
     * Returns true when the given period can no longer be chosen for this page's day.
     */
    private boolean isPeriodAvailable(DayPeriod period) {
        // Only DAY_ONE limits MORNING, NOON and EVENING, and only DAY_SEVEN limits NIGHT. Example:
        // on day one with the current period EVENING, MORNING and NOON return true and EVENING
        // returns false, so only the evening tab stays selectable among the first three.
        ForecastDay day = DayIndex.forPosition(getArguments().getInt(KEY_POSITION));
        Boolean isFirstDay = day.equals(ForecastDay.DAY_ONE);

        Boolean isSeventhDay = day.equals(ForecastDay.DAY_SEVEN);

        WeatherSettings ws = ServiceLocator.getService(WeatherSettings.class.getName());

        ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());

        MapData data = forecastRepository.getMapDataByCity().get(getArguments().get(KEY_COUNTRY));

        int pageCount = ws.getPageCount();
        // With no map data, the page count from the settings is passed to periodFor as the hour.
        int hour = data != null ? data.getHour() : pageCount;
        DayPeriod currentPeriod = DayIndex.periodFor(hour, ws.getMinTemp(), ws.getUpdateInterval(), ws.getVersionCode());

        switch (period) {
            case MORNING:
                return (isFirstDay && (currentPeriod != DayPeriod.MORNING));

            case NOON:
                return (isFirstDay && !(currentPeriod == DayPeriod.MORNING || currentPeriod == DayPeriod.NOON));

            case EVENING:
                return (isFirstDay && (currentPeriod == DayPeriod.NIGHT));

            case NIGHT:
                return isSeventhDay;

        }
        // Any other DayPeriod, such as DAY, returns false.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume only calls super, so these views are not re-added there.
        _mapFrame.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the choice per day in WeatherSettings; the tab styling and frame are not changed here,
     * execute() does that when it runs.
     */
    private void selectPeriod(DayPeriod period) {
        ForecastDay day = DayIndex.forPosition(getArguments().getInt(KEY_POSITION));
        selectedPeriod = period;
        WeatherSettings ws = ServiceLocator.getService(WeatherSettings.class.getName());
        ws.setDayPeriod(day, period);

    }

    /**
     * Argument keys written by newInstance and read back by every lookup of the day and the
     * country in this class.
     */
    static final String KEY_POSITION = "position";
    static final String KEY_COUNTRY = "country";
    private LinearLayout periodcontainer;

    /**
     * Country id and position go into the arguments. Once created, the fragment is added to the settings
     * listeners before it has any view, so execute() has to allow for unbound views.
     */
    public static MapPageFragment newInstance(int position, String id) {
        MapPageFragment pageFragment = new MapPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_COUNTRY, id);
        arguments.putInt(KEY_POSITION, position);
        pageFragment.setArguments(arguments);

        return pageFragment;
    }


    @Override
    public void execute() {

        // The main activity from the settings supplies the drawables, and the period is the one
        // stored for this page's day.
        WeatherSettings ws = ServiceLocator.getService(WeatherSettings.class.getName());

        MainActivity activity = ws.getMainActivity();

        DayPeriod period = ws.getDayPeriod(DayIndex.forPosition(getArguments().getInt(KEY_POSITION)));
        // periodcontainer is set in onCreateView and the tabs in onViewCreated, so until both have
        // run this method does nothing.
        if (period != null && tvMorning != null && tvDay != null && tvEvening != null && tvNight != null && periodcontainer != null) {

            // One drawable is put on the chosen tab; each case clears the other three to null so
            // exactly one tab shows it.
            Drawable selected = activity.getDrawableCompat(R.drawable.colored_rectangle_orange_stroke);

            switch (period) {
                case MORNING:
                    tvMorning.setBackgroundDrawable(selected);
                    tvDay.setBackgroundDrawable(null);
                    tvEvening.setBackgroundDrawable(null);
                    tvNight.setBackgroundDrawable(null);
                    periodcontainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_morning));
                    break;
                case NOON:
                    tvMorning.setBackgroundDrawable(null);
                    tvDay.setBackgroundDrawable(selected);
                    tvEvening.setBackgroundDrawable(null);
                    tvNight.setBackgroundDrawable(null);
                    periodcontainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_afternoon));

                    break;
                case EVENING:
                    tvMorning.setBackgroundDrawable(null);
                    tvDay.setBackgroundDrawable(null);
                    tvEvening.setBackgroundDrawable(selected);
                    tvNight.setBackgroundDrawable(null);
                    periodcontainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_evening));

                    break;
                case NIGHT:
                    tvMorning.setBackgroundDrawable(null);
                    tvDay.setBackgroundDrawable(null);
                    tvEvening.setBackgroundDrawable(null);
                    tvNight.setBackgroundDrawable(selected);
                    periodcontainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_night));

                    break;
                // Any other period leaves every background as it was, but the frame is still
                // refreshed below.
                default:
                    break;
            }

            refreshMapFrame();
        }

    }

    @Override
    public void onDestroy() {
        // Drops the delayed RefreshTask so it does not run after onDestroy; the listener removal
        // pairs with addListener in onCreate.
        if (_handler != null) _handler.removeCallbacksAndMessages(null);
        ((WeatherSettings) ServiceLocator.getService(WeatherSettings.class.getName())).removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WeatherSettings) ServiceLocator.getService(WeatherSettings.class.getName())).addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._rootView = view;

        // Created here, so _handler is null before onViewCreated and scheduleMapRefresh must not
        // run earlier.
        _handler = new Handler();
        _refreshTask = new RefreshTask();

        mapView = (ImageView) _rootView.findViewById(R.id.mapViewHolder);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(params);
        mapView.setScaleType(ImageView.ScaleType.MATRIX);
        mapView.setAdjustViewBounds(true);

        tvMorning = (TextView) _rootView.findViewById(R.id.mainmap_morning);

        // A tab whose isPeriodAvailable check is true gets grey text, and its click listener below
        // tests the same check, so grey tabs ignore taps.
        if (isPeriodAvailable(DayPeriod.MORNING))
            tvMorning.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));

        tvMorning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (!isPeriodAvailable(DayPeriod.MORNING))
                    selectPeriod(DayPeriod.MORNING);

            }
        });

        tvDay = (TextView) _rootView.findViewById(R.id.mainmap_day);
        if (isPeriodAvailable(DayPeriod.NOON))
            tvDay.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));

        tvDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isPeriodAvailable(DayPeriod.NOON))
                    selectPeriod(DayPeriod.NOON);

            }
        });

        tvEvening = (TextView) _rootView.findViewById(R.id.mainmap_evening);
        if (isPeriodAvailable(DayPeriod.EVENING))
            tvEvening.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));

        tvEvening.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isPeriodAvailable(DayPeriod.EVENING))
                    selectPeriod(DayPeriod.EVENING);

            }
        });

        // Unlike the other three tabs, the night tab's text colour is left as inflated; its
        // listener still ignores taps on day seven.
        tvNight = (TextView) _rootView.findViewById(R.id.mainmap_night);

        tvNight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isPeriodAvailable(DayPeriod.NIGHT))
                    selectPeriod(DayPeriod.NIGHT);

            }
        });

        _mapFrame = (MapFrame) _rootView.findViewById(R.id.mapLayout);

        _mapFrame.setHasHeader(false, 50, 50, 0, 0);


        ForecastDay day = DayIndex.forPosition(getArguments().getInt(KEY_POSITION));
        _mapFrame.setOnClickListener(this);

        _mapFrame.setCurrentDay(DayIndex.forPosition(getArguments().getInt(KEY_POSITION)));

        WeatherSettings ws = ServiceLocator.getService(WeatherSettings.class.getName());
        DayPeriod period = ws.getDayPeriod(day);

        ws.setDayPeriod(day, period);

        // selectedPeriod takes the value WeatherSettings holds for this day after the write-back
        // above.
        selectedPeriod = ws.getDayPeriod(day);


        // Each entry carries a city id as its name and id, with its map X in the temperature field
        // and map Y in the humidity field.
        WeatherEntryList entryList = new WeatherEntryList();


        ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());

        MapData mapdata = forecastRepository.getMapDataByCity().get(getArguments().get(KEY_COUNTRY));

        // With no map data for the country, favourite cities are used instead. Their map X and Y
        // go into the temperature and humidity fields as marker coordinates.
        if (mapdata == null) {
            Collection<WeatherData> weatherdata = forecastRepository.getCities();

            for (WeatherData cityweather : weatherdata) {
                if (cityweather.isFavorite()) {
                    WeatherEntry entry = new WeatherEntry();
                    entry.setName(cityweather.getCityId());
                    entry.setCityId(cityweather.getCityId());
                    entry.setTemperature(cityweather.getX());
                    entry.setHumidity(cityweather.getY());
                    entryList.getItems().add(entry);
                }
            }
        } else {
            List<Forecast> forecasts = mapdata.getForecasts();
            for (Forecast f : forecasts) {
                WeatherEntry entry = new WeatherEntry();
                entry.setName(f.getCityid());
                entry.setCityId(f.getCityid());
                // X and Y arrive as strings and go straight to Float.parseFloat, so each must be
                // numeric text here.
                entry.setTemperature(Float.parseFloat(f.getX()));
                entry.setHumidity(Float.parseFloat(f.getY()));
                entryList.getItems().add(entry);
            }
        }


        // The image load starts before the entries reach the frame; both run on each
        // onViewCreated.
        loadMapImage();
        applyMapData(entryList);


    }


    /**
     * Does nothing when getActivity() is null. Otherwise it hands the entries to the frame and schedules the
     * matrix refresh.
     */
    private void applyMapData(WeatherEntryList data) {

        // The fragment may be detached; then the frame gets no data and no refresh is scheduled.
        if (getActivity() == null) return;

        if (data != null) {
            _mapFrame.setMapData(data);


            scheduleMapRefresh(0);

            // Adds one more immediate matrix post beside the immediate and delayed ones from
            // scheduleMapRefresh.
            updateMapMatrix();

        }

    }


    /**
     * Updates the map matrix after a refresh has been scheduled.
     */
    private Runnable _refreshTask;

}
