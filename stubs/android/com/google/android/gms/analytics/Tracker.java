/*
 * Stand-in for Google Analytics' Tracker, an analytics service that is not rebuilt here: it logs the
 * screens and hits the app sends under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.i("Tracker", "screen: " + screenName);
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit on " + screenName + ": " + hit);
    }
}
