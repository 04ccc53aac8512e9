/*
 * Shows a satellite image tile fed by the technical maps service. onCreateView requests a JSON
 * array from technicalMapsUrl with a fixed country parameter and the device language name. For
 * each element, it loads the URL in the sattelite field into the layout's image view through
 * Picasso. When an animation reported to this listener ends, the technical map screen opens in
 * map-mode selection.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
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

import com.apps.mainpage.BaseWidgetFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class SateliteFragment extends BaseWidgetFragment  {

	private View satelliteView;
	String satelliteUrl;

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		appSettings.setUiAction(UiAction.MAP_MODE_SELECTION);
		MainActivity activity =  appSettings.getMainActivity();
		activity.openFragmentForTitle(activity.getString(R.string.drawer_technical_map_title), null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

		satelliteView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);
		// The language is the display name of the default locale, for example English for an
		// English locale.
		satelliteUrl = ((WeatherSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName())).technicalMapsUrl + "&count=Jordan&phonelang=" + Locale.getDefault().getDisplayLanguage();
		// The request uses the fragment's context, while the images themselves load through the
		// application context.
		Ion.with(getContext()).load(satelliteUrl).asJsonArray().setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(final Exception e, JsonArray result) {
				// A failed request leaves the image view as inflated, and no error is shown.
				if (e != null){
					return;
				}

				if (result != null) {
					// Every element targets the same image view, so with several entries the last
					// request made is the one that remains.
					for (int i=0; i< result.size();i++) {

						JsonObject obj = result.get(i).getAsJsonObject();
						final ImageView headerImage = (ImageView) satelliteView.findViewById(R.id.image);
						headerImage.setVisibility(View.VISIBLE);
						final String AdImageUrl = obj.get("sattelite").getAsString();
						loadSatelliteImage(headerImage, AdImageUrl, getContext());
					}
				}
			}
		});

		return satelliteView;
	}

	/**
	 * Builds a new Picasso instance per call, whose listener routes load failures to
	 * onImageLoadFailed. Null or empty URLs are skipped, leaving the view unchanged.
	 */
	private void loadSatelliteImage(ImageView imageView, String ImgUrl, Context context) {

        Picasso.Builder builder = new Picasso.Builder(MeteoMaroc.getAppContext());

        builder.listener(new Picasso.Listener() {

            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                SateliteFragment.this.onImageLoadFailed();
            }
        });

        if (ImgUrl != null && !"".equals(ImgUrl)) {
            builder.build().load(ImgUrl).into(imageView);
        }
	}


	/**
	 * Empty hook called on load failure; a subclass can override it.
	 */
	public void onImageLoadFailed() {
	}

	@Override
	public String getSubtitle() { return ""; }
}
