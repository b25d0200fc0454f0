// Stand-in for Google Analytics v3's Tracker: keeps fields set on it and prints each hit to System.out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        StringBuilder line = new StringBuilder("Analytics hit:");
        for (Map.Entry<String, String> e : hit.entrySet()) {
            line.append(' ').append(e.getKey()).append('=')
                    .append(String.valueOf(e.getValue()).replace('\n', ' '));
        }
        System.out.println(line);
    }
}
