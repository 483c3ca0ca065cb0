// A stand-in for the stations' servers, for runs and tests here: not the stations' own services.
// One HTTP proxy plays them all (point http.proxyHost/Port and https.proxyHost/Port at it); for the https
// hosts it answers CONNECT and speaks TLS with stubs/stations.p12 (also the clients' trust store).
// Each answer is computed from the request, with the checks the stations make.
// Run alone from the project's root: java stubs/Stations.java [port]   (prints the port it listens on)
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Stations {
    static final String SECRET = Long.toHexString(new SecureRandom().nextLong());
    // The channels each station knows
    static final Map<String, String> CHANNELS = Map.of("live.cztvcloud.com", "channel01,channel02",
            "www.liaozhai.tv", "1,2", "v2.thmz.com", "7,8", "www.21ytv.com", "1,3", "www.zhyantai.com", "4,5",
            "app.3xgd.com", "1,2,11", "live.iqiyi.com", "235,236,290,291,292", "www.wasu.cn", "101,102",
            "tv.miguvideo.com", "1,2,3", "live.ybtvyun.com", "s10006-cys-sd,s10006-ybtv1-sd,s10006-ybtv2-sd");
    static final Set<String> tokens = ConcurrentHashMap.newKeySet(), sessions = ConcurrentHashMap.newKeySet();
    static final Map<String, String> keys = new ConcurrentHashMap<>(); // Migu token -> the key given for it
    static final AtomicInteger issued = new AtomicInteger(); // Migu play URLs handed out
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        char[] password = "stations".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream("stubs/stations.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50, InetAddress.getLoopbackAddress());
        System.out.println(server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = headers(in);
            String url = request[1];
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                Socket secure = tls.createSocket(s, null, true);
                in = secure.getInputStream();
                out = secure.getOutputStream();
                request = line(in).split(" ");
                headers = headers(in);
                url = "https://" + headers.get("host") + request[1];
            }
            answer(URI.create(url), headers, out);
        } catch (Exception e) {
            System.err.println("stations: " + e);
        }
    }

    static void answer(URI uri, Map<String, String> h, OutputStream out) throws Exception {
        String host = uri.getHost(), path = uri.getPath();
        Map<String, String> q = new HashMap<>();
        for (String pair : (uri.getQuery() == null ? "" : uri.getQuery()).split("&")) {
            String[] entry = pair.split("=", 2);
            q.put(entry[0], entry.length > 1 ? entry[1] : "");
        }
        String id = q.get("id"), token = h.get("x-migutv-token");
        boolean signedIn = token != null && tokens.contains(token);
        switch (host + path) {
            case "d.cztvcloud.com/config/live/28101.json":
                json(out, 200, "{\"time\":" + System.currentTimeMillis() + ",\"playurl\":{\"hd\":\"http://live.cztvcloud.com/1/playlist.m3u8\"}}");
                return;
            case "app.3xgd.com/api/tvlive.php":
                StringBuilder list = new StringBuilder();
                for (String channel : CHANNELS.get("app.3xgd.com").split(",")) {
                    list.append(list.length() > 0 ? "," : "").append("{\"channelid\":\"").append(channel)
                            .append("\",\"bcdz\":\"http://stream.3xgd.com/live/").append(channel).append("/index.m3u8\"}");
                }
                json(out, 200, "{\"data\":[" + list + "]}");
                return;
            case "live.iqiyi.com/api/live/stream":
                json(out, 200, known(host, id) ? "{\"url\":\"http://stream.iqiyi.com/live/" + id + "/index.m3u8\"}" : "{\"error\":\"no such channel\"}");
                return;
            case "apiontime.wasu.cn/Auth/getVideoUrl":
                String address = wasuKey(id).equals(q.get("key")) ? "http://wslive.wasu.cn/live/" + id + "/index.m3u8?k=" + q.get("key") : "";
                reply(out, 200, "text/javascript", "callback(\"" + encode(address).replace("/", "\\/") + "\")", "");
                return;
            case "tv.miguvideo.com/apph/clientLogin":
                String issuedToken = md5(SECRET + q.get("cid") + q.get("time"));
                tokens.add(issuedToken);
                json(out, 200, "{\"code\":\"200\",\"body\":{\"token\":\"" + issuedToken + "\"}}");
                return;
            case "tv.miguvideo.com/api/new-vcms/tv/getRescontentByTvId":
                json(out, signedIn ? 200 : 401, known(host, q.get("tvId"))
                        ? "{\"code\":\"200\",\"body\":{\"id\":\"6100" + q.get("tvId") + "\"}}" : "{\"code\":\"404\",\"body\":{}}");
                return;
            case "tv.miguvideo.com/apph/newrlive/rlive/getmenu":
                Matcher menu = Pattern.compile("(\\d+)(\\d{8})00\\d").matcher(id == null ? "" : id);
                if (!signedIn || !menu.matches() || !miguProgram(menu.group(1))) {
                    json(out, signedIn ? 200 : 401, "{\"code\":\"404\",\"body\":[]}");
                    return;
                }
                StringBuilder programs = new StringBuilder();
                for (int hour = 0; hour < 24; hour++) {
                    programs.append(hour > 0 ? "," : "").append(String.format("{\"id\":\"%1$sp%2$s%3$02d\",\"playbackbegin\":\"%2$s%3$02d0000\",\"playbackend\":\"%2$s%4$02d0000\"}",
                            menu.group(1), menu.group(2), hour, hour + 1));
                }
                json(out, 200, "{\"code\":\"200\",\"body\":[{\"date\":\"" + menu.group(2) + "\",\"contentList\":[" + programs + "]}]}");
                return;
            case "tv.miguvideo.com/apph/newrlive/rlive/getUrl_h":
                if (!signedIn || !keys.containsKey(token) || !md5(keys.get(token)).equals(q.get("mgid")) || !miguProgram(id)) {
                    json(out, 403, "{\"code\":\"403\"}");
                    return;
                }
                int serial = issued.incrementAndGet();
                StringBuilder rates = new StringBuilder();
                for (int rate : new int[]{1200, 2500, 800}) {
                    String stream = "/migu/" + id + "/" + rate + "/index.m3u8";
                    rates.append(rates.length() > 0 ? "," : "").append("{\"rateValue\":").append(rate).append(",\"rateUrl\":\"//hlsmg.miguvideo.com")
                            .append(stream).append("?sn=").append(serial).append("&sig=").append(md5(SECRET + stream + serial)).append("\"}");
                }
                json(out, 200, "{\"code\":\"200\",\"body\":{\"urlPath\":\"\",\"rates\":[" + rates + "]}}");
                return;
            case "m.miguvideo.com/wap/resource/migu/detail/Detail_live.jsp":
                String user = decode(q.get("cache_user")), cache = decode(q.get("cache")), userToken = field(user, "token");
                boolean valid = "geturl".equals(q.get("action")) && "getkey".equals(q.get("method")) && tokens.contains(userToken)
                        && pick("975920", userToken).equals(field(cache, "tk")) && pick("452112", field(user, "timestamp")).equals(field(cache, "tt"))
                        && pick("721294", field(user, "clientId")).equals(field(cache, "tc"));
                String param = "";
                if (valid) {
                    keys.put(userToken, md5(SECRET + "key" + userToken));
                    param = "\"" + encode("{\"key\":\"" + keys.get(userToken) + "\"}") + "\"";
                }
                json(out, 200, "{\"data\":{\"param\":[" + param + "]}}");
                return;
            default:
        }
        if (host.equals("www.wasu.cn") && path.startsWith("/wap/live/show/id/")) {
            String channel = path.substring(path.lastIndexOf('/') + 1);
            if (!known(host, channel)) {
                reply(out, 404, "text/html", "<html>no such channel</html>", "");
                return;
            }
            String session = "wasu_sid=" + md5(SECRET + channel + System.nanoTime());
            sessions.add(session);
            reply(out, 200, "text/html", "<html><script>var live = {'key':'" + wasuKey(channel) + "','url':'wasu" + channel
                    + "','pid':'9" + channel + "'};</script></html>", "Set-Cookie: " + session + "; Path=/\r\n");
        } else if (path.equals("/soms/live/address") || path.equals("/program_switch.php")) {
            String type = q.containsKey("type") ? q.get("type") + "/" : "";
            json(out, 200, known(host, id) ? "{\"code\":0,\"url\":\"http://stream." + host.replaceFirst("^www\\.", "") + "/live/" + id + "/" + type + "index.m3u8\"}"
                    : "{\"code\":404,\"msg\":\"no such channel\"}");
        } else if (path.endsWith(".m3u8") || path.endsWith(".ts")) {
            stream(out, host, path, h, q);
        } else {
            reply(out, 404, "text/plain", "not found", "");
        }
    }

    // The stream hosts: a live playlist named from the path and the clock, and its segments
    static void stream(OutputStream out, String host, String path, Map<String, String> h, Map<String, String> q) throws Exception {
        String dir = path.substring(0, path.lastIndexOf('/'));
        boolean playlist = path.endsWith(".m3u8");
        boolean allowed = switch (host) {
            case "wslive.wasu.cn" -> Arrays.stream(h.getOrDefault("cookie", "").split(";\\s*")).anyMatch(sessions::contains)
                    && (!playlist || md5(q.get("vid") + "-----w-----9" + q.get("vid")).equals(q.get("sign")));
            case "hlsmg.miguvideo.com" -> !playlist || md5(SECRET + path + q.get("sn")).equals(q.get("sig"));
            case "live.ybtvyun.com" -> "http://www.yb983.com/live/index.html".equals(h.get("referer")) && known(host, dir.substring(dir.lastIndexOf('/') + 1));
            case "live.cztvcloud.com" -> known(host, dir.substring(dir.lastIndexOf('/') + 1));
            default -> true;
        };
        if (!allowed) {
            reply(out, 403, "text/plain", "forbidden", "");
        } else if (playlist) {
            long sequence = System.currentTimeMillis() / 10000;
            String name = path.substring(1, path.lastIndexOf('.')).replace('/', '_');
            StringBuilder body = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
            for (long i = sequence; i < sequence + 3; i++) {
                body.append("#EXTINF:10.0,\n").append(name).append('_').append(i).append(".ts\n");
            }
            reply(out, 200, "application/vnd.apple.mpegurl", body.toString(), "");
        } else {
            byte[] packet = new byte[188]; // one MPEG-TS null packet
            packet[0] = 0x47;
            packet[1] = 0x1f;
            packet[2] = (byte) 0xff;
            packet[3] = 0x10;
            reply(out, 200, "video/mp2t", packet, "");
        }
    }

    static boolean known(String host, String channel) {
        return ("," + CHANNELS.getOrDefault(host, "") + ",").contains("," + channel + ",");
    }

    // A Migu live channel "6100<tvId>" or one of its programs "6100<tvId>p<yyyyMMddHH>"
    static boolean miguProgram(String id) {
        return id != null && id.matches("6100\\d+(p\\d{10})?") && known("tv.miguvideo.com", id.replaceAll("^6100|p\\d+$", ""));
    }

    static String wasuKey(String channel) throws Exception {
        return md5(SECRET + "wasu" + channel);
    }

    // For each digit, the character of table at that index
    static String pick(String digits, String table) {
        StringBuilder result = new StringBuilder();
        for (char digit : digits.toCharArray()) {
            result.append(table.charAt(digit - '0'));
        }
        return result.toString();
    }

    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) > 0 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line; !(line = line(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    static void json(OutputStream out, int code, String body) throws IOException {
        reply(out, code, "application/json", body, "");
    }

    static void reply(OutputStream out, int code, String type, String body, String extra) throws IOException {
        reply(out, code, type, body.getBytes(StandardCharsets.UTF_8), extra);
    }

    static void reply(OutputStream out, int code, String type, byte[] body, String extra) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Refused") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n" + extra + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
