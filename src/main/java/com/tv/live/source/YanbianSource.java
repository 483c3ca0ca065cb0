package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

public final class YanbianSource extends StreamProvider {
    private static YanbianSource instance;

    private YanbianSource() {
    }

    public static YanbianSource getInstance() {
        if (instance == null) {
            instance = new YanbianSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        try {
            String id = LoadManager.extractId(channelId);
            String playUrl = String.format("http://live.ybtvyun.com/video/s10006-%s-sd/index.m3u8", new Object[]{LoadManager.lookupMapping(id, "yanbianws=cys#yanbian1=ybtv1#yanbian2=ybtv2")});
            return StreamResolver.buildPlayUrl(playUrl, "http://www.yb983.com/live/index.html", true);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
