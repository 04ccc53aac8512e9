/*
 * Shows today's sun and moon rise and set times for one city and sets two drawables to levels that
 * mark how far the current hour is along each arc. onCreateView uses the cached WeatherData for
 * the city id when the repository has it; otherwise it POSTs a forecast request with Ion and
 * handles each parsed item. Both paths go through updateEphemeride, which runs computeSunMoon to
 * fill the four hour/minute arrays and then updateLevels, which reads those same arrays. So the
 * arrays must be filled before updateLevels runs.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.map.model.AppSettings;
import app.map.model.ForecastRepository;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.SunMoonCalculator;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EphemerideFragment extends BaseWidgetFragment {

    private View rootView;
    private TextView sunBeginTime,sunEndTime;
    private TextView moonBeginTime,moonEndTime;
    private ImageView sunImage,moonImage;
    private String cityId;

    /**
     * Date-field arrays from SunMoonCalculator.toDateFields; only index 3 (hour, shifted by the
     * city's GMT offset) and index 4 (minute) are read. They are null until computeSunMoon assigns
     * them.
     */
    private int[] sunRise;
    private int[] sunSet;
    private int[] moonRise;
    private int[] moonSet;

    /**
     * Maps the device's current hour onto drawable levels 0..6 from the fraction of the
     * rise-to-set span that has passed, using only whole hours.
     */
    private void updateLevels(){

        // get current time
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);

        // progress between rise and set, mapped to the drawable levels 0..6
        float sunEvolution = (float)(currentHour-sunRise[3])/ (float)((sunRise[3]>sunSet[3])?24-sunRise[3]+sunSet[3]:+sunSet[3]-sunRise[3]);
        int sunLevel = Math.round(sunEvolution*6);

        // Out-of-range levels are first forced to 6, and the next check may drop them to 0. With
        // sunset 18 and rise 6, hour 20 gives 14/12 ≈ 1.17, level 7 becomes 6 and stays 6. Hour 21
        // gives 1.25, level 6 then 0. Hour 3 gives -0.25, level -1 becomes 6 and then 0.
        if(sunLevel<0 || sunLevel>6){
            sunLevel = 6;
        }

        if(sunLevel==6 && (sunEvolution>1.2 || sunEvolution<0)){
            sunLevel = 0;
        }

        float moonEvolution = (float)(currentHour-moonRise[3])/ (float)((moonRise[3]>moonSet[3])?24-moonRise[3]+moonSet[3]:+moonSet[3]-moonRise[3]);
        int moonLevel = Math.round(moonEvolution*6);

        if(moonLevel<0 || moonLevel>6){
            moonLevel = 6;
        }

        if(moonLevel==6 && (moonEvolution>1.2 || moonEvolution<0)){
            moonLevel = 0;
        }


        // These are the drawables set in onCreateView; changing their level selects which position
        // image is shown.
        sunImage.getDrawable().setLevel(sunLevel);
        moonImage.getDrawable().setLevel(moonLevel);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The main activity comes from the settings object registered under the WeatherSettings
        // class name. At the end of the animation it opens the screen titled with the forecast-map
        // drawer string.
        MainActivity activity = ((AppSettings)ServiceLocator.get(WeatherSettings.class.getName())).getMainActivity();
        activity.openFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_map_title),null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_ephemeride, container, false);

        sunImage = (ImageView)rootView.findViewById(R.id.sun_ephemeride);
        // Each image gets its drawable explicitly and starts at level 5 until forecast data
        // arrives and updateLevels replaces the level.
        sunImage.setImageDrawable(ContextCompat.getDrawable(MeteoMaroc.getAppContext(), R.drawable.ephemeride_sun_postitions));
        sunImage.getDrawable().setLevel(5);

        sunBeginTime = (TextView)rootView.findViewById(R.id.sun_begin_time);
        sunEndTime = (TextView)rootView.findViewById(R.id.sun_end_time);

        moonImage = (ImageView)rootView.findViewById(R.id.moon_ephemeride);
        moonImage.setImageDrawable(ContextCompat.getDrawable(MeteoMaroc.getAppContext(), R.drawable.ephemeride_moon_positions));
        moonImage.getDrawable().setLevel(5);

        moonBeginTime = (TextView)rootView.findViewById(R.id.moon_begin_time);
        moonEndTime = (TextView)rootView.findViewById(R.id.moon_end_time);

        getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");

        ForecastRepository repository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
        WeatherData forecast = repository.getWeatherData(cityId);

        if(forecast!=null){

            updateEphemeride(forecast);
        }
        else {
            AppSettings settings = (AppSettings)ServiceLocator.get(WeatherSettings.class.getName());
            // The settings headers gain the city id, the forecast API key and the city id again.
            // The map is then sent as POST body parameters.
            final Map<String,List<String>> headers = settings.getHeaders();
            headers.put("id", Arrays.asList(new String[] {cityId}) );
            headers.put("api", Arrays.asList(new String[] {WeatherSettings.cityForecastKey}) );
            headers.put("cityid",Arrays.asList(new String[]{cityId}));

            // The request times out after 12000 ms. The result is parsed into Forecasts and
            // delivered to the callback below.
            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherSettings)settings).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(headers)
                    .as(new TypeToken<Forecasts>() {}) // Parsing
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts result) {

                            // Only items with a non-empty city id are parsed. Each one calls
                            // updateEphemeride, so with several items the last one decides the
                            // labels and levels.
                            if(e==null && result!=null){

                                if(result!=null && result.getForecasts()!=null){

                                    for(Forecast item :result.getForecasts()){

                                        ForecastRepository repository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
                                        if(item!=null && item.getCityid()!=null && !"".equals(item.getCityid())){
                                            WeatherData cityForecast = repository.parseCityForecast(item);
                                            updateEphemeride(cityForecast);
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
        return rootView;
    }

    /**
     * Clears all four arrays before calculating. Any exception is caught, so an array not yet
     * assigned when the failure happens stays null.
     */
    private void computeSunMoon(double latitude,double longitude,int gmtOffset){

        sunRise = null;
        sunSet = null;
        moonRise = null;
        moonSet = null;



        try {

            Calendar cal = Calendar.getInstance();

            // The calculator runs for today's date at 00:00:00. Calendar.MONTH is zero-based,
            // hence the +1. Latitude and longitude are converted from degrees to radians with
            // π/180.
            SunMoonCalculator s = new SunMoonCalculator(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH)+1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    0,
                    0,
                    0,
                    latitude * 0.017453292519943295,
                    longitude * 0.017453292519943295);

            s.setTwilight(SunMoonCalculator.Twilight.HORIZON_34arcmin);
            s.calculate();

            sunRise = SunMoonCalculator.toDateFields(s.sunRise);
            // Sun hours are only offset here and may still be 24 or more; updateEphemeride folds
            // them after the levels are computed.
            sunRise[3] = normalizeHour(gmtOffset,sunRise[3]);

            sunSet = SunMoonCalculator.toDateFields(s.sunSet);
            sunSet[3] = normalizeHour(gmtOffset,sunSet[3]);

            moonRise = SunMoonCalculator.toDateFields(s.moonRise);
            // A moon rise hour of 24 or more after the offset is folded into 0..23: hour 23 with
            // offset 2 gives 25, stored as 1.
            if(normalizeHour(gmtOffset,moonRise[3])>=24){
                moonRise[3] = normalizeHour(gmtOffset,moonRise[3])-24;
            }
            else{
                moonRise[3] = normalizeHour(gmtOffset,moonRise[3]);
            }
            moonSet = SunMoonCalculator.toDateFields(s.moonSet);
            // Moon set is brought back into 0..23 too: with offset 3 and hour 22, 25 becomes 1.
            moonSet[3] = normalizeHour(gmtOffset,moonSet[3]) % 24;

        } catch (Exception e) {

        }

    }

    private void updateEphemeride(WeatherData data){

        // Levels are computed before the sun hours are folded, so updateLevels sees an unfolded
        // value such as 25 for a sunset at 23 with offset 2.
        computeSunMoon(data.getLatitude(),data.getLongitude(),data.getGmtOffset());
        updateLevels();

        if(sunRise[3]>=24)
            sunRise[3] -= 24;
        if(sunSet[3]>=24)
            sunSet[3] -= 24;

        // Labels use an unpadded hour and a two-digit minute: hour 6, minute 5 shows "6h05".
        sunBeginTime.setText(sunRise[3]+"h"+String.format(Locale.FRANCE, "%02d", sunRise[4]));
        sunEndTime.setText(sunSet[3]+"h"+String.format(Locale.FRANCE, "%02d", sunSet[4]));
        moonBeginTime.setText(moonRise[3]+"h"+String.format(Locale.FRANCE, "%02d", moonRise[4]));
        moonEndTime.setText(moonSet[3]+"h"+String.format(Locale.FRANCE, "%02d", moonSet[4]));
    }

    /**
     * Adds offset g to hour i, turning exactly 24 into 0: 22+2 gives 0, while 23+2 stays 25 for
     * the callers to fold.
     */
    private int normalizeHour(int g,int i){
        return (i+g)!=24?(i+g):0;
    }

}
