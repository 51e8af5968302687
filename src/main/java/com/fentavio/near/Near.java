/*
 * Application class that lazily creates one Google Analytics tracker and hands it out to the
 * screens.
 */
package com.fentavio.near;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Near extends Application {
    private Tracker mTracker;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Synchronized so that concurrent first calls cannot create two trackers; later calls return
     * the cached one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }
}
