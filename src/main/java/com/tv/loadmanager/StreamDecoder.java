package com.tv.loadmanager;

public final class StreamDecoder {
    private StreamDecoder() {
    }

    // The stream URL from the Wasu api's Base64 answer
    public static String decode(String text) {
        return LoadManager.decode(text);
    }
}
