// Stand-in for the Google Analytics tracker: sends nothing; records sessions, events and page views in lists.
package com.google.android.apps.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    public final List<String> sessions = new ArrayList<>(), events = new ArrayList<>(), pageViews = new ArrayList<>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        sessions.add("start " + accountId);
    }

    public void trackEvent(String category, String action, String label, int value) {
        events.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void trackPageView(String url) {
        pageViews.add(url);
    }

    public void stopSession() {
        sessions.add("stop");
    }
}
