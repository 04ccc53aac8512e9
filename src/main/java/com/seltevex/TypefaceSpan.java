/*
 * Measures and draws text with a typeface loaded from the app's assets. Loaded typefaces stay in a
 * static cache of up to 12 entries keyed by asset name, so spans for the same name share one
 * Typeface. Both measuring and drawing apply that typeface and turn on subpixel text.
 */
package com.seltevex;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {
	/** An <code>LruCache</code> for previously loaded typefaces. */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(
			12);

	private Typeface mTypeface;

	/**
	 * Load the {@link Typeface} and apply to a {@link android.text.Spannable}.
	 */
	public TypefaceSpan(Context context, String typefaceName) {
		mTypeface = sTypefaceCache.get(typefaceName);

		if (mTypeface == null) {
			// Loading goes through the application context's assets, so the cached Typeface does
			// not depend on the caller's context.
			mTypeface = Typeface.createFromAsset(context.getApplicationContext()
					.getAssets(), typefaceName);

			// Cache the loaded Typeface
			sTypefaceCache.put(typefaceName, mTypeface);
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);

		// OR-ing keeps the paint's existing flags and only adds subpixel positioning.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);

		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
