// Plain stand-in for Google Analytics in Google Play services (Google Play services on the phone
// cannot be had here): hands out trackers that write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The tracker configuration resource is not read: the stand-in tracker only logs. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
