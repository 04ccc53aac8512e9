// Stand-in for the Google Analytics tracker: sends and keeps nothing.
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Unlike the real tracker, which records sessions and events, this stub drops every call.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String url) {
    }

    public void stopSession() {
    }
}
