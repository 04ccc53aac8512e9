/*
 * Builds a screen with a JavaScript-enabled web map and a banner ad. onCreateView reads the shared
 * settings from the service locator once. It uses them for the API key placed in the map address,
 * for the remote configuration that may supply the banner's ad unit, and for the flag that decides
 * whether an ad is requested or the banner is hidden.
 */
package com.seltevex;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.map.model.AppConfig;
import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.seltevex.weather.jordan.R;

public class InteractiveMapFragment extends Fragment {

	private AdView adView;
	View rootView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.interactivemap, container, false);
		// Debugging of web contents is only available from KitKat on, hence the version check.
		// It is switched on only in debuggable builds, never in a release install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((MeteoMaroc.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		WebView webView = (WebView) rootView.findViewById(R.id.mapWebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		ServiceLocator serviceLocator = ServiceLocator.instance;

		AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());

		// The key is appended directly after the base address, and the fixed query parameters
		// follow it joined with ampersands.
		String url = "https://map.weather-app.example/"
				+ extraAppSettings.getApiKey() + "&appname=WEATHER_JORDAN&country=Jordan&lang=ARABIC&ctltlg=31.18;35.71";
		webView.loadUrl(url);
		adView = new AdView(MeteoMaroc.getAppContext());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				super.onAdFailedToLoad(error);
			}
		});
		// The ad size and the ad unit below must both be set before loadAd is called further down.
		adView.setAdSize(AdSize.SMART_BANNER);

		AppConfig remoteConfig = extraAppSettings.getAppConfig();
		// The remote banner id wins only when the config exists and the id is non-null and
		// non-empty; otherwise the string resource id is used.
		if (remoteConfig!=null && remoteConfig.getRestBanner()!=null && !"".equals(remoteConfig.getRestBanner()))
		{
			adView.setAdUnitId(remoteConfig.getRestBanner());
		}
		else
		{
		adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
		}
		
		RelativeLayout adViewLayout = (RelativeLayout) rootView
				.findViewById(R.id.adviewLayout);
		// The banner is always added to the layout. When ads are disabled it is set to GONE, so it
		// takes no space and no request is made.
		adViewLayout.addView(adView);


		if (!extraAppSettings.isAdsEnabled()) {
			adView.setVisibility(View.GONE);
		} else {

			AdRequest adRequest = extraAppSettings.buildAdRequest();
			adView.loadAd(adRequest);
		}

		return rootView;
	}

}
