package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.provider.StreamProvider;

public final class YangzhouSource extends StreamProvider {
    private static YangzhouSource instance;

    private YangzhouSource() {
    }

    public static YangzhouSource getInstance() {
        if (instance == null) {
            instance = new YangzhouSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        String id = LoadManager.extractId(channelId);
        String playUrl = "yzntv://" + LoadManager.lookupMapping(id, "yangzhouxw=235#yangzhoucs=291#yangzhoush=236#yangzhoujd=290#yangzhouhj=292");
        return IqiyiProvider.getInstance().resolveUrl(playUrl);
    }
}
