// Stand-in for the analytics SDK's Tracker, which no registry here serves: send writes each hit
// to android.util.Log instead of the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tid=" + trackingId + " cd=" + screenName + " t=" + hit.get("&t"));
    }
}
