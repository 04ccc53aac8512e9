package com.apps.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Keeps each decoded drawable bitmap, so it is decoded again only after it has been recycled.
 */
public class BitmapManager {
    private static final BitmapManager instance = new BitmapManager();
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static BitmapManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so one thread at a time decodes a resource and stores it.
     */
    public synchronized Bitmap getBitmap(int resId, Context context) {
        Bitmap bitmap = bitmaps.get(resId);
        // A bitmap recycled elsewhere is decoded again and replaces its entry. A null result is
        // stored too, and is retried on the next call.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }
}
