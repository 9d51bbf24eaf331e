// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds the field map
// of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> myMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder()
                .put(Fields.HIT_TYPE, "event")
                .put(Fields.EVENT_CATEGORY, category)
                .put(Fields.EVENT_ACTION, action)
                .put(Fields.EVENT_LABEL, label)
                .put(Fields.EVENT_VALUE, value != null ? value.toString() : null);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put(Fields.HIT_TYPE, "appview");
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(myMap);
    }

    /** Null values are left out. */
    private MapBuilder put(String key, String value) {
        if (value != null) {
            myMap.put(key, value);
        }
        return this;
    }
}
