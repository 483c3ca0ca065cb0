package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

public final class LiaozhaiSource extends StreamProvider {
    private static LiaozhaiSource instance;

    private LiaozhaiSource() {
    }

    public static LiaozhaiSource getInstance() {
        if (instance == null) {
            instance = new LiaozhaiSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        return StreamResolver.fetchSomsUrl("www.liaozhai.tv", LoadManager.extractId(channelId));
    }
}
