// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): hands out one tracker
// per tracking id and keeps every hit sent (in HITS, and in the log) instead of reporting it.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    /** Every hit sent by any tracker, oldest first. */
    public static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static GoogleAnalytics ourInstance;
    private final Map<String, Tracker> myTrackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new GoogleAnalytics();
        }
        return ourInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = myTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            myTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    static void record(Map<String, String> hit) {
        HITS.add(hit);
        Log.i(TAG, "hit " + hit);
    }
}
