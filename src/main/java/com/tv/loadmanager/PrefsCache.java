package com.tv.loadmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// A process-wide store of cached values
public final class PrefsCache {
    static final Map<String, Object> values = new ConcurrentHashMap<>();

    private PrefsCache() {
    }

    public static String getString(String key) {
        return (String) values.get(key);
    }

    public static long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0 : (Long) value;
    }
}
