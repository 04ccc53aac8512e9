/*
 * Builds the alerts screen in code as a scroll view holding a vertical list whose first child is
 * always the alert image. The stored alerts from WeatherSettings are drawn straight away. Then two
 * independent Ion requests run: a POST for the alert list, which on success is stored and redrawn
 * through showAlerts, and a GET whose first entry's "smallimage" URL Picasso loads into the image.
 * showAlerts relies on the image staying at index 0 of list.
 */
package app.map.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.weather.jordan.R;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The country's alerts screen: the alert image on top, then one panel per alert. The stored alerts
 * show at once; the server's list replaces them and is stored.
 */
public class AlertFragment extends Fragment {

    /**
     * Shared by onCreateView and showAlerts; child 0 is the image and every later child is one
     * alert panel.
     */
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        final ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        list.addView(image);

        final WeatherSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());
        if (settings.getCachedAlerts() != null) showAlerts(settings.getCachedAlerts());

        // The request body starts from the settings' header map, and the two entries below are put
        // into that same map object.
        Map<String, List<String>> body = settings.getHeaders();
        body.put("id", Arrays.asList("WEATHER_JORDAN"));
        body.put("api", Arrays.asList(WeatherSettings.countryAlertsKey));
        // The timeout is 12000 ms; the stored alerts are replaced only by a reply with no
        // exception and a non-null array.
        Ion.with(getContext()).load("POST", settings.indexUrl).setTimeout(12000).setBodyParameters(body)
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (e == null && result != null) {
                    settings.setCachedAlerts(result);
                    showAlerts(result);
                }
            }
        });

        Ion.with(getContext()).load(settings.alertDetailUrl + "&count=Jordan&phonelang=" + Locale.getDefault().getDisplayLanguage())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // Only the first element's "smallimage" is used; an empty array leaves the image
                // blank.
                if (e == null && result != null && result.size() > 0)
                    Picasso.with(image.getContext()).load(result.get(0).getAsJsonObject().get("smallimage").getAsString()).into(image);
            }
        });
        return scroll;
    }

    private void showAlerts(JsonArray alerts) {
        // Removes every panel but keeps the image at index 0. With only the image present the
        // count is 0, so nothing is removed; with the image plus 3 panels this is removeViews(1,
        // 3).
        list.removeViews(1, list.getChildCount() - 1);
        for (JsonElement element : alerts) {
            JsonObject json = element.getAsJsonObject();
            View item = LayoutInflater.from(list.getContext()).inflate(R.layout.widget_alert_fragment, list, false);
            ((TextView) item.findViewById(R.id.alertcategorytext)).setText(json.get("categorytext").getAsString());
            ((TextView) item.findViewById(R.id.alertvaliditytext)).setText(json.get("validity").getAsString());
            ((TextView) item.findViewById(R.id.alertleveltext)).setText(json.get("leveltext").getAsString());
            // The same level colour paints both the category and level areas: level 0 or below
            // gives blue, and 1, 2, or 3 and above give the three alert colours.
            int color = TextFormatter.getAlertBackground(json.get("level").getAsInt());
            item.findViewById(R.id.alertcategorylayout).setBackgroundResource(color);
            item.findViewById(R.id.alertlevellayout).setBackgroundResource(color);
            list.addView(item);
        }
    }
}
