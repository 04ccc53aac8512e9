// Stand-in for Google Mobile Ads: banner sizes (by height in dp).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /**
     * The smart banner is fixed at 50 dp here, while Google's smart banner height depends on the
     * screen (32, 50 or 90 dp).
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250), SMART_BANNER = new AdSize(50);
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
