package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

public final class ThmzSource extends StreamProvider {
    private static ThmzSource instance;

    private ThmzSource() {
    }

    public static ThmzSource getInstance() {
        if (instance == null) {
            instance = new ThmzSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        String id = LoadManager.extractId(channelId);
        return StreamResolver.fetchProgramSwitchUrl("v2.thmz.com", id, "7", "http://v2.thmz.com/", false);
    }
}
