package com.apps.mainpage;

import android.view.View;

/**
 * Unique view ids for the tiles' fragment holders.
 */
public class IdGenerator {

	public static int next() {
		// Ids from View.generateViewId do not clash with aapt-generated resource ids.
		return View.generateViewId();
	}
}
