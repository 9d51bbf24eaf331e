package cz.cynobex.mobile.app.util;

import android.os.Build;

/**
 * E-ink readers' Android builds have no standard search dialog; the app asks for a pattern itself
 * there.
 */
public enum DeviceType {
    GENERIC,
    EINK_READER;

    public static DeviceType Instance() {
        final String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        return maker.equals("onyx") || maker.equals("barnesandnoble") ? EINK_READER : GENERIC;
    }

    public boolean hasStandardSearchDialog() {
        return this == GENERIC;
    }
}
