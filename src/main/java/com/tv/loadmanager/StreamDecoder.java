package com.tv.loadmanager;

public final class StreamDecoder {
    private static StreamDecoder instance;

    private StreamDecoder() {
    }

    public static StreamDecoder getInstance() {
        if (instance == null) {
            instance = new StreamDecoder();
        }
        return instance;
    }

    // The stream URL from the Wasu api's Base64 answer
    public static String decode(String text) {
        return LoadManager.decode(text);
    }
}
