// Stand-in for Google Mobile Ads: an empty banner view; every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real AdView, which requests an ad, this always reports no fill after a second.
     */
    public void loadAd(AdRequest request) {
        MobileAds.noFill(listener);
    }

    public void destroy() {
    }
}
