package com.apps.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning indicator shown over a map while it loads.
 */
public class CustomLoader extends ProgressBar {

	public CustomLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Always indeterminate: it spins without showing any amount.
		setIndeterminate(true);
	}
}
