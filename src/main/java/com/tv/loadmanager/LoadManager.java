package com.tv.loadmanager;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoadManager {
    private static LoadManager instance;
    private static final Random random = new Random();
    // Cookies that answers set, as "name=value; "
    public static StringBuilder cookies = new StringBuilder();
    // Headers that the player's requests must carry
    public static Map<String, String> requestHeaders = new ConcurrentHashMap<>();
    public Map<String, String> paramMap = new HashMap<>();

    private LoadManager() {
    }

    public static LoadManager getInstance() {
        if (instance == null) {
            instance = new LoadManager();
        }
        return instance;
    }

    // The id after "://" of a channel address
    public static String extractId(String channel) {
        int start = channel.indexOf("://");
        return start < 0 ? channel : channel.substring(start + 3);
    }

    // Fills paramMap from the "k=v&k=v" after "?", or else after "://"
    public void parseParams(String channel) {
        paramMap.clear();
        int start = channel.indexOf('?');
        String query = start < 0 ? extractId(channel) : channel.substring(start + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                paramMap.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    // A random int from the lower to the higher bound, given in either order
    public static int randomInt(int a, int b) {
        return Math.min(a, b) + random.nextInt(Math.abs(b - a) + 1);
    }

    // 5: a mobile browser, else a desktop browser
    public static String getUserAgent(int kind) {
        if (kind == 5) {
            return "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    }

    public String httpGet(String url, String userAgent, Map<String, String> headers) {
        return fetchContent(url, userAgent, headers, null, 4000, "utf-8", true);
    }

    public String fetchText(String url) {
        return fetchContent(url, null, null, null, 4000, "utf-8", true);
    }

    // The body of a GET, or "" on failure; referer is sent when not null
    public String fetchContent(String url, String userAgent, Map<String, String> headers, String referer, int timeoutMs, String charset, boolean followRedirects) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(followRedirects);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (referer != null) {
                conn.setRequestProperty("Referer", referer);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (InputStream in = conn.getInputStream()) {
                for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
                    if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                        cookies.append(conn.getHeaderField(i).split(";")[0]).append("; ");
                    }
                }
                return new String(in.readAllBytes(), charset);
            }
        } catch (Exception e) {
            return "";
        }
    }

    // The group of the first match of regex in text, or ""
    public static String matchGroup(String text, String regex, int group) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() && matcher.group(group) != null ? matcher.group(group) : "";
    }

    public static String substringBetween(String text, String open, String close) {
        int start = text.indexOf(open);
        int end = start < 0 ? -1 : text.indexOf(close, start + open.length());
        return end < 0 ? "" : text.substring(start + open.length(), end);
    }

    // The value mapped to id in "a=1#b=2", or id itself when unlisted
    public static String lookupMapping(String id, String mapping) {
        for (String pair : mapping.split("#")) {
            String[] entry = pair.split("=", 2);
            if (entry.length == 2 && entry[0].equals(id)) {
                return entry[1];
            }
        }
        return id;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // millis as yyyyMMddHHmmss in the zone that many hours east of UTC
    public static String formatTime(int hoursEast, long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", hoursEast)));
        return format.format(new Date(millis));
    }

    // MD5 as 32 lowercase hex digits
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The signature that the Wasu stream server checks
    public static String sign(String text) {
        return hash(text);
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // url?action=..&method=.. and each param, URL-encoded
    public static String buildRequestUrl(String url, String action, String method, Map<String, String> params) {
        StringBuilder request = new StringBuilder(url).append("?action=").append(URLEncoder.encode(action, StandardCharsets.UTF_8))
                .append("&method=").append(URLEncoder.encode(method, StandardCharsets.UTF_8));
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return request.toString();
    }
}
