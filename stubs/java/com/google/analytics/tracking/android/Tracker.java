// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): a tracker keeps its
// tracking id and the fields set on it; each sent hit is those fields plus the hit's own map,
// handed to GoogleAnalytics.HITS (no network).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> myFields = new HashMap<String, String>();

    Tracker(String trackingId) {
        myFields.put(Fields.TRACKING_ID, trackingId);
    }

    public synchronized void set(String key, String value) {
        myFields.put(key, value);
    }

    public synchronized String get(String key) {
        return myFields.get(key);
    }

    public synchronized void send(Map<String, String> params) {
        final Map<String, String> hit = new HashMap<String, String>(myFields);
        hit.putAll(params);
        GoogleAnalytics.record(hit);
    }
}
