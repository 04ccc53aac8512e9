/*
 * Shows a seven-day strip for one city: two line charts of per-day values sit above a horizontally
 * scrolling list of day cells, each with a weekday, a date and a condition icon. onCreateView
 * sizes the chart and wires up the list. It then takes the city's data from the shared repository;
 * when that is missing it posts a form request with Ion, and on an error or empty reply it falls
 * back to a Firestore document. Each parsed result goes through showForecast, which fills both
 * charts, stores the data in the forecast field that DaysAdapter reads when binding, and refreshes
 * the list. ScrollListener shifts both charts by the list's scroll offset so the points stay lined
 * up with the cells.
 */
package com.apps.mainpage.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.WeatherData;
import app.map.model.WeatherRepository;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;
import app.map.util.DayIndex;
import app.map.util.TextFormatter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.HourlyChartView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CityImageFragment extends BaseWidgetFragment {
    private String cityId;
    private View rootView;

    /**
     * hourlyChart draws the morningTemp series (noon values) together with the periodTemp series
     * (morning values); hourlyChart2 draws periodTemp alone.
     */
    HourlyChartView hourlyChart;
    HourlyChartView hourlyChart2;
    /**
     * Last data passed to showForecast, read by DaysAdapter on every bind; while it is null, cells
     * get no condition icon.
     */
    WeatherData forecast;
    DaysAdapter adapter;
    /**
     * Returned by getExtraHeight, so it is 20 until onCreateView replaces it with the
     * density-scaled height.
     */
    int chartHeight = 20;

    /**
     * Looks up the MORNING entry under the key that TextFormatter.dayLabel builds for the day;
     * with no data or no entry it returns 10, so the chart always gets seven points.
     */
    private int getMorningTemperature(ForecastDay day, WeatherData forecast) {
        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        String key = TextFormatter.dayLabel(day, settings);
        if(forecast != null && forecast.getForecast(key , DayPeriod.MORNING) != null)
            return forecast.getForecast(key , DayPeriod.MORNING).getWindSpeed();// windSpeed contains temperature values
        return 10;
    }

    /**
     * Same lookup for the NOON entry, falling back to 25 when the data or the entry is missing.
     */
    private int getNoonTemperature(ForecastDay day, WeatherData forecast) {
        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        String key = TextFormatter.dayLabel(day, settings);
        if(forecast != null && forecast.getForecast(key , DayPeriod.NOON) != null)
            return forecast.getForecast(key , DayPeriod.NOON).getWindSpeed();// windSpeed contains temperature values
        return 25;
    }

    @Override
    public int getExtraHeight() {
        return chartHeight;
    }

    @Override
    public String getSubtitle() {
        return getString(R.string.seven_days_widget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_lowhigh, container, false);
        int dpi = MeteoMaroc.getAppContext().getResources().getDisplayMetrics().densityDpi;
        // 70 dp at the screen's density factor: 320 dpi gives 70*2 = 140, 240
        // dpi gives 70*1.5 = 105.
        chartHeight = 70*dpi / DisplayMetrics.DENSITY_DEFAULT;
        hourlyChart = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV);
        hourlyChart2 = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV2);
        WeatherRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

        RecyclerView dailyForecastRv = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        // Draws a divider between neighbouring day cells in the horizontal list.
        dailyForecastRv.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));

        adapter = new DaysAdapter();
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyForecastRv.setLayoutManager(linearLayoutManager);
        dailyForecastRv.setItemAnimator(new DefaultItemAnimator());
        dailyForecastRv.setAdapter(adapter);
        // Keeps the charts scrolled in step with the day cells.
        dailyForecastRv.addOnScrollListener(new ScrollListener());

        getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        // This local variable shadows the field; the field is only set inside showForecast.
        WeatherData forecast = forecastRepository.getWeatherData(cityId);
        if (forecast != null) {
            showForecast(forecast);
        } else {
            // The headers map from settings gains id, api and cityid entries and is then sent as
            // the form body of the POST.
            Map<String,List<String>> headers = settings.getHeaders();
            headers.put("id", Arrays.asList(cityId));
            headers.put("api", Arrays.asList(WeatherSettings.cityForecastKey));
            headers.put("cityid", Arrays.asList(cityId));

            // The request times out after 12 seconds; each Forecast in the reply is parsed and
            // shown in order, so the last one ends up in the charts and the field.
            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherSettings) settings).indexUrl)
                    .setTimeout(12*1000)
                    .setBodyParameters(headers)
                    .as(new TypeToken<Forecasts>() {
                    })
                    .setCallback(new FutureCallback<Forecasts>() {

                        @Override
                        public void onCompleted(Exception e, Forecasts result) {
                            // Only an exception or a null result falls back to Firestore; a reply
                            // whose forecast list is null leaves the widget unchanged.
                            if (e!=null || result==null){
                                loadFromFirestore(cityId);
                            }else{
                                if (result!=null && result.getForecasts() !=null) {
                                    for (Forecast rawForecast : result.getForecasts()) {
                                        WeatherRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
                                        WeatherData forecast = forecastRepository.parseCityForecast(rawForecast);
                                        showForecast(forecast);
                                    }
                                }
                            }

                        }

                    });
        }
        return rootView;
    }

    /**
     * Runs only when location is enabled and the tag is allowed for this city, and records the tag
     * before fetching. It reads the document named by the city id from the collection named
     * cityForecastKey and parses its "data" string field as Forecasts JSON.
     */
    private void loadFromFirestore(String cityid) {
        AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());
        if (settings.isLocationEnabled() && settings.isTagAllowed(WeatherSettings.cityForecastKey, cityid)) {
            settings.addTag(WeatherSettings.cityForecastKey, cityid);
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection(WeatherSettings.cityForecastKey).document(String.valueOf(cityid))
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document!=null && document.getData()!=null) {
                                    String data = (String)document.getData().get("data");
                                    Forecasts neighbor = new Gson().fromJson(data, Forecasts.class);
                                    // Gson yields null for a null string, so a document without a
                                    // data field ends here.
                                    if (neighbor == null || neighbor.getForecasts() == null)
                                        return;
                                    for (Forecast rawForecast : neighbor.getForecasts()) {
                                        WeatherRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
                                        // Entries with a null or empty city id are skipped, not
                                        // shown.
                                        if (rawForecast!=null && rawForecast.getCityid() != null && ! "".equals(rawForecast.getCityid())){
                                            WeatherData forecast = forecastRepository.parseCityForecast(rawForecast);
                                            showForecast(forecast);
                                        }
                                    }
                                    Log.d("Firestore", document.getId() + " Firestore=> " + data);
                                }
                            } else {
                                // A failed read is only logged, and the widget keeps whatever it
                                // showed before.
                                Log.w("", "Error getting documents.", task.getException());
                            }
                        }
                    });
        }
    }

    private void showForecast(WeatherData forecast) {
        // Network and Firestore callbacks can arrive after the fragment has left its activity;
        // returning here keeps it from touching views and resources then.
        if (!isAdded()) {
            return;
        }
        // periodTemp and periodLabel hold the morning values for days one to seven, and
        // morningTemp and morningLabel hold the noon values; each label is the same integer as
        // text.
        float[] periodTemp = new float[7];
        String[] periodLabel = new String[7];
        float[] morningTemp = new float[7];
        String[] morningLabel = new String[7];

        int i = 0;
        int d = getMorningTemperature(ForecastDay.DAY_ONE, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 1;
        d = getMorningTemperature(ForecastDay.DAY_TWO, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 2;
        d = getMorningTemperature(ForecastDay.DAY_THREE, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 3;
        d = getMorningTemperature(ForecastDay.DAY_FOUR, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 4;
        d = getMorningTemperature(ForecastDay.DAY_FIVE, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 5;
        d = getMorningTemperature(ForecastDay.DAY_SIX, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);
        i = 6;
        d = getMorningTemperature(ForecastDay.DAY_SEVEN, forecast);
        periodTemp[i] = d;
        periodLabel[i] = String.valueOf(d);


        i = 0;
        d = getNoonTemperature(ForecastDay.DAY_ONE, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 1;
        d = getNoonTemperature(ForecastDay.DAY_TWO, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 2;
        d = getNoonTemperature(ForecastDay.DAY_THREE, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 3;
        d = getNoonTemperature(ForecastDay.DAY_FOUR, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 4;
        d = getNoonTemperature(ForecastDay.DAY_FIVE, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 5;
        d = getNoonTemperature(ForecastDay.DAY_SIX, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);
        i = 6;
        d = getNoonTemperature(ForecastDay.DAY_SEVEN, forecast);
        morningTemp[i] = d;
        morningLabel[i] = String.valueOf(d);


        // Sorting copies gives the extremes without reordering the arrays handed to the charts.
        float[] sortedMorning = morningTemp.clone();
        Arrays.sort(sortedMorning);
        float minTemp = sortedMorning[0];
        float maxTemp = sortedMorning[sortedMorning.length - 1];
        float[] clone = periodTemp.clone();
        Arrays.sort(clone);
        float minTemp2 = clone[0];
        float maxTemp2 = clone[clone.length - 1];

        this.forecast = forecast;

        // Both charts share one scale: span maxTemp - minTemp2 (highest noon value minus lowest
        // morning value) above base minTemp2. For example, a noon maximum of 30 and a morning
        // minimum of 12 give a span of 18 starting at 12.
        hourlyChart2.setData(periodTemp, periodTemp, periodLabel, periodLabel, maxTemp - minTemp2, minTemp2, false, true);
        // Only hourlyChart gets explicit colours; hourlyChart2 keeps its own.
        hourlyChart.setColors(
                ContextCompat.getColor(MeteoMaroc.getAppContext(), R.color.line_chart_high_line),
                ContextCompat.getColor(MeteoMaroc.getAppContext(), R.color.line_chart_high_line),
                Color.WHITE);
        hourlyChart.setData(morningTemp, periodTemp, morningLabel, periodLabel, maxTemp - minTemp2, minTemp2, true, false);

        // Rebinding makes every cell read the newly stored forecast for its icon.
        adapter.notifyDataSetChanged();

        hourlyChart.startAnimation();
        hourlyChart2.startAnimation();
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The offset is negated, so a list scrolled 150 px to the right moves both charts 150
            // px left.
            hourlyChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            hourlyChart2.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }



    /**
     * Always shows seven cells, one per day, matching the seven chart points.
     */
    class DaysAdapter extends RecyclerView.Adapter<DayViewHolder> {

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_hourly_item, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            AppSettings settings =
                    (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
            // This key is built the same way as in getNoonTemperature, so the icon matches the
            // noon chart value for that day.
            String formatter = TextFormatter.dayLabel(DayIndex.forPosition(position), settings);
            // The weekday label is the first three characters of the formatted date, upper-cased
            // and then localized; formatDayName must return at least three characters.
            holder.timeText.setText(TextFormatter.translate(TextFormatter.formatDayName(position, settings.getCurrentDate()).substring(0, 3).toUpperCase(), getResources()));

            WeatherData forecast = CityImageFragment.this.forecast;
            // Without a NOON entry the icon is left unset, so a reused cell keeps the icon it
            // already showed.
            if (forecast != null && forecast.getForecast(formatter, DayPeriod.NOON) != null) {
                holder.conditionIcon.setImageResource(
                        TextFormatter
                                .getConditionIcon(CityImageFragment.this.forecast.getForecast(formatter, DayPeriod.NOON).getCondition(),
                                        !DayIndex
                                                .isNight(DayPeriod.NOON)));
            }


            // If the current date fails to parse, today's date is used as the base instead.
            Date date = new Date();
            DateFormat formatter_1 = new SimpleDateFormat("yyyy-MM-dd");

            try {
                date = formatter_1.parse(settings.getCurrentDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            // Adds position days with month rollover; from the 30th of a 31-day month, position 3
            // gives the 2nd of the next month. The label is day/month, with the month made
            // 1-based.
            calendar.add(Calendar.DAY_OF_MONTH, position);
            holder.dayText.setText(calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1));

        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    /**
     * Holds the cell's views so binding doesn't search the layout again.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        ImageView conditionIcon;
        TextView dayText;
        TextView timeText;

        public DayViewHolder(View view) {
            super(view);
            conditionIcon = (ImageView) view.findViewById(R.id.conditionIv);
            dayText = (TextView) view.findViewById(R.id.dayTv);
            timeText = (TextView) view.findViewById(R.id.timeTv);
        }
    }
}
