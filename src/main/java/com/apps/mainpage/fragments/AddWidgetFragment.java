/*
 * Shows a single add-widget tile. Tapping it starts AddWidgetActivity. When an animation reported
 * to this listener ends, the main activity opens the screen titled with the forecast map drawer
 * string, with no place attached.
 */
package com.apps.mainpage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.AddWidgetActivity;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

public class AddWidgetFragment extends BaseWidgetFragment implements View.OnClickListener {

	private View addWidgetView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		addWidgetView = inflater.inflate(R.layout.item_home_widget_add_widget, container, false);
		addWidgetView.setOnClickListener(this);
		return addWidgetView;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * No UI action is set before navigating, so openFragmentForTitle sees whatever action the
	 * settings already hold.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		MainActivity activity =  appSettings.getMainActivity();
		activity.openFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_map_title), null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Builds the intent with the application context, then launches it through the fragment's own
	 * startActivity.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(MeteoMaroc.getAppContext(), AddWidgetActivity.class);
		startActivity(intent);
	}

	@Override
	public String getSubtitle() { return ""; }
}
