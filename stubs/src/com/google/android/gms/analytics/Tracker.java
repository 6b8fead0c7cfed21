// Stand-in for Google Analytics' Tracker: hits go to the log only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName = "";
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * This stub only logs the hit, unlike the library, which dispatches it to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " [" + screenName + "] " + hit
                + (exceptionReporting ? "" : " (exception reporting off)"));
    }
}
