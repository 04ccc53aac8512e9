/*
 * Shows a seven-day forecast map as a swipeable pager, with four icons that switch the map's
 * display mode and an optional ad banner. Each page is a MapPageFragment built for its day index
 * and the country passed to newInstance. Page swipes and icon clicks write the selected day, UI
 * action and display mode into the shared AppSettings. The fragment also registers as that
 * object's Callback, so execute can recolour the map container by time of day. That registration
 * starts in onCreateView and ends in onDestroyView.
 */
package app.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.map.model.Callback;
import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;

import app.map.util.DayIndex;
import app.map.util.ServiceLocator;

import com.apps.views.DisplayMode;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * The seven dayFragment fields are created in onCreateView and handed out by MapPagerAdapter by
 * position.
 */
public class ForecastMapFragment extends Fragment implements ViewPager.OnPageChangeListener, Callback {
    private MapPageFragment dayFragment0;
    private MapPageFragment dayFragment1;
    private MapPageFragment dayFragment2;
    private MapPageFragment dayFragment3;
    private MapPageFragment dayFragment4;
    private MapPageFragment dayFragment5;
    private MapPageFragment dayFragment6;
    private ViewPager viewPager;
    private MapPagerAdapter pagerAdapter;
    private AppSettings weatherManager;
    private AdView adView;
    private ImageView weatherIcon;
    private ImageView windIcon;
    private ImageView popIcon;
    private ImageView ephemerisIcon;
    private LinearLayout mapContainer;

    /**
     * Puts all four mode icons back to their unselected images. Each click handler calls this
     * first and only then sets its own icon to the selected image, so after a click just the
     * chosen icon shows as selected.
     */
    private void resetModeIcons() {
        weatherIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.weathericon50);
        popIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.popicon45);
        windIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.windicon50);
        ephemerisIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.epemerisicon45);
    }

    /**
     * The country is stored in the arguments Bundle under "country", the key onCreateView reads it
     * back from.
     */
    public static ForecastMapFragment newInstance(String country) {
        Bundle args = new Bundle();
        args.putString("country", country);
        ForecastMapFragment f = new ForecastMapFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.seltevex.weather.jordan.R.layout.fragment_map_pager, container, false);

        adView = (AdView) rootView.findViewById(com.seltevex.weather.jordan.R.id.admainmap);
        mapContainer = (LinearLayout) rootView.findViewById(com.seltevex.weather.jordan.R.id.fragment_map_pager);
        weatherManager = (AppSettings) ServiceLocator.instance.get(WeatherSettings.class.getName());

        Locale.getDefault().getLanguage();
        Bundle args = getArguments();
        // args is null when the fragment was not built through newInstance, and this line would
        // then throw NullPointerException.
        String argument = args.getString("country");
        // Page fragments are built afresh on every view creation, one per day index 0 to 6, and
        // all share the same country.
        dayFragment0 = MapPageFragment.newInstance(0, argument);
        dayFragment1 = MapPageFragment.newInstance(1, argument);
        dayFragment2 = MapPageFragment.newInstance(2, argument);
        dayFragment3 = MapPageFragment.newInstance(3, argument);
        dayFragment4 = MapPageFragment.newInstance(4, argument);
        dayFragment5 = MapPageFragment.newInstance(5, argument);
        dayFragment6 = MapPageFragment.newInstance(6, argument);

        if (!weatherManager.isAdsEnabled()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(weatherManager.buildAdRequest());
        }

        viewPager = (ViewPager) rootView.findViewById(com.seltevex.weather.jordan.R.id.mappager);
        // The child fragment manager keeps the page fragments nested inside this fragment's
        // lifecycle.
        pagerAdapter = new MapPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Registers this fragment for page changes; onPageSelected then maps the page position to a day index.
        viewPager.addOnPageChangeListener(this);

        // From here until onDestroyView, AppSettings can call execute on this fragment.
        weatherManager.addListener(this);

        popIcon = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_pop_menu);
        windIcon = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_wind_menu);
        ephemerisIcon = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_ephemeris_menu);
        weatherIcon = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_weather_menu);

        // The weather-condition icon starts out highlighted before any click.
        weatherIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.weathericon50_selected);
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeIcons();
                weatherManager.setUiAction(UiAction.MAP_MODE_SELECTION);
                weatherManager.setDisplayMode(DisplayMode.WEATHER_CONDITION);

                weatherIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.weathericon50_selected);
            }
        });
        // Looks up the same wind view already held in windIcon; wimenu is then reused for the
        // ephemeris and pop icons.
        ImageView wimenu = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_wind_menu);
        wimenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeIcons();
                weatherManager.setUiAction(UiAction.MAP_MODE_SELECTION);
                weatherManager.setDisplayMode(DisplayMode.WIND);

                windIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.windicon50_selected);
            }
        });
        wimenu = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_ephemeris_menu);
        wimenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeIcons();
                weatherManager.setUiAction(UiAction.MAP_MODE_SELECTION);
                weatherManager.setDisplayMode(DisplayMode.EPHEMERIS);

                ephemerisIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.epemerisicon45_selected);
            }
        });
        wimenu = (ImageView) rootView.findViewById(com.seltevex.weather.jordan.R.id.weather_mode_pop_menu);
        wimenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeIcons();
                weatherManager.setUiAction(UiAction.MAP_MODE_SELECTION);
                weatherManager.setDisplayMode(DisplayMode.POP);

                popIcon.setImageResource(com.seltevex.weather.jordan.R.drawable.popicon45_selected);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ViewPager does not report its first page through onPageSelected, so the first day is
        // set here to match page 0.
        weatherManager.setSelectedDay(ForecastDay.DAY_ONE);
    }

    /**
     * The view's registration with AppSettings ends with the view.
     */
    @Override
    public void onDestroyView() {
        weatherManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page position 0 to 6 is passed straight to DayIndex.forPosition.
        weatherManager.setSelectedDay(DayIndex.forPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void execute() {
        // Runs when AppSettings calls its listeners. It reads the current day and that day's
        // period, then paints the map container with the matching colour.
        ForecastDay cday = weatherManager.getCurrentDay();
        Drawable bkg = null;

        DayPeriod dayPeriod = weatherManager.getDayPeriod(cday);

        // A null period leaves the background as it was. mapContainer is null only if this runs
        // before onCreateView has bound it.
        if (dayPeriod != null) {
            if (mapContainer != null) {
                // Colour resources are read as drawables so any of them can be set as the
                // container background.
                Drawable morning = weatherManager.getMainActivity().getDrawableCompat(com.seltevex.weather.jordan.R.color.period_morning);
                Drawable noon = weatherManager.getMainActivity().getDrawableCompat(com.seltevex.weather.jordan.R.color.period_afternoon);
                Drawable evening = weatherManager.getMainActivity().getDrawableCompat(com.seltevex.weather.jordan.R.color.period_evening);
                Drawable night = weatherManager.getMainActivity().getDrawableCompat(com.seltevex.weather.jordan.R.color.period_night);

                // NOON, EVENING and NIGHT each pick their own colour, and any other period falls
                // to the default and gets the morning colour. For example, an EVENING period sets
                // period_evening while MORNING sets period_morning.
                switch (dayPeriod) {
                    case NOON:
                        bkg = noon;
                        break;
                    case EVENING:
                        bkg = evening;
                        break;
                    case NIGHT:
                        bkg = night;
                        break;
                    default:
                        bkg = morning;
                        break;
                }
                mapContainer.setBackgroundDrawable(bkg);
            }
        }
    }

    /**
     * Serves the prebuilt day fragments by position rather than creating new ones in getItem.
     */
    private class MapPagerAdapter extends FragmentPagerAdapter {
        public MapPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position n returns dayFragmentn. The null default is not reached while getCount
            // returns 7, because the pager asks only for positions 0 to 6.
            switch (position) {
                case 0:
                    return dayFragment0;
                case 1:
                    return dayFragment1;
                case 2:
                    return dayFragment2;
                case 3:
                    return dayFragment3;
                case 4:
                    return dayFragment4;
                case 5:
                    return dayFragment5;
                case 6:
                    return dayFragment6;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of day fragments returned by getItem.
            return 7;
        }
    }

}
