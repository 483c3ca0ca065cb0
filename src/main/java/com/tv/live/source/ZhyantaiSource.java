package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

public final class ZhyantaiSource extends StreamProvider {
    private static ZhyantaiSource instance;

    private ZhyantaiSource() {
    }

    public static ZhyantaiSource getInstance() {
        if (instance == null) {
            instance = new ZhyantaiSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        String id = LoadManager.extractId(channelId);
        return StreamResolver.fetchProgramSwitchUrl("www.zhyantai.com", id, "4", "", false);
    }
}
