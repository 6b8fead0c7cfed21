/*
 * Keeps one analytics tracker for the whole app and creates it on the first request.
 */
package com.syronix;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplicationClass extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";
    private Tracker mTracker;

    /**
     * This is synchronized so that two concurrent first calls cannot each build a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
