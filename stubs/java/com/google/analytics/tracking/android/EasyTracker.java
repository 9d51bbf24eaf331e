// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the app-wide tracker
// whose tracking id is the app's string resource ga_trackingId.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker ourInstance;

    private EasyTracker(String trackingId) {
        super(trackingId);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (ourInstance == null) {
            final int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
            ourInstance = new EasyTracker(id != 0 ? context.getString(id) : null);
        }
        return ourInstance;
    }
}
