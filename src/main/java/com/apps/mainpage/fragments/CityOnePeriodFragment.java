/*
 * Shows one city's condition icon, period name and temperature for the period that
 * DayIndex.periodFor derives from four settings values. onCreateView reads the city from the
 * fragment arguments and shows repository data at once, or registers as an observer so
 * onWeatherLoaded fills the same views when data arrives; onDestroyView unregisters. When the
 * widget's animation ends, it sets the UI action to map-mode selection and asks the main activity
 * to open the forecast screen for this city.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.Forecast2;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Place;
import app.map.model.UiAction;
import app.map.model.WeatherData;
import app.map.model.WeatherObserver;
import app.map.model.WeatherRepository;
import app.map.model.WeatherSettings;

import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

public class CityOnePeriodFragment extends BaseWidgetFragment implements WeatherObserver {
    private String cityId;
    private String cityName;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_oneperiod_fragment, container, false);

        WeatherRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());

        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        WeatherData forecast = forecastRepository.getWeatherData(cityId);
        if (forecast != null) {
            showForecast(forecast);
        } else {
            // This registration is undone in onDestroyView.
            forecastRepository.register(this);
        }
        return rootView;

    }

    @Override
    public void onWeatherLoaded(WeatherData data) {
        // Re-reads the repository by the city id in the arguments instead of using the passed
        // data, so nothing changes if this city is still absent.
        WeatherData forecast = ((ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName())).getWeatherData(getArguments().getString("KEY_CITY_ID"));
        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        DayPeriod period =
                DayIndex.periodFor(
                        settings.getPageCount(),
                        settings.getMinTemp(),
                        settings.getUpdateInterval(),
                        settings.getVersionCode());

        if (forecast != null) {
            ImageView icon = (ImageView) rootView.findViewById(R.id.condition);
            // Here the icon always comes from day one, whatever the period.
            Forecast2 ForecastPeriod = forecast.getForecast(TextFormatter.dayLabel(ForecastDay.DAY_ONE, settings), period);
            if (ForecastPeriod != null) {
                icon.setImageResource(TextFormatter.getConditionIcon(ForecastPeriod.getCondition(), !DayIndex.isNight(period)));
            }
            TextView periodText = (TextView) rootView.findViewById(R.id.period);
            periodText.setText(TextFormatter.periodLabel(period, MeteoMaroc.getAppContext()));
            //extract temperature depending on period
            TextView temperatureText = (TextView) rootView.findViewById(R.id.temperature);
            // The temperature is taken from day one's entry for the period and is left unchanged
            // when that entry is missing.
            if (forecast!= null && forecast.getDay(ForecastDay.DAY_ONE) != null && forecast.getDay(ForecastDay.DAY_ONE).getPeriodData(period) != null)
                temperatureText.setText(forecast.getDay(ForecastDay.DAY_ONE).getPeriodData(period).getWindSpeed() + "" + "°");

        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        // The UI action is set before the activity call, so the opened screen finds map-mode
        // selection already active.
        settings.setUiAction(UiAction.MAP_MODE_SELECTION);
        MainActivity ma = settings.getMainActivity();

        // The Place carries the city id in its status field and the displayed name as its name.
        Place place = new Place();
        place.setName(this.cityName);
        place.setStatus(this.cityId);
        ma.openFragmentForTitle(ma.getString(R.string.drawer_weather_forecast_text_title), place);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public String getSubtitle() {
        return "";
    }


    private void showForecast(WeatherData forecast) {
        Context context = getContext();
        // getContext is null once the fragment is detached, so a late call or missing data leaves
        // the views untouched.
        if (context == null || forecast == null) {
            return;
        }

        AppSettings settings =
                (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        DayPeriod currentPeriod =
                DayIndex.periodFor(
                        settings.getPageCount(),
                        settings.getMinTemp(),
                        settings.getUpdateInterval(),
                        settings.getVersionCode());

        // at night the icon shows the next day's forecast
        ForecastDay selectedDay = ForecastDay.DAY_ONE;
        if (DayPeriod.NIGHT.equals(currentPeriod)) {
            selectedDay = ForecastDay.DAY_TWO;
        }

        // At night the icon uses day two, while the temperature below still comes from day one.
        ImageView icon = (ImageView) rootView.findViewById(R.id.condition);
        Forecast2 ForecastPeriod =
                forecast.getForecast(TextFormatter.dayLabel(selectedDay, settings), currentPeriod);
        if (ForecastPeriod != null) {
            icon.setImageResource(
                    TextFormatter.getConditionIcon(ForecastPeriod.getCondition(), !DayIndex.isNight(currentPeriod)));
        }

        TextView periodText = (TextView) rootView.findViewById(R.id.period);
        periodText.setText(TextFormatter.periodLabel(currentPeriod, context));

        //extract temperature depending on period
        TextView temperatureText = (TextView) rootView.findViewById(R.id.temperature);
        // Nothing is written when day one has no entry for the current period, so the layout's own
        // text remains.
        if (forecast!= null && forecast.getDay(ForecastDay.DAY_ONE) != null && forecast.getDay(ForecastDay.DAY_ONE).getPeriodData(currentPeriod) != null)
            temperatureText.setText(forecast.getDay(ForecastDay.DAY_ONE).getPeriodData(currentPeriod).getWindSpeed() + "" + "°");

    }


    @Override
    public void onDestroyView() {
        ((WeatherRepository) ServiceLocator.get(ForecastRepository.class.getName())).unregister(this);
        super.onDestroyView();
    }
}
