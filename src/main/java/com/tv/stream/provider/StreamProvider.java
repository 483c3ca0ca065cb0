package com.tv.stream.provider;

/** A live-TV stream source: turns a channel address into a URL that a player opens. */
public abstract class StreamProvider {
    public abstract String resolveUrl(String channelId);
}
