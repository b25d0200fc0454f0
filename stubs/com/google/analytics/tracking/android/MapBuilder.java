// Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.map.put(Fields.HIT_TYPE, "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }
}
