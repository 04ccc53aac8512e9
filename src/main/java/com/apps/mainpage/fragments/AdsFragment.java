/*
 * Shows one medium-rectangle banner ad in a home-page widget. onCreateView inflates the layout,
 * adds a new AdView centred in its container, and passes the ad's pixel height to the base class
 * through setExtraHeight. It then loads an ad built from the shared settings object. The animation
 * callbacks do nothing, and the subtitle is empty.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

public class AdsFragment
    extends BaseWidgetFragment
  {
      /**
       * Layout inflated in onCreateView and returned from it.
       */
      View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.widget_fragment_ads, container, false);
        RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.adcontainer);


        // Create the adView.
        AdView adView = new AdView(getActivity());

        // Fill the parent and center the ad in it
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Centring keeps the fixed-size ad in the middle when the container is larger than the ad.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        adView.setLayoutParams(params);

        // The screen metrics are read but not used.
        WindowManager windowManager =
                getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        // AdView needs both its size and its ad unit id before loadAd is called, so these two
        // setters must stay ahead of the load below.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        // Converts the ad's dp height to pixels with the application context's density. The medium
        // rectangle is 250 dp tall, so a density of 2 gives 500 px.
        setExtraHeight(AdSize.MEDIUM_RECTANGLE.getHeightInPixels(
                MeteoMaroc.getAppContext()));

        adView.setAdUnitId(getString(R.string.ad_mainpage_rectangle_bloc_id_admob));
        // Add the AdView to the view hierarchy.
        adContainer.addView(adView);

        ServiceLocator locator = ServiceLocator.INSTANCE;
        // The settings service is stored under the WeatherSettings class name and read as
        // AppSettings; buildAdRequest supplies the request's parameters.
        final AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        adView.loadAd(prefs.buildAdRequest());


        return rootView;
    }

     @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onAnimationEnd(Animation animation) {


    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }


  }
