// Stand-in for Google Mobile Ads: no ad server here, every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    /** The answer comes after a round trip, as from the ad server, so a retry on failure does not spin. */
    static void noFill(AdListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onAdFailedToLoad(3), 1000);
    }
}
