/*
 * Shows a seven-day humidity widget made of two charts and a horizontal row of seven day labels,
 * whose scroll offset is copied onto both charts. onCreateView builds the views and then fills the
 * charts in one of two ways. If the forecast repository already holds weather data for the city id
 * in the arguments, that data is used directly. Otherwise a POST request is sent, and each
 * forecast it returns is parsed and passed to updateCharts. updateCharts reads each day's noon
 * humidity and the sum of its four period humidities, works out the minimum and maximum for
 * scaling, and hands both series to the charts; it relies on the charts and adapter created in
 * onCreateView.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import core.app.weather.ForecastProvider;
import app.map.model.ForecastRepository;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.DayIndex;
import app.map.util.TextFormatter;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.views.HumidityChartView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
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

public class HumidityFragment extends BaseWidgetFragment
{

    /**
     * Read from the "KEY_CITY_ID" argument in onCreateView; it is used for the repository lookup
     * and as both the id and cityid request parameters.
     */
    private String cityId;
    private View rootView;
    /**
     * Plots noon humidity against the daily totals; its horizontal drawing offset follows the day
     * list through ChartScrollListener.
     */
    HumidityChartView hourlyChart;
    /**
     * Plots the daily humidity totals only, and is shifted by the same scroll offset as
     * hourlyChart.
     */
    HumidityChartView precipitationChart;
    HumidityAdapter adapter;
    /**
     * No shown code assigns this, so it stays 0 and getExtraHeight returns 0.
     */
    int sectionId=0;

    /**
     * Maps the requested day through TextFormatter.resolveDay with the current settings, then
     * reads that day's noon forecast. A missing noon entry returns 0, which the chart cannot tell
     * apart from a real 0% reading.
     */
    private int noonHumidity(ForecastDay day, WeatherData weatherData) {
      ForecastDay d = TextFormatter.resolveDay(day, ServiceLocator.<AppSettings>getService(WeatherSettings.class.getName()));
        if (weatherData.getForecastFor(d, DayPeriod.NOON) == null)
            return 0;
        return weatherData.getForecastFor(d, DayPeriod.NOON).getHumidity();
    }

  /**
   * Adds the morning, noon, evening and night humidity of the day as passed, without the
   * resolveDay mapping that noonHumidity applies. Null weatherData or a missing period counts as
   * 0, so 60 + 45 + 55 + 70 gives 230. The sum can therefore go well above 100, and each value is
   * truncated to int before it is added.
   */
  private int totalHumidity(ForecastDay day, WeatherData weatherData) {
    int night =0;
    int morning=0;
    int evening=0;
    int noon=0;

    if(weatherData!=null) {

      night = 0;
      if (weatherData.getForecastFor(day, DayPeriod.MORNING) != null)
      morning = (int) weatherData.getForecastFor(day, DayPeriod.MORNING).getHumidity();
      noon = 0;
      if (weatherData.getForecastFor(day, DayPeriod.NOON) != null)
      noon = (int) weatherData.getForecastFor(day, DayPeriod.NOON).getHumidity();
      evening = 0;
      if (weatherData.getForecastFor(day, DayPeriod.EVENING) != null)
      evening = (int) weatherData.getForecastFor(day, DayPeriod.EVENING).getHumidity();
      night=0;
      if (weatherData.getForecastFor(day, DayPeriod.NIGHT) != null)
      night = (int) weatherData.getForecastFor(day, DayPeriod.NIGHT).getHumidity();
    }
     return morning+noon+evening+night;
  }

  /**
   * Returns sectionId as the extra height the base widget fragment asks for.
   */
  @Override
  public int getExtraHeight() {
    return sectionId;
  }

  @Override
    public String getSubtitle() {
        return getString(R.string.humidity_widget_name);
    }

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
     rootView = inflater.inflate(R.layout.widget_humidityforecast, container, false);

    MeteoMaroc.getInstance().getResources().getDisplayMetrics();

    hourlyChart = rootView.findViewById(R.id.hourlyChartV);
    precipitationChart = rootView.findViewById(R.id.precipitationchart);

    // Only the totals chart gets the 0.7f chart percentage; hourlyChart keeps whatever default its
    // view sets.
    precipitationChart.setChartPercentage(0.7f);

    RecyclerView hourlyRv = rootView.findViewById(R.id.hourlyRv);

    // Draws dividers between the day cells along the horizontal axis.
    DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), RecyclerView.HORIZONTAL);
    hourlyRv.addItemDecoration(itemDecor);

    adapter = new HumidityAdapter();

   // Horizontal and not reversed, so position 0 (the first forecast day) sits at the left edge, in
   // line with the start of the charts.
   hourlyRv.setLayoutManager(new LinearLayoutManager(MeteoMaroc.getInstance(),RecyclerView.HORIZONTAL,false));

    hourlyRv.setItemAnimator(new DefaultItemAnimator());

    hourlyRv.setAdapter(adapter);

    // Without this listener the charts would stay still while the day labels scroll, and the two
    // would drift out of line.
    hourlyRv.addOnScrollListener(new ChartScrollListener());


    ForecastProvider service = (ForecastRepository) ServiceLocator.getService(ForecastRepository.class.getName());
        AppSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
     getArguments().getString("KEY_CITY_DISPLAYED_NAME");

        // getArguments() returns null when no arguments bundle was set, so the fragment must be
        // created with a bundle that holds KEY_CITY_ID.
        cityId = getArguments().getString("KEY_CITY_ID");
        WeatherData cache = service.getWeatherData(cityId);

        // Cached data is drawn straight away, and no network request is made in that case.
        if (cache != null) {
            updateCharts(cache);
        } else {
            // Writes three request body parameters into the map returned by settings.getHeaders();
            // the id and cityid entries both carry the city id.
            Map<String, List<String>> headers = settings.getHeaders();
            headers.put("id", Arrays.asList(cityId));
            headers.put("api", Arrays.asList(WeatherSettings.cityForecastKey));
            headers.put("cityid", Arrays.asList(cityId));

        // Sends a POST to the settings index URL with a 12-second timeout and the headers map as
        // form body, and parses the reply into Forecasts through a Gson TypeToken.
        Ion.with(MeteoMaroc.getInstance())
                    .load("POST", ((WeatherSettings) settings).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(headers)
                    .as(new TypeToken<Forecasts>() {})
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts forecasts) {
                            // A failed request or an empty reply is dropped without any message,
                            // and the charts keep their current state.
                            if (e == null && forecasts != null) {
                                if (forecasts != null && forecasts.getForecasts() != null) {
                                    // Every forecast in the reply is parsed and drawn in turn, so
                                    // when there are several the charts end up showing the last
                                    // one.
                                    for (Forecast forecast : forecasts.getForecasts()) {
                                      ForecastRepository  repository = ServiceLocator.getService(ForecastRepository.class.getName());
                                        WeatherData weatherData = repository.parseCityForecast(forecast);

                                        updateCharts(weatherData);
                                    }
                                }
                            }

                        }
                    });
        }
        return rootView;
    }


  /**
   * Returns at once if the fragment is no longer attached, since the network callback can arrive
   * after the fragment has left its activity.
   */
  private void updateCharts(WeatherData weatherData) {
    if (!isAdded()) {
      return;
    }
    AppSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());

    java.lang.String[] dates = new java.lang.String[7];
    float[] noonHum = new float[7];

    java.lang.String[] noonHumText = new java.lang.String[7];

    // Slot i holds day i+1; the text label is the value truncated to an int, so 67.0 becomes "67".
    noonHum[0] = (float) noonHumidity(ForecastDay.DAY_ONE, weatherData);
    noonHumText[0] = String.valueOf((int) noonHum[0]);

    noonHum[1] = (float) noonHumidity(ForecastDay.DAY_TWO, weatherData);
    noonHumText[1] = String.valueOf((int) noonHum[1]);

    noonHum[2] = (float) noonHumidity(ForecastDay.DAY_THREE, weatherData);
    noonHumText[2] = String.valueOf((int) noonHum[2]);

    noonHum[3] = (float) noonHumidity(ForecastDay.DAY_FOUR, weatherData);
    noonHumText[3] = String.valueOf((int) noonHum[3]);

    noonHum[4] = (float) noonHumidity(ForecastDay.DAY_FIVE, weatherData);
    noonHumText[4] = String.valueOf((int) noonHum[4]);

    noonHum[5] = (float) noonHumidity(ForecastDay.DAY_SIX, weatherData);
    noonHumText[5] = String.valueOf((int) noonHum[5]);

    noonHum[6] = (float) noonHumidity(ForecastDay.DAY_SEVEN, weatherData);
    noonHumText[6] = String.valueOf((int) noonHum[6]);

    // min and max of the noon humidity
    float[] sortedVals = noonHum.clone();
    // Sorts a clone so the day order in noonHum is kept; after sorting, index 0 is the minimum and
    // the last index is the maximum. For noon values 40, 55 and 72, minMeasure is 40 and the range
    // later passed is 32.
    Arrays.sort(sortedVals);
    float minMeasure = (float) ((int) sortedVals[0]);
    float maxMeasure = (float) ((int) sortedVals[sortedVals.length - 1]);


    float[] totalHum = new float[7];

    java.lang.String[] totalHumText = new java.lang.String[7];

    // Daily totals follow the same day-to-slot mapping as the noon values above.
    totalHum[0] = (float) totalHumidity(ForecastDay.DAY_ONE, weatherData);
    totalHumText[0] = String.valueOf((int) totalHum[0]);

    totalHum[1] = (float) totalHumidity(ForecastDay.DAY_TWO, weatherData);
    totalHumText[1] = String.valueOf((int) totalHum[1]);

    totalHum[2] = (float) totalHumidity(ForecastDay.DAY_THREE, weatherData);
    totalHumText[2] = String.valueOf((int) totalHum[2]);

    totalHum[3] = (float) totalHumidity(ForecastDay.DAY_FOUR, weatherData);
    totalHumText[3] = String.valueOf((int) totalHum[3]);

    totalHum[4] = (float) totalHumidity(ForecastDay.DAY_FIVE, weatherData);
    totalHumText[4] = String.valueOf((int) totalHum[4]);

    totalHum[5] = (float) totalHumidity(ForecastDay.DAY_SIX, weatherData);
    totalHumText[5] = String.valueOf((int) totalHum[5]);

    totalHum[6] = (float) totalHumidity(ForecastDay.DAY_SEVEN, weatherData);
    totalHumText[6] = String.valueOf((int) totalHum[6]);

    // min and max of the daily humidity totals
    float[] sortedVal = totalHum.clone();
    Arrays.sort(sortedVal);
    // Minimum and maximum of the totals, truncated to int, used to scale the totals chart.
    float minMeasureU = (float) ((int) sortedVal[0]);
    float maxMeasureU = (float) ((int) sortedVal[sortedVal.length - 1]);

    float[] sortedVa = totalHum.clone();
    Arrays.sort(sortedVa);
    float minMeasureV = (float) ((int) sortedVa[0]);
    float maxMeasureV = (float) ((int) sortedVa[sortedVa.length - 1]);


    // The noon series is the main data and the totals are the second series; the value range (max
    // minus min) and the minimum set the vertical scale, e.g. 72 - 40 = 32 with a baseline of 40.
    hourlyChart.setData(noonHum,totalHum,noonHumText, dates, maxMeasure-minMeasure, minMeasure,true, true);
    // Rebinds the seven day labels under the charts.
    adapter.notifyDataSetChanged();
    hourlyChart.startAnimation();

    // Passes the totals as both series and both label arrays, so this chart shows one series
    // scaled by the range of the totals.
    precipitationChart.setData(totalHum,totalHum,totalHumText,totalHumText, maxMeasureU-minMeasureV, minMeasureV,true, false);
    adapter.notifyDataSetChanged();
    precipitationChart.startAnimation();
  }

  /**
   * The animation callbacks required by the base fragment do nothing here.
   */
  @Override
  public void onAnimationEnd(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  /**
   * Supplies one label cell per forecast day, with a single view type.
   */
  class HumidityAdapter extends RecyclerView.Adapter<HumidityViewHolder>{

      @Override
      public int getItemViewType(int position) {
          return 0;
      }

      @Override
      public HumidityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_humidity_item, parent, false);
          HumidityViewHolder viewHolder = new HumidityViewHolder(view);
          return viewHolder;
      }

    @Override
    public void onBindViewHolder(HumidityViewHolder holder, int position) {
      AppSettings settings =  ServiceLocator.getService(WeatherSettings.class.getName());
      ForecastDay actualDay = TextFormatter.resolveDay(DayIndex.forPosition(position), settings);
      // Takes the name of the day position days after the settings' current date, keeps its first
      // three characters and uppercases them before translating; substring(0,3) throws if a name
      // is shorter than three characters.
      java.lang.String dayOfWeek = TextFormatter.formatDayName(position, settings.getCurrentDate()).substring(0,3).toUpperCase();
      holder.timeText.setText(TextFormatter.translate(dayOfWeek,getResources()));

      Date date = new Date();
      // Expects the current date as yyyy-MM-dd; if it fails to parse, the stack trace is printed
      // and date stays at the present moment.
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
      try {
        date = formatter.parse(settings.getCurrentDate());
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // Moves a calendar set to that date forward by position days, so position 3 lands three days
      // later.
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      c.add(Calendar.DATE, position);
      }

      @Override
      public int getItemCount() {
          // Fixed at 7 to match the seven points in each chart.
          return 7;
      }
  }
    /**
     * Holds the day-name label for one cell.
     */
    class HumidityViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        public HumidityViewHolder(View itemView) {
            super(itemView);
            TextView hour = itemView.findViewById(R.id.hour);
            timeText = itemView.findViewById(R.id.timeTv);
        }
    }

    /**
     * Keeps both charts moving with the day list.
     */
    class ChartScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Uses the total horizontal offset rather than the dx step, so each call sets an
            // absolute shift. The value is negated so the charts slide left as the list scrolls
            // left.
            hourlyChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            precipitationChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }
}
