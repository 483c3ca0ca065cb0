package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

public final class TwentyOneYtvSource extends StreamProvider {
    private static TwentyOneYtvSource instance;

    private TwentyOneYtvSource() {
    }

    public static TwentyOneYtvSource getInstance() {
        if (instance == null) {
            instance = new TwentyOneYtvSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        String id = LoadManager.extractId(channelId);
        return StreamResolver.fetchProgramSwitchUrl("www.21ytv.com", id, "7", "", false);
    }
}
