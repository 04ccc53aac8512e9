/*
 * Shows an alert image in a home-page widget. onCreateView fetches a JSON array from the
 * alert-detail URL, with the country and the device's display language appended. For each element
 * it makes the image view visible and hands the element's "smallimage" URL to Picasso. When the
 * widget's animation ends, the UI action is set to map-mode selection and the alert screen opens
 * by its drawer title.
 */
package com.apps.mainpage.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.map.model.AppSettings;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Locale;

public class AlertImageFragment
    extends BaseWidgetFragment
  {
      /**
       * Read by the network callback after onCreateView has returned.
       */
      private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.widget_fragment_satelite, container, false);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        // The built URL is also kept in the url field. getDisplayLanguage gives a language name
        // such as "English", not a code.
        url = ((WeatherSettings) locator.getService(WeatherSettings.class.getName())).alertDetailUrl + "&count=Jordan" +
                "&phonelang=" + Locale.getDefault().getDisplayLanguage();
        Ion.with(MeteoMaroc.getAppContext()).load(url).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // On error the image view keeps the visibility set by its layout.
                if (e != null) {
                    // something went wrong
                    return;
                }
                if (result != null) {
                    // Every element loads into the same image view. Picasso replaces an earlier
                    // pending request for a target, so the last element's image is the one shown.
                    for (int i=0; i<result.size(); i++) {
                        JsonObject json = result.get(i).getAsJsonObject();

                        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        String imageUrl= json.get("smallimage").getAsString();
                        loadImage(imageView,imageUrl);
                    }
                }
            }
        });
        return rootView;
    }

      /**
       * A new Picasso instance is built on each call, with a listener that routes load failures to
       * onImageLoadFailed.
       */
      private void loadImage(final  ImageView thumbnail, String url) {
          Picasso.Builder builder = new Picasso.Builder(MeteoMaroc.getAppContext());
          builder.listener(new Picasso.Listener() {
              @Override
              public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                  AlertImageFragment.this.onImageLoadFailed();
              }
          });
          // A null or empty URL is skipped, so the view stays visible but shows no loaded image.
          if(url != null && !"".equals(url)) {
              builder.build().load(url).into(thumbnail);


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

    /**
     * The alert-detail URL last requested by onCreateView.
     */
    String url;
    public void onImageLoadFailed(){
    }

  }
