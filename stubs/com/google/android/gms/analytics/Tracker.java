// Plain stand-in for Google Analytics' Tracker (Google Play services on the phone cannot be had
// here): hits are written to the log together with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private String screenName;

    Tracker() {
    }

    /** Kept and attached to every later hit sent through this tracker. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "screen=" + screenName + " " + params);
    }
}
