package com.seltevex;

import com.seltevex.weather.jordan.R;

/**
 * Attribute arrays read by the custom views, as R.styleable would give them: CircleMenuView's day
 * ("day1".."day7") is android:tag, DrawerIconView's tint list is app:tint.
 */
public final class Styleable {

    public static final int[] CircleMenuView = {android.R.attr.tag};

    public static final int[] DrawerIconView = {R.attr.tint};
}
