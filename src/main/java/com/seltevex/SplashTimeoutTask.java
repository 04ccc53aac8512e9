/*
 * Fires once after the splash timeout and, on the UI thread, calls SplashActivity.applyConfig
 * unless the remote-config fetch has already done so, so the splash goes on without fetched
 * values.
 */
package com.seltevex;

import app.map.model.WeatherSettings;

import com.google.ads.consent.ConsentInformation;

import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask {

	final SplashActivity activity;

	final WeatherSettings settings;

	final ConsentInformation consentInfo;

	SplashTimeoutTask(SplashActivity activity, WeatherSettings settings, ConsentInformation consentInfo) {
		this.activity = activity;
		this.settings = settings;
		this.consentInfo = consentInfo;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
			   	if(!activity.configFetched) {
			   		activity.applyConfig(settings, consentInfo);
			   	}
			}
		});
	}

}
