package cz.cynobex.mobile.app.core;

import android.app.Activity;
import android.content.Intent;

public abstract class OrientationUtil {
    private static final String KEY = "fbreader.orientation";

    /**
     * Applies the orientation that the starter put into the intent, if any.
     */
    public static void setOrientation(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra(KEY)) {
            activity.setRequestedOrientation(intent.getIntExtra(KEY, 0));
        }
    }
}
