// Stand-in for the Crashlytics crash reporting SDK (no package serves it here): remembers that it
// was started and logs that once; reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static boolean ourStarted;

    public static synchronized void start(Context context) {
        if (!ourStarted) {
            ourStarted = true;
            Log.i(TAG, "crash reporting started for " + context.getPackageName());
        }
    }

    public static synchronized boolean isStarted() {
        return ourStarted;
    }
}
