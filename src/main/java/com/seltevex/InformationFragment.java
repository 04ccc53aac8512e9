/*
 * Shows a message panel with a title and a description, tinted orange when the message type is
 * ERROR. The three-argument constructor stores the texts and type, and onCreateView later writes
 * them into the inflated views. The fragment listens to its own animations. When the slide-in
 * ends, the panel is kept visible. When the slide-out ends, it asks the main activity, reached
 * through the shared settings in the service locator, to hide the information.
 */
package com.seltevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.map.model.AppSettings;
import app.map.model.MessageType;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.seltevex.weather.jordan.R;

/**
 * Information fragment extends Fragment
 * 
 */

public class InformationFragment extends Fragment implements
		Animation.AnimationListener {

	/**
	 * Defaults apply when the no-argument constructor is used: empty texts and INFORMATION type,
	 * so no orange tint.
	 */
	private String description = "";
	private String title = "";
	private MessageType messageType = MessageType.INFORMATION;

	// The framework recreates a restored fragment through this constructor; the main screen then
	// replaces it.
	public InformationFragment() {
		super();
	}

	public InformationFragment(String title, String description, MessageType type) {
		super();
		this.title = title;
		this.description = description;
		messageType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.informationmessagelayout,
				container, false);
		TextView st = (TextView) rootView
				.findViewById(R.id.informationDescriptionTextView);
		st.setText(description);
		TextView title1 = (TextView) rootView
				.findViewById(R.id.informationTitleTextView);
		title1.setText(title);

		// Only ERROR changes the background; every other type keeps the colour the layout
		// declares.
		if (messageType.equals(MessageType.ERROR)) {
			LinearLayout l = (LinearLayout) rootView
					.findViewById(R.id.informationlayout);
			l.setBackgroundColor(l.getResources().getColor(R.color.orange_color));
		}
		// Kept in a field so onAnimationEnd can change the same panel's visibility after
		// inflation.
		informationLayout = (LinearLayout) rootView
				.findViewById(R.id.informationlayout);
		informationLayout.setVisibility(View.VISIBLE);
		// The resource's duration is overridden to 500 ms, and this fragment is the listener, so
		// onAnimationEnd receives this exact object.
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.abc_slide_in_top);
		slideInAnimation.setDuration(500);
		slideInAnimation.setAnimationListener(this);
		return rootView;

	}

	LinearLayout informationLayout;
	Animation slideInAnimation;
	Animation slideOutAnimation;

	@Override
	public void onAnimationEnd(Animation animation) {
		// Compared by reference, so only the animation objects held in these fields trigger either
		// branch.
		if (animation == slideInAnimation) {
			informationLayout.setVisibility(View.VISIBLE);
		} 
		else if (animation == slideOutAnimation) {
			// Get the service locator
			ServiceLocator serviceLocator = ServiceLocator.instance;
			
			// The settings object is registered under the WeatherSettings class name but used
			// through AppSettings.
			AppSettings extraAppSettings = (AppSettings) serviceLocator.get(WeatherSettings.class.getName());
			extraAppSettings.getMainActivity().hideInformation();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
