package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import c.c.b.c0.r;
import c.c.b.c0.s;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class AlertFragment
    extends BaseWidgetFragment
{
    View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored alert texts are shown first so the widget has content before the network reply.
        rootView= inflater.inflate(R.layout.widget_alert_fragment, container, false);
        TextView categoryText = (TextView) rootView.findViewById(R.id.alertcategorytext);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        final AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        categoryText.setText(prefs.getAlertCategoryText());

        TextView validityText = (TextView) rootView.findViewById(R.id.alertvaliditytext);
        validityText.setText(prefs.getAlertValidityText());

        TextView levelText = (TextView) rootView.findViewById(R.id.alertleveltext);
        levelText.setText(prefs.getAlertLevelText());

        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
        int color= TextFormatter.getAlertBackground(prefs.getAlertLevel());
        rootLayout.setBackgroundResource(color);
        ((RelativeLayout) rootView.findViewById(R.id.alertlevellayout)).setBackgroundResource(color);

        WeatherSettings weatherSettings = (WeatherSettings) prefs;
        String url = weatherSettings.alertDetailUrl + "&count=Jordan&p=articles58descpt" +
                "&phonelang=" + Locale.getDefault().getDisplayLanguage();
        // The shared header map from settings is modified in place, so these entries persist for
        // other requests using it.
        Map headers = prefs.getHeaders();
        headers.put("id", Arrays.asList(new String[]{"WEATHER_JORDAN"}));
        headers.put("api", Arrays.asList(new String[]{WeatherSettings.countryAlertsKey}));

        c.c.b.c0.o<c.c.b.c0.d_2> builder = c.c.b.j.c(MeteoMaroc.getAppContext());
        builder.a("POST", weatherSettings.indexUrl);
        r timeoutBuilder = (c.c.b.c0.d_2) builder;
        // Request times out after 12000 ms, which routes to the fallback branch.
        timeoutBuilder.a(12000);
        s bodyBuilder = (c.c.b.c0.d_2) timeoutBuilder;
        bodyBuilder.a(headers);

        ((c.c.b.c0.i_2) bodyBuilder).a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
            @Override
            public void a(Exception e, c.b.f.g_2 result) {
                // Fallback order: cached alerts, then Firestore only when no cache exists; the
                // progress indicator is cleared only here.
                if (e != null || result == null) {
                    // fall back to the stored alerts, then to Firestore
                    if(prefs.getCachedAlerts()==null) {
                        loadAlertsFromFirestore();
                    }
                    else{
                        showAlerts(prefs.getCachedAlerts());
                    }
                    // The hosting activity can already be gone when the callback runs.
                    if ( n() != null){
                        n().setProgressBarIndeterminateVisibility(false);
                    }
                    return;
                }

                showAlerts(result);

            }
        });

        return rootView;
    }

    private  void loadAlertsFromFirestore() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());

        // Firestore is queried only when enabled and the alerts-key setting matches "-1";
        // otherwise the widget keeps its stored texts.
        if (!prefs.isFirestoreEnabled() || !prefs.hasSetting(WeatherSettings.countryAlertsKey,"-1")) {
            return;
        }

        com.google.firebase.firestore.i_2 db = com.google.firebase.firestore.i_2.e();
        db.a(WeatherSettings.countryAlertsKey)
                .a("WEATHER_JORDAN")
                .a()
                .a(new c.b.b.c.g.d_2<com.google.firebase.firestore.g_2>() {
                    @Override
                    public void a(c.b.b.c.g.i_2<com.google.firebase.firestore.g_2> task) {
                        if (task.e()) {

                            com.google.firebase.firestore.g_2 document = task.b();
                            // A missing document leaves the display unchanged; a document without
                            // a "data" field fails in parsing.
                            if(document.b()!=null) {
                                String data = (String)document.b().get("data");
                                c.b.f.g_2 alerts = new c.b.f.e_2().a(data, c.b.f.g_2.class);

                                showAlerts(alerts);
                                Log.d("Firestore", document.c() + " Firestore"+ "=> " + data);
                            }


                        } else {
                            Log.w("", "Error getting documents.", task.a());
                        }
                    }
                });

    }

    /**
     * Caches the result before drawing, so every shown list, network or Firestore, becomes the
     * next fallback.
     */
    private void showAlerts(c.b.f.g_2 result) {

        ServiceLocator locator = ServiceLocator.INSTANCE;
        AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        prefs.setCachedAlerts(result);
        // All elements write the same views, so only the last alert stays visible; an empty list
        // changes nothing on screen but still replaces the cache.
        for (int i=0; i<result.size(); i++) {
            c.b.f.m json = result.get(i).e();

            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            TextView categoryText = (TextView) rootView.findViewById(R.id.alertcategorytext);
            categoryText.setText(json.a("categorytext").g());

            TextView validityText = (TextView) rootView.findViewById(R.id.alertvaliditytext);
            validityText.setText(json.a("validity").g());

            TextView levelText = (TextView) rootView.findViewById(R.id.alertleveltext);
            levelText.setText(json.a("leveltext").g());

            RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
            // Both panels share one background chosen from the numeric level.
            int color= TextFormatter.getAlertBackground(json.a("level").c());
            rootLayout.setBackgroundResource(color);
            ((RelativeLayout) rootView.findViewById(R.id.alertlevellayout)).setBackgroundResource(color);

        }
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

        ServiceLocator locator = ServiceLocator.INSTANCE;
        AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        prefs.setUiAction(UiAction.MAP_MODE_SELECTION);
        MainActivity activity = prefs.getMainActivity();
        activity.openFragmentForTitle(activity.getString(R.string.drawer_alert_title), null);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }


  }
