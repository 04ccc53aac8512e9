/*
 * Shows the current weather alert in a home-page widget. onCreateView first fills the category,
 * validity and level texts and the panel colours from values kept in the shared settings. It then
 * POSTs to the index URL. A JSON array in reply goes to showAlerts, which caches it and redraws
 * the same views. If the request fails, the fragment falls back to the cached array, or to a
 * Firestore document when nothing is cached. When the widget's animation ends, the app switches to
 * the alert screen.
 */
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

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
    /**
     * Kept as a field because the network and Firestore callbacks redraw through it after
     * onCreateView has returned.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.widget_alert_fragment, container, false);
        TextView categoryText = (TextView) rootView.findViewById(R.id.alertcategorytext);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        // Shared settings object that supplies the stored alert values, the request headers and
        // the alert cache.
        final AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        categoryText.setText(prefs.getAlertCategoryText());

        TextView validityText = (TextView) rootView.findViewById(R.id.alertvaliditytext);
        validityText.setText(prefs.getAlertValidityText());

        TextView levelText = (TextView) rootView.findViewById(R.id.alertleveltext);
        levelText.setText(prefs.getAlertLevelText());

        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
        // The level is mapped to a drawable resource id. The same id is applied to the category
        // panel and the level panel so both show one colour.
        int color= TextFormatter.getAlertBackground(prefs.getAlertLevel());
        rootLayout.setBackgroundResource(color);
        ((RelativeLayout) rootView.findViewById(R.id.alertlevellayout)).setBackgroundResource(color);

        WeatherSettings weatherSettings = (WeatherSettings) prefs;
        String url = weatherSettings.alertDetailUrl + "&count=Jordan&p=articles58descpt" +
                "&phonelang=" + Locale.getDefault().getDisplayLanguage();
        // Two keys are added to the settings' header map, each holding a one-element list. The
        // whole map is then sent as form body parameters of the POST.
        Map headers = prefs.getHeaders();
        headers.put("id", Arrays.asList(new String[]{"WEATHER_JORDAN"}));
        headers.put("api", Arrays.asList(new String[]{WeatherSettings.countryAlertsKey}));

        // The request times out after 12000 ms, so a slow server reaches the fallback branch
        // instead of leaving the widget waiting.
        Ion.with(MeteoMaroc.getAppContext())
                .load("POST", weatherSettings.indexUrl)
                .setTimeout(12000)
                .setBodyParameters(headers)

                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // A missing result is handled like an error, so showAlerts never receives null
                // from this path.
                if (e != null || result == null) {
                    // fall back to the stored alerts, then to Firestore
                    if(prefs.getCachedAlerts()==null) {
                        loadAlertsFromFirestore();
                    }
                    else{
                        showAlerts(prefs.getCachedAlerts());
                    }
                    // getActivity returns null once the fragment is detached, and the callback can
                    // arrive after that.
                    if ( getActivity() != null){
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                    // Returning here stops the null or failed result from reaching showAlerts
                    // below.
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

        // No Firestore read happens unless location is enabled and isTagAllowed accepts the alerts
        // key.
        if (!prefs.isLocationEnabled() || !prefs.isTagAllowed(WeatherSettings.countryAlertsKey,"-1")) {
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(WeatherSettings.countryAlertsKey)
                .document("WEATHER_JORDAN")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {

                            DocumentSnapshot document = task.getResult();
                            // getData is null when the document does not exist, and in that case
                            // the widget keeps its current values.
                            if(document.getData()!=null) {
                                // The document stores the alerts as a JSON string in its "data"
                                // field, which Gson parses into the same array shape the POST
                                // returns.
                                String data = (String)document.getData().get("data");
                                JsonArray alerts = new Gson().fromJson(data, JsonArray.class);

                                showAlerts(alerts);
                                Log.d("Firestore", document.getId() + " Firestore"+ "=> " + data);
                            }


                        } else {
                            Log.w("", "Error getting documents.", task.getException());
                        }
                    }
                });

    }

    /**
     * The array is cached before drawing, so a later failed request can reuse it. Each element
     * needs string "categorytext", "validity" and "leveltext" fields and an int "level". All
     * elements write to the same views, so with three elements only the third stays visible. An
     * empty array is still cached but changes nothing on screen.
     */
    private void showAlerts(JsonArray result) {

        ServiceLocator locator = ServiceLocator.INSTANCE;
        AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
        prefs.setCachedAlerts(result);
        for (int i=0; i<result.size(); i++) {
            JsonObject json = result.get(i).getAsJsonObject();

            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            TextView categoryText = (TextView) rootView.findViewById(R.id.alertcategorytext);
            categoryText.setText(json.get("categorytext").getAsString());

            TextView validityText = (TextView) rootView.findViewById(R.id.alertvaliditytext);
            validityText.setText(json.get("validity").getAsString());

            TextView levelText = (TextView) rootView.findViewById(R.id.alertleveltext);
            levelText.setText(json.get("leveltext").getAsString());

            RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
            // Uses the same level-to-drawable mapping as onCreateView, so cached, fetched and
            // stored alerts are coloured alike.
            int color= TextFormatter.getAlertBackground(json.get("level").getAsInt());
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
        // The UI action is set before the screen opens so the activity handles the navigation as a
        // map-mode selection.
        prefs.setUiAction(UiAction.MAP_MODE_SELECTION);
        MainActivity activity = prefs.getMainActivity();
        activity.openFragmentForTitle(activity.getString(R.string.drawer_alert_title), null);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }


  }
