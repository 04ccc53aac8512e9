package com.apps.views;

import android.graphics.Bitmap;

import com.apps.managers.BitmapManager;
import com.seltevex.MeteoMaroc;

/**
 * Drawable resources as bitmaps, decoded once and shared.
 */
public class ImageLoader {

    /**
     * Needs the application created first: before that the context passed is null.
     */
    public static Bitmap load(int drawableRes) {
        return BitmapManager.getInstance().getBitmap(drawableRes, MeteoMaroc.getAppContext());
    }
}
