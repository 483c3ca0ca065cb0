package com.tv.live.source;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;
import com.tv.loadmanager.PrefsCache;
import com.tv.loadmanager.StreamCache;
import com.tv.stream.provider.StreamProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MiguSource extends StreamProvider {
    private static MiguSource instance;
    private String clientId = null;
    private String cid = null;
    private String loginTime = null;
    private String token = null;
    private String tokenC = null;
    private String tokenK = null;
    private String tokenT = null;

    private MiguSource() {
    }

    public static MiguSource getInstance() {
        if (instance == null) {
            instance = new MiguSource();
        }
        return instance;
    }

    // Picks, for each digit of text, the character of table at that index
    private static String mapDigits(String text, String table) {
        int i = 0;
        String result = "";
        try {
            while (i < text.length()) {
                result = String.valueOf(result) + table.charAt(Integer.parseInt(text.substring(i, i + 1)));
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private Map buildHeaders() {
        Map headers = new HashMap();
        headers.put("USER_IP", "192.168.1.1");
        headers.put("x-migutv-cid", this.cid);
        headers.put("x-migutv-logintime", this.loginTime);
        headers.put("x-migutv-token", this.token);
        headers.put("Referer", "https://tv.miguvideo.com/?");
        headers.put("User-Agent", LoadManager.getUserAgent(5));
        return headers;
    }

    private String loadStreamUrl(String channelId) {
        String moreStreamUrl = null;
        String userAgent = "Lavf/56.40.101";
        try {
            LoadManager.getInstance().parseParams(channelId);
            String tvid = LoadManager.getInstance().paramMap.get("tvid");
            String newsKey = "moretv_tvmigu" + tvid;
            String rurl = PrefsCache.getString(newsKey);
            long cacheTime = PrefsCache.getLong("time" + newsKey);
            if (!(TextUtils.isEmpty(rurl) || cacheTime <= 0 || cacheTime <= System.currentTimeMillis())) {
                String urlContent = LoadManager.getInstance().fetchContent(rurl, userAgent, null, null, 4000, "utf-8", false);
                if (!(TextUtils.isEmpty(urlContent) || !urlContent.startsWith("#EXTM3U"))) {
                    return rurl;
                }
            }
            if (TextUtils.isEmpty(tvid)) {
                return null;
            }
            String content = fetchProgramId(tvid);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            content = fetchPlayUrl(content);
            moreStreamUrl = content;
            if (!TextUtils.isEmpty(content)) {
                String urlContent = LoadManager.getInstance().fetchContent(content, userAgent, null, null, 4000, "utf-8", false);
                if (!TextUtils.isEmpty(urlContent)) {
                    if (urlContent.startsWith("#EXTM3U")) {
                        // Cache a working url for 20 minutes
                        StreamCache.store(newsKey, content, System.currentTimeMillis() + 1200000);
                        moreStreamUrl = content;
                        return moreStreamUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moreStreamUrl;
    }

    private void ensureToken() {
        if (TextUtils.isEmpty(this.token)) {
            try {
                this.cid = "H_" + LoadManager.randomInt(99999, 10000);
                this.loginTime = LoadManager.formatTime(8, LoadManager.currentTime());
                String url = String.format("https://tv.miguvideo.com/apph/clientLogin?cid=%s&time=%s&channelId=", new Object[]{this.cid, this.loginTime});
                LoadManager manager = LoadManager.getInstance();
                String webHtml = manager.httpGet(url, LoadManager.getUserAgent(5), (Map) null);
                if (!TextUtils.isEmpty(webHtml)) {
                    if (webHtml.contains("token")) {
                        this.token = new JSONObject(webHtml).optJSONObject("body").optString("token");
                        this.clientId = LoadManager.hash(String.valueOf(LoadManager.currentTime()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String fetchProgramId(String tvId) {
        String res = null;
        ensureToken();
        try {
            String contentUrl = String.format("https://tv.miguvideo.com/api/new-vcms/tv/getRescontentByTvId?tvId=%s&appVersion=3.4.8&mth=miguTvH5-%s&channel=", new Object[]{tvId, this.clientId});
            LoadManager manager = LoadManager.getInstance();
            Map headers = buildHeaders();
            String webHtml = manager.httpGet(contentUrl, null, headers);
            if (!TextUtils.isEmpty(webHtml)) {
                res = new JSONObject(webHtml).optJSONObject("body").optString("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void ensureKeys() {
        if (TextUtils.isEmpty(this.tokenC)) {
            ensureToken();
            int[] otk = new int[]{524832, 975920, 386494, 9643};
            this.tokenT = mapDigits("452112", this.loginTime);
            this.tokenK = mapDigits(otk[1] + "", this.token);
            this.tokenC = mapDigits(721294 + "", this.clientId);
        }
    }

    private String resolveProgramUrl(String channelId) {
        String valida_url = null;
        try {
            String programId = findCurrentProgramId(channelId);
            if (TextUtils.isEmpty(programId)) {
                return null;
            }
            valida_url = fetchPlayUrl(programId);
            if (TextUtils.isEmpty(valida_url)) {
                return valida_url;
            }
            String userAgent = "Lavf/56.40.101";
            LoadManager manager = LoadManager.getInstance();
            String urlContent = manager.fetchContent(valida_url, userAgent, null, null, 4000, "utf-8", false);
            if (!TextUtils.isEmpty(urlContent)) {
                if (urlContent.startsWith("#EXTM3U")) {
                    return valida_url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valida_url;
    }

    private String findCurrentProgramId(String channelId) {
        ensureToken();
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
            String timstr = sdfTime.format(new Date(System.currentTimeMillis()));
            String url = String.format("https://tv.miguvideo.com/apph/newrlive/rlive/getmenu?id=%s&mth=miguTvH5-%s&channel=", new Object[]{channelId + timstr + "00" + (new Random().nextInt(7) + 3), this.clientId});
            LoadManager manager = LoadManager.getInstance();
            Map headers = buildHeaders();
            String webHtml = manager.httpGet(url, null, headers);
            if (!TextUtils.isEmpty(webHtml)) {
                if (webHtml.contains("\"200\"")) {
                    JSONArray array = new JSONObject(webHtml).optJSONArray("body");
                    int i = 0;
                    while (i < array.length()) {
                        JSONObject timelbj = array.getJSONObject(i);
                        if (timstr.equals(timelbj.optString("date"))) {
                            JSONArray array2 = timelbj.optJSONArray("contentList");
                            int j = 0;
                            while (j < array2.length()) {
                                JSONObject timeljl = array2.getJSONObject(j);
                                String playbegin = timeljl.optString("playbackbegin");
                                String playend = timeljl.optString("playbackend");
                                long CurrentTime = Long.parseLong(LoadManager.formatTime(8, LoadManager.currentTime()));
                                if (CurrentTime >= Long.parseLong(playbegin) && CurrentTime < Long.parseLong(playend)) {
                                    return timeljl.getString("id");
                                }
                                j++;
                            }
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

    private String fetchPlayUrl(String programId) throws JSONException {
        int maxRate = 0;
        ensureKeys();
        Object[] args = new Object[5];
        args[0] = programId;
        args[1] = LoadManager.randomInt(999999, 100000);
        args[2] = this.clientId;
        ensureKeys();
        Map params = new HashMap();
        String userJson = "{\"clientId\":\"" + this.clientId + "\",\"timestamp\":\"" + this.loginTime + "\",\"token\":\"" + this.token + "\",\"cid\":\"" + this.cid + "\"}";
        String keyJson = "{\"otk\":[524832,975920,386494,9643],\"tc\":\"" + this.tokenC + "\",\"tk\":\"" + this.tokenK + "\",\"tt\":\"" + this.tokenT + "\"}";
        params.put("cache", LoadManager.encode(keyJson));
        params.put("cache_user", LoadManager.encode(userJson));
        params.put("idea", "5");
        String data = LoadManager.buildRequestUrl("http://m.miguvideo.com/wap/resource/migu/detail/Detail_live.jsp", "geturl", "getkey", params);
        String webHtml = LoadManager.getInstance().httpGet(data, "CloudAgent/1.0.0", (Map) null);
        String str;
        if (!TextUtils.isEmpty(webHtml)) {
            String param = new JSONObject(webHtml).optJSONObject("data").optJSONArray("param").optString(0);
            if (!TextUtils.isEmpty(param)) {
                String decoded = LoadManager.decode(param);
                if (!TextUtils.isEmpty(decoded)) {
                    str = new JSONObject(decoded).optString("key");
                } else {
                    str = "";
                }
            } else {
                str = "";
            }
        } else {
            str = "";
        }
        args[3] = LoadManager.hash(str);
        args[4] = "miguTvH5-" + this.clientId;
        String playUrlRequest = String.format("https://tv.miguvideo.com/apph/newrlive/rlive/getUrl_h?id=%s&plat=h&salt=%s&clientId=%s&appVersion=3.4.8&mgid=%s&pageType=1&mth=%s&channel=", args);
        webHtml = LoadManager.getInstance().httpGet(playUrlRequest, null, buildHeaders());
        if (!TextUtils.isEmpty(webHtml)) {
            JSONObject channelStreamJson = new JSONObject(webHtml).optJSONObject("body");
            String channelStreamUrl = channelStreamJson.optString("urlPath");
            JSONArray ratesJson = channelStreamJson.optJSONArray("rates");
            // Prefer the stream with the highest rate
            int i = 0;
            while (i < ratesJson.length()) {
                JSONObject rateJson = ratesJson.optJSONObject(i);
                int irate = rateJson.optInt("rateValue");
                String iurl = rateJson.optString("rateUrl");
                if (!(TextUtils.isEmpty(iurl) || irate <= maxRate)) {
                    maxRate = irate;
                    channelStreamUrl = iurl;
                }
                i++;
            }
            return StreamCache.fixUrl(channelStreamUrl);
        }
        return null;
    }

    @Override
    public final String resolveUrl(String channelId) {
        return loadStreamUrl(channelId);
    }

    public final String resolveChannel(String channelId) {
        return resolveProgramUrl(LoadManager.extractId(channelId));
    }
}
