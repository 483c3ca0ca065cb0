package com.tv.live.source;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;
import com.tv.loadmanager.StreamDecoder;
import com.tv.stream.StreamResolver;
import com.tv.stream.provider.StreamProvider;

import java.util.Map;

public final class WasuSource extends StreamProvider {
    private static WasuSource instance;

    private WasuSource() {
    }

    public static WasuSource getInstance() {
        if (instance == null) {
            instance = new WasuSource();
        }
        return instance;
    }

    private static String fetchStreamUrl(String channelId) {
        try {
            String id = LoadManager.extractId(channelId);
            String pageUrl = "https://www.wasu.cn/wap/live/show/id/" + id;
            LoadManager manager = LoadManager.getInstance();
            String pageBody = manager.httpGet(pageUrl, LoadManager.getUserAgent(5), (Map) null);
            if (!TextUtils.isEmpty(pageBody)) {
                String key = LoadManager.matchGroup(pageBody, "['\"]key['\"]\\s*:\\s*['\"](.*?)['\"]", 1);
                String url = LoadManager.matchGroup(pageBody, "['\"]url['\"]\\s*:\\s*['\"](.*?)['\"]", 1);
                String cid = LoadManager.matchGroup(pageBody, "['\"]pid['\"]\\s*:\\s*['\"](.*?)['\"]", 1);
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(url) || TextUtils.isEmpty(cid))) {
                    String apiUrl = "http://apiontime.wasu.cn/Auth/getVideoUrl?id=" + id + "&key=" + key + "&url=" + url + "=&type=jsonp";
                    manager = LoadManager.getInstance();
                    String apiBody = manager.fetchText(apiUrl);
                    if (!TextUtils.isEmpty(apiBody)) {
                        String jsonp = LoadManager.substringBetween(apiBody, "(\"", "\")");
                        if (!TextUtils.isEmpty(jsonp)) {
                            jsonp = jsonp.replace("\\", "");
                            String streamUrl = StreamDecoder.decode(jsonp);
                            if (!TextUtils.isEmpty(streamUrl)) {
                                String sign = LoadManager.sign(id + "-----w-----" + cid);
                                streamUrl = new StringBuilder(String.valueOf(streamUrl)).append("&vid=").append(id).append("&cid=").append(cid).append("&version=MIPlayer_V1.7.0&vtype=2018041800001&sign=").append(sign).toString();
                                if (LoadManager.cookies.length() > 0) {
                                    LoadManager.requestHeaders.put("Cookie", LoadManager.cookies.toString());
                                }
                                return StreamResolver.buildProxyUrl(streamUrl, "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String resolveUrl(String channelId) {
        return fetchStreamUrl(channelId);
    }
}
