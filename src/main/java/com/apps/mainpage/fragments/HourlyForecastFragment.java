/*
 * Shows an hourly chart above a horizontally scrolling list for one city, with two extra list
 * items for sunrise and sunset. onCreateView uses cached WeatherData when it has hourly entries.
 * Otherwise it POSTs a request with Ion and, if that fails while location is enabled, falls back
 * to a Firestore document. Every path ends in showForecast, which stores the data in the forecast
 * field, finds sunriseIndex and sunsetIndex, feeds the chart and refreshes the adapter. The
 * adapter reads those shared fields to place the two extra items and shift hourly positions. The
 * scroll listener keeps the chart's horizontal translation in step with the list.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.Forecast2;
import app.map.model.ForecastRepository;
import app.map.model.ForecastSource;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.AdvancedHourlyChartView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HourlyForecastFragment extends BaseWidgetFragment {

    AdvancedHourlyChartView chartView;
    /**
     * Null until showForecast accepts data; the adapter reads it on every bind and count.
     */
    WeatherData forecast;
    HourlyAdapter adapter;
    /**
     * Adapter positions of the sunrise and sunset items; 5 and 15 are used until showForecast
     * computes real positions.
     */
    int sunriseIndex = 5;
    int sunsetIndex = 15;
    /**
     * Returned by getExtraHeight; nothing shown here changes it from 0.
     */
    int startOffset = 0;
    private View rootView;

    private String cityId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.widget_hourlyforecast, container, false);

        MeteoMaroc.getAppContext().getResources().getDisplayMetrics();

        chartView = (AdvancedHourlyChartView)rootView.findViewById(R.id.hourlyChartV);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), android.widget.LinearLayout.HORIZONTAL));

        adapter = new HourlyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Scrolling the list drives the chart's translation, so the chart and the items stay
        // aligned.
        recyclerView.addOnScrollListener(new HourlyScrollListener());


        ForecastSource repository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
        AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());

        getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        WeatherData fc = repository.getWeatherData(cityId);

        // The cache is used only when it also holds hourly entries; otherwise the data is
        // requested from the network.
        if(fc!=null && !fc.getHourlyForecasts().isEmpty()){

            showForecast(fc);

        }
        else {

            // The settings headers gain the city id, the hourly-forecast API key and the city id
            // again. The map is then sent as POST body parameters.
            final Map<String,List<String>> headers = settings.getHeaders();
            headers.put("id", Arrays.asList(new String[] {cityId}) );
            headers.put("api", Arrays.asList(new String[] {WeatherSettings.cityHourlyForecastKey}) );
            headers.put("cityid",Arrays.asList(new String[]{cityId}));

            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherSettings)settings).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(headers)
                    .as(new TypeToken<Forecasts>() {}) // Parsing
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts result) {

                            // && binds tighter than ||. The branch is taken on a successful
                            // non-null result, or whenever location is disabled, in which case a
                            // null result simply does nothing. Firestore is tried only when the
                            // request failed or returned null and location is enabled.
                            if(e==null && result!=null || !settings.isLocationEnabled()){

                                if(result!=null && result.getForecasts()!=null){

                                    for(Forecast item :result.getForecasts()){

                                        ForecastRepository repository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());

                                        // Each item is parsed and shown in turn, so with several
                                        // items the last one stays displayed.
                                        WeatherData cityForecast = repository.parseDetailedForecast(item);

                                        showForecast(cityForecast);
                                    }
                                }
                            }else{

                                //try firestore
                                fetchFirestoreForecast(cityId);
                            }
                        }
                    });
        }

        return rootView;
    }

    /**
     * Reads the hourly forecast for a city from Firestore, but only when location is enabled and
     * settings allow the tag for this key and id. The tag is added before the read starts.
     */
    private void fetchFirestoreForecast(String id){

        AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());
        if(settings.isLocationEnabled() && settings.isTagAllowed(WeatherSettings.cityHourlyForecastKey,id)){

            settings.addTag(WeatherSettings.cityHourlyForecastKey,id);

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Reads the document named by the city id in the collection named by the
            // hourly-forecast key.
            db.collection(WeatherSettings.cityHourlyForecastKey).document(String.valueOf(id)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();

                        if(document!=null && document.getData()!=null){

                            // The "data" field holds a JSON string of Forecasts. Gson returns null
                            // for null input, so a missing field shows nothing.
                            String data = (String)document.getData().get("data");
                            Forecasts result = new Gson().fromJson(data, Forecasts.class);
                            if(result!=null && result.getForecasts()!=null){

                                for(Forecast item :result.getForecasts()){

                                    ForecastRepository repository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
                                    WeatherData cityForecast = repository.parseDetailedForecast(item);
                                    showForecast(cityForecast);
                                }
                            }

                            Log.d("Firestore", document.getId() + " Firestore=> " + data);
                        }
                    } else {
                        // A failed read is only logged, so the widget keeps whatever it showed
                        // before.
                        Log.w("", "Error getting documents.", task.getException());
                    }
                }
            });
        }
    }

    private void showForecast(WeatherData forecast){

        // Nothing is drawn unless isAdded() is true.
        if (isAdded()) {

            AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());
            // Chart series are built per hourly entry: main values from getWindSpeed with their
            // integer part as labels (12.7 shows "12"), and zeros and empty strings for the second
            // series.
            List<Forecast2> forecasts = forecast.getHourlyForecasts();
            int forecastCount = forecasts.size();

            if(forecastCount>0){

                float forecastFeelsTemps[] = new float[forecastCount];
                String decriptors[] = new String[forecastCount];
                float temperatures[] = new float[forecastCount];
                String descriptions[] = new String[forecastCount];

                for(int i=0;i<forecastCount;i++){
                    forecastFeelsTemps[i] = 00f;
                    decriptors[i] = "";
                    temperatures[i] = forecasts.get(i).getWindSpeed();
                    descriptions[i] = String.valueOf((int)temperatures[i]);
                }

                // A sorted clone gives the minimum and maximum while leaving the values in hour
                // order. Values 3, 8 and 5 give a base of 3 and a range of 5 for the chart.
                float sortValues[] = temperatures.clone();
                //Sort values
                Arrays.sort(sortValues);
                float forecastMinLimit = sortValues[0];
                float forecastMaxLimit = sortValues[sortValues.length-1];

                //Sort values
                sortValues = temperatures.clone();
                Arrays.sort(sortValues);

                float unitMinLimit = sortValues[0];
                float unitMaxLimit = sortValues[sortValues.length-1];
                this.forecast = forecast;

                // Each index is the first entry whose day period flips (0 if none). Example: 24
                // hours, DAY at 0..9, NIGHT from 10, DAY again from 20. That gives sunset 10 and
                // sunrise 20, bumped to 21. If both are 0, sunset is bumped to 1.
                sunsetIndex = findDayToNightIndex(this.forecast);
                sunriseIndex = findNightToDayIndex(this.forecast);

                // the later of the two inserted items is shifted by the earlier one
                int maxSun = Math.max(sunsetIndex,sunriseIndex);
                if(maxSun==sunsetIndex){
                    sunsetIndex = sunsetIndex+1;
                }
                else{
                    sunriseIndex = sunriseIndex+1;
                }

                // The chart receives the same sunset and sunrise positions as the adapter, so its
                // markers match the list items.
                chartView.setData(temperatures,forecastFeelsTemps,descriptions,decriptors, unitMaxLimit-unitMinLimit, unitMinLimit, true,true,sunsetIndex,sunriseIndex);
                adapter.notifyDataSetChanged();
                chartView.refresh();
            }
        }
    }

    /**
     * Lists hourly entries with the sunrise and sunset items inserted. With sunset 10 and sunrise
     * 21, positions 0..9 show hours 0..9, position 10 is sunset, 11..20 show entries 10..19, 21 is
     * sunrise, and 22..25 show entries 20..23.
     */
    class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {

        @Override
        public void onBindViewHolder(HourlyViewHolder holder, int position) {

            AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());
            if(getItemViewType(position)==1){

                holder.iconImage.setImageResource(R.drawable.sunriseicon);
                holder.labelText.setText(getString(R.string.sunrise_string));
                // The item's hour text is the forecast's sunrise string as given, not formatted
                // here.
                if(forecast!=null)
                    holder.hourText.setText(forecast.getSunrise());
            }
            else if(getItemViewType(position)==2){
                holder.iconImage.setImageResource(R.drawable.sunseticon);
                holder.labelText.setText(getString(R.string.sunset_string));
                if(forecast!=null)
                    holder.hourText.setText(forecast.getSunset());
            }
            else if(forecast!=null){

                // hourly items after the sunrise/sunset items are shifted by one position each
                if(position < Math.min(HourlyForecastFragment.this.sunriseIndex ,HourlyForecastFragment.this.sunsetIndex)){

                    // The icon uses the day variant unless the entry's period is NIGHT. Both the
                    // hour label and the condition text come from the same entry, and the text is
                    // asked for with "AR".
                    holder.conditionImage.setImageResource(TextFormatter.getConditionIcon(forecast.getHourlyForecasts().get(position).getCondition(),forecast.getHourlyForecasts().get(position).getDayPeriod()!=DayPeriod.NIGHT));
                    holder.dayText.setText(String.format("%02d", forecast.getHourlyForecasts().get(position).getHour())+":00");
                    holder.conditionText.setText(TextFormatter.getConditionText(forecast.getHourlyForecasts().get(position).getCondition(),"AR"));
                }
                else if(position > Math.min(HourlyForecastFragment.this.sunriseIndex,HourlyForecastFragment.this.sunsetIndex) && position < Math.max(HourlyForecastFragment.this.sunriseIndex,HourlyForecastFragment.this.sunsetIndex)){

                    holder.conditionImage.setImageResource(TextFormatter.getConditionIcon(forecast.getHourlyForecasts().get(position-1).getCondition(),forecast.getHourlyForecasts().get(position-1).getDayPeriod()!=DayPeriod.NIGHT));
                    holder.dayText.setText(String.format("%02d", forecast.getHourlyForecasts().get(position-1).getHour())+":00");
                    holder.conditionText.setText(TextFormatter.getConditionText(forecast.getHourlyForecasts().get(position-1).getCondition(),"AR"));
                }
                else if(position > Math.max(HourlyForecastFragment.this.sunriseIndex,HourlyForecastFragment.this.sunsetIndex)){

                    holder.conditionImage.setImageResource(TextFormatter.getConditionIcon(forecast.getHourlyForecasts().get(position-2).getCondition(),forecast.getHourlyForecasts().get(position-2).getDayPeriod()!=DayPeriod.NIGHT));
                    holder.dayText.setText(String.format("%02d", forecast.getHourlyForecasts().get(position-2).getHour())+":00");
                    holder.conditionText.setText(TextFormatter.getConditionText(forecast.getHourlyForecasts().get(position-2).getCondition(),"AR"));
                }
            }
        }

        @Override
        public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Types 1 and 2 share one layout and differ only in background; every other position
            // uses the hourly item layout.
            if(viewType==1){

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hourly_sunsetrise_item, parent, false);
                view.setBackgroundResource(R.drawable.colored_rectangle_sunrise);

                return new HourlyViewHolder(view);
            }
            else if(viewType==2){

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hourly_sunsetrise_item, parent, false);
                view.setBackgroundResource(R.drawable.colored_rectangle_sunset);

                return new HourlyViewHolder(view);
            }
            else{
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_forecast_hourlyhourly_item, parent, false);

                return new HourlyViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            // Two extra positions hold the sunrise and sunset items. Before data arrives there are
            // 27 positions, and only the items at 5 and 15 show labels, because the hourly branch
            // needs forecast.
            if(forecast!=null){
                return forecast.getHourlyForecasts().size()+2;
            }else{
                return 27;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Sunrise is checked first, so if both indices were equal the position would be a
            // sunrise item. showForecast's bump keeps them apart.
            if(position==HourlyForecastFragment.this.sunriseIndex){
                return 1;
            }
            else if(position==HourlyForecastFragment.this.sunsetIndex){
                return 2;
            }
            else{
                return 0;
            }
        }
    }

    class HourlyViewHolder extends RecyclerView.ViewHolder {

        ImageView conditionImage, iconImage;
        TextView dayText,conditionText,labelText,hourText;

        /**
         * One holder serves both layouts; binding reads only the fields that belong to the view
         * type it is given.
         */
        public HourlyViewHolder(View commentItemView) {
            super(commentItemView);

            conditionImage = (ImageView) commentItemView.findViewById(R.id.conditionIv);
            dayText = (TextView) commentItemView.findViewById(R.id.dayTv);
            conditionText = (TextView) commentItemView.findViewById(R.id.conditiontext);

            iconImage = (ImageView) commentItemView.findViewById(R.id.icon);
            hourText = (TextView) commentItemView.findViewById(R.id.hour);
            labelText = (TextView) commentItemView.findViewById(R.id.text);

        }
    }

    class HourlyScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Shifts the chart left by the list's total horizontal scroll, so chart points stay
            // under their items.
            chartView.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }

    @Override
    public String getSubtitle() {
        return getString(R.string.hour_by_hour_widget_name);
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

    @Override
    public int getExtraHeight() {
        return startOffset;
    }

    /**
     * Scans adjacent pairs and returns the index of the first NIGHT entry that follows a DAY
     * entry. Returns 0 for null data, fewer than two entries or no such change.
     */
    private int findDayToNightIndex(WeatherData forecast2){

        int sunupIndex = 0;

        if(forecast2!=null){

            for(int i=0;i<forecast2.getHourlyForecasts().size()-1;i++){

                if(DayPeriod.DAY.equals(forecast2.getHourlyForecasts().get(i).getDayPeriod())
                        && DayPeriod.NIGHT.equals(forecast2.getHourlyForecasts().get(i+1).getDayPeriod())){

                    sunupIndex = i+1;
                    break;
                }
            }
        }

        return sunupIndex;
    }

    /**
     * Mirror of findDayToNightIndex: returns the index of the first DAY entry after a NIGHT entry,
     * or 0 when none is found.
     */
    private int findNightToDayIndex(WeatherData forecast2){

        int sunupIndex = 0;

        if(forecast2!=null){

            for(int i=0;i<forecast2.getHourlyForecasts().size()-1;i++){

                if(DayPeriod.NIGHT.equals(forecast2.getHourlyForecasts().get(i).getDayPeriod())
                        && DayPeriod.DAY.equals(forecast2.getHourlyForecasts().get(i+1).getDayPeriod())){

                    sunupIndex = i+1;
                    break;
                }
            }
        }

        return sunupIndex;
    }


}
