package com.tv.loadmanager;

public final class StreamCache {
    private StreamCache() {
    }

    // Keeps url under key until expiresAt (millis), in PrefsCache
    public static void store(String key, String url, long expiresAt) {
        PrefsCache.values.put(key, url);
        PrefsCache.values.put("time" + key, expiresAt);
    }

    // A scheme-less "//host/..." gets "http:"
    public static String fixUrl(String url) {
        return url.startsWith("//") ? "http:" + url : url;
    }
}
