package com.tv.stream;

import android.text.TextUtils;

import com.tv.loadmanager.LoadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamResolver {
    private static final String M3U8_URL = "http[^\"'\\s<>]*?m3u8";
    private static ServerSocket relay;
    // The referer that the relay sends to each upstream host
    private static final Map<String, String> referers = new ConcurrentHashMap<>();

    private StreamResolver() {
    }

    // The first http…m3u8 URL of the live address that the station site host gives for channel id
    public static String fetchSomsUrl(String host, String id) {
        String body = LoadManager.getInstance().fetchText("http://" + host + "/soms/live/address?id=" + id);
        return LoadManager.matchGroup(body, M3U8_URL, 0);
    }

    // The same from the site's program-switch service, played through buildPlayUrl
    public static String fetchProgramSwitchUrl(String host, String id, String type, String referer, boolean proxied) {
        String body = LoadManager.getInstance().fetchContent("http://" + host + "/program_switch.php?id=" + id + "&type=" + type,
                null, null, TextUtils.isEmpty(referer) ? null : referer, 4000, "utf-8", true);
        String url = LoadManager.matchGroup(body, M3U8_URL, 0);
        return TextUtils.isEmpty(url) ? "" : buildPlayUrl(url, referer, proxied);
    }

    public static String buildPlayUrl(String url, String referer, boolean proxied) {
        return proxied ? buildProxyUrl(url, referer) : url;
    }

    // url through the local relay, which keeps the upstream path: http://127.0.0.1:port/scheme/host/path
    public static synchronized String buildProxyUrl(String url, String referer) {
        try {
            if (relay == null) {
                relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread thread = new Thread(StreamResolver::acceptRequests, "stream-relay");
                thread.setDaemon(true);
                thread.start();
            }
            if (!TextUtils.isEmpty(referer)) {
                referers.put(new URL(url).getHost(), referer);
            }
            return "http://127.0.0.1:" + relay.getLocalPort() + "/" + url.replaceFirst("://", "/");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void acceptRequests() {
        while (true) {
            try {
                Socket client = relay.accept();
                new Thread(() -> forward(client)).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Fetches the request's upstream URL with the player's headers and hands the answer back unchanged
    private static void forward(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String path = reader.readLine().split(" ")[1];
            while (!TextUtils.isEmpty(reader.readLine())) {
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(path.substring(1).replaceFirst("/", "://")).openConnection();
            for (Map.Entry<String, String> header : LoadManager.requestHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            String referer = referers.get(conn.getURL().getHost());
            if (referer != null) {
                conn.setRequestProperty("Referer", referer);
            }
            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\nContent-Type: " + conn.getContentType()
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            if (body != null) {
                body.transferTo(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
