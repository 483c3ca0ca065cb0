package com.tv.live.source;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.provider.StreamProvider;

import org.json.JSONObject;

public final class IqiyiProvider extends StreamProvider {
    private static IqiyiProvider instance;

    private IqiyiProvider() {
    }

    public static IqiyiProvider getInstance() {
        if (instance == null) {
            instance = new IqiyiProvider();
        }
        return instance;
    }

    // Asks iQIYI's live service for the stream of the id in the address
    @Override
    public final String resolveUrl(String channelId) {
        try {
            String body = LoadManager.getInstance().fetchText("http://live.iqiyi.com/api/live/stream?id=" + LoadManager.extractId(channelId));
            if (!TextUtils.isEmpty(body)) {
                return new JSONObject(body).optString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
