package com.tv.live.source;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.provider.StreamProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CztvSource extends StreamProvider {
    private static CztvSource instance;

    private CztvSource() {
    }

    public static CztvSource getInstance() {
        if (instance == null) {
            instance = new CztvSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        try {
            String id = LoadManager.extractId(channelId);
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String cookie = "br-resp-key=\"g:" + simpleDateFormat.format(new Date(currentTimeMillis)) + "_0a93218e-4df1-4a34-4d3f-681943d44c45";
            int firstRandom = LoadManager.randomInt(1000000, 9999999);
            String url = String.format("http://d.cztvcloud.com/config/live/28101.json?x28101.json?rand=0.%s", new Object[]{firstRandom + LoadManager.randomInt(1000000, 9999999)});
            Map<String, String> headers = new HashMap();
            headers.put("X-Requested-With", "ShockwaveFlash/30.0.0.134");
            headers.put("Cookie", cookie);
            LoadManager manager = LoadManager.getInstance();
            String webHtml = manager.httpGet(url, LoadManager.getUserAgent(8), headers);
            if (!TextUtils.isEmpty(webHtml)) {
                if (webHtml.contains("http") && webHtml.contains("m3u8")) {
                    JSONObject playUrls = new JSONObject(webHtml).getJSONObject("playurl");
                    String playUrl = LoadManager.matchGroup(playUrls.toString(), "\"(http[^ }{\"]*m3u8)\"", 1);
                    if (!TextUtils.isEmpty(playUrl)) {
                        playUrl = playUrl.replace("\\", "");
                        // The channel id is inserted between the two halves of the template url
                        String[] halves = playUrl.split("1/");
                        return halves[0] + id + "/" + halves[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
