package com.tv.live.source;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.provider.StreamProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SxgdSource extends StreamProvider {
    private static SxgdSource instance;

    private SxgdSource() {
    }

    public static SxgdSource getInstance() {
        if (instance == null) {
            instance = new SxgdSource();
        }
        return instance;
    }

    @Override
    public final String resolveUrl(String channelId) {
        try {
            String id = LoadManager.extractId(channelId);
            String apiChannelId = LoadManager.lookupMapping(id, "zhpd=1#lysw=2#ggpd=11");
            Map<String, String> headers = new HashMap();
            headers.put("Referer", "app.3xgd.com");
            headers.put("userid", "0");
            LoadManager manager = LoadManager.getInstance();
            String body = manager.httpGet("http://app.3xgd.com/api/tvlive.php", "sxgd", headers);
            if (!TextUtils.isEmpty(body)) {
                JSONArray jsonArray = new JSONObject(body).optJSONArray("data");
                if (jsonArray != null) {
                    int i = 0;
                    while (i < jsonArray.length()) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (apiChannelId.equals(obj.optString("channelid"))) {
                            return obj.optString("bcdz");
                        }
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
