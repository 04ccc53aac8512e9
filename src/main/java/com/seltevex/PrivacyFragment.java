/*
 * Shows a privacy page in a WebView, loaded over HTTP with the device's default language code
 * passed as lang.
 */
package com.seltevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.seltevex.weather.jordan.R;

import java.util.Locale;

public class PrivacyFragment extends Fragment {

	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.aboutlayout, container,
				false);
		
		WebView wv = (WebView) rootView.findViewById(R.id.webview);
		// getLanguage returns a short language code such as en, not the language's display name.
		String lang= Locale.getDefault().getLanguage();
		wv.loadUrl("http://www.weather-app.example/myprivacy.php?app=wjoar&lang="+lang);
		
		return rootView;
	}
	
}
