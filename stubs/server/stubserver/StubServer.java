// Stand-in for the app's servers (app config, ads check, DPY and BluPlay APIs, public IP, update
// file), which cannot be had here. It serves the JSON files of stubs/data over HTTP on port 8765
// and, for the DPY API, over TLS on port 443 with the stand-in certificate of stubs/data/server.jks.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All state is static: start() binds both servers once, every request passes through handle to
 * route, and tests steer the answers through the public log, files, down and held collections,
 * which route reads again on each request.
 */
public final class StubServer {

    public static final int PORT = 8765;
    /**
     * A BindException on this port or on PORT makes start() fail with an IllegalStateException.
     */
    public static final int TLS_PORT = 443;
    /**
     * The stubs.data system property can move the data folder; a relative path resolves against
     * the working directory when the files are read.
     */
    public static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));

    /** Each request as "METHOD path?query User-Agent", in the order they came. */
    public static final List<String> log = new ArrayList<>();
    /** Data files that a test or the start replaced, by name; the rest are read from DATA. */
    public static final Map<String, String> files = new HashMap<>();
    /** Paths that a test took down: they answer 503. */
    public static final Set<String> down = new HashSet<>();
    /** Paths that a test holds: they answer once the test lets them go. */
    public static final Set<String> held = ConcurrentHashMap.newKeySet();

    /**
     * These stay null until start() binds them, and a non-null http is what makes a later start()
     * return at once.
     */
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            https = HttpsServer.create(new InetSocketAddress("localhost", TLS_PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("The stand-in server's ports are taken: is another one running?", e);
        }
        // TLS is configured before start(), so the first connection on TLS_PORT is already served
        // with the key store's certificate.
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        // One handler serves both ports, so every path answers the same over HTTP and over TLS.
        HttpHandler handler = StubServer::handle;
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
    }

    /**
     * The same password opens the store and its key; only key managers are given, and the null
     * trust managers and random source mean the platform defaults.
     */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(DATA.resolve("server.jks").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /**
     * A replacement in files wins over the file on disk; a name with neither throws an
     * IOException, which handle turns into a 500.
     */
    public static String read(String name) throws IOException {
        String replaced = files.get(name);
        return replaced != null ? replaced : new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Any exception from route, whether a missing file, bad JSON or a bad number, is answered as
     * 500 with the exception's text quoted as a JSON string.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    /**
     * The query is parsed before the request is logged, so a malformed percent escape throws here
     * and the request gets a 500 without a log entry.
     */
    private static void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // The two servers run their handlers on their own threads, so additions to the shared list
        // are synchronized; the entry keeps the raw query and ends in "null" when no User-Agent
        // was sent.
        synchronized (log) {
            String raw = exchange.getRequestURI().getRawQuery();
            log.add(exchange.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw) + " "
                    + exchange.getRequestHeaders().getFirst("User-Agent"));
        }
        while (held.contains(path)) Thread.sleep(10);
        // The hold is waited out before the down check, and down comes before every route, so a
        // taken-down path answers 503 even if it would otherwise be 404; the .m3u8 check comes
        // before the .ts one for the same prefixes.
        if (down.contains(path)) send(exchange, 503, "{\"error\":\"down\"}");
        else if (path.equals("/config")) send(exchange, 200, read("config.json"));
        else if (path.equals("/ads")) send(exchange, 200, "ok");
        else if (path.equals("/ip")) send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress() + "\n");
        else if (path.equals("/update/app.apk")) send(exchange, 200, Files.readAllBytes(DATA.resolve("app.apk")), "application/vnd.android.package-archive");
        else if (path.equals("/dpy/config")) send(exchange, 200, read("dpy-config.json"));
        else if (path.equals("/dpy/channels")) dpyChannels(exchange);
        else if (path.equals("/dpy/link")) dpyLink(exchange, query.get("id"));
        else if ((path.startsWith("/hls/") || path.startsWith("/bluplay/stream/")) && path.endsWith(".m3u8")) hls(exchange, path);
        // the stand-in has no media: a playlist's segments are served empty
        else if ((path.startsWith("/hls/") || path.startsWith("/bluplay/stream/")) && path.endsWith(".ts")) send(exchange, 200, new byte[0], "video/mp2t");
        else if (path.equals("/bluplay/config")) send(exchange, 200, read("bluplay-config.json"));
        else if (path.equals("/bluplay/contents")) contentPage(exchange, query);
        else if (path.equals("/bluplay/search")) search(exchange, query.get("q"));
        else if (path.startsWith("/bluplay/content/")) content(exchange, path.substring("/bluplay/content/".length()));
        else send(exchange, 404, "{\"error\":\"not found\"}");
    }

    /** The channel list answers only a client with the DPY config's auth headers and User-Agent. */
    private static void dpyChannels(HttpExchange exchange) throws Exception {
        // The config is read again on each call, so a test that replaces dpy-config.json changes
        // the rule at once; a missing header gives null, which equals no value, and an auth object
        // with no keys leaves only the User-Agent check.
        JSONObject config = new JSONObject(read("dpy-config.json"));
        JSONObject auth = config.getJSONObject("auth");
        boolean allowed = config.getString("user_agent").equals(exchange.getRequestHeaders().getFirst("User-Agent"));
        for (Iterator<String> names = auth.keys(); names.hasNext(); ) {
            String name = names.next();
            allowed &= auth.getString(name).equals(exchange.getRequestHeaders().getFirst(name));
        }
        if (allowed) send(exchange, 200, read("channels.json"));
        else send(exchange, 401, "{\"error\":\"unauthorized\"}");
    }

    private static void dpyLink(HttpExchange exchange, String id) throws Exception {
        JSONArray channels = new JSONObject(read("channels.json")).getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(id)) {
                send(exchange, 200, new JSONObject().put("url", "http://localhost:" + PORT + "/hls/" + id + ".m3u8").toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"unknown channel\"}");
    }

    /** A stream's playlist (/hls/id.m3u8) names a 360p and a 720p variant (/hls/id/720.m3u8) of three segments. */
    private static void hls(HttpExchange exchange, String path) throws IOException {
        // The name is the part between the last slash and the extension: /hls/news.m3u8 gives
        // news, and /hls/news/720.m3u8 gives 720.
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        StringBuilder list = new StringBuilder("#EXTM3U\n");
        // Only a path with one segment after the prefix is a top-level playlist; its variant lines
        // are relative, so news/720.m3u8 resolves to /hls/news/720.m3u8, which takes the other
        // branch.
        if (path.matches("/(hls|bluplay/stream)/[^/]+\\.m3u8")) {
            for (String height : new String[]{"360", "720"}) {
                // The bandwidth is the height with four zeros appended and the width is
                // height*16/9 in integers: 360 gives 3600000 and 640x360, 720 gives 7200000 and
                // 1280x720.
                list.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(height).append("0000,RESOLUTION=")
                        .append(Integer.parseInt(height) * 16 / 9).append('x').append(height)
                        .append(",CODECS=\"avc1.4d401f,mp4a.40.2\"\n").append(name).append('/').append(height).append(".m3u8\n");
            }
        } else {
            list.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) list.append("#EXTINF:6.0,\n").append(name).append('-').append(i).append(".ts\n");
            list.append("#EXT-X-ENDLIST\n");
        }
        send(exchange, 200, list.toString(), "application/vnd.apple.mpegurl");
    }

    /**
     * Read on each call, so a replaced contents.json is seen at once.
     */
    private static JSONArray contents() throws Exception {
        return new JSONObject(read("contents.json")).getJSONArray("contents");
    }

    /**
     * Offset defaults to 0 and limit to 20, and a non-number throws, giving 500; with 45 items,
     * offset 40 and limit 20 return items 40 to 44, a negative offset still ends at offset+limit
     * (offset -5, limit 20 returns 0 to 14), and an offset near the int maximum overflows the end
     * and returns an empty page.
     */
    private static void contentPage(HttpExchange exchange, Map<String, String> query) throws Exception {
        JSONArray all = contents();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < Math.min(all.length(), offset + limit); i++) page.put(all.get(i));
        send(exchange, 200, new JSONObject().put("contents", page).put("total", all.length()).toString());
    }

    /**
     * The match is a case-insensitive substring of Title, lowercased in the root locale so the
     * device locale does not change it; without q the needle is empty and every item matches, and
     * an item without a Title throws, giving 500.
     */
    private static void search(HttpExchange exchange, String q) throws Exception {
        JSONArray all = contents();
        JSONArray found = new JSONArray();
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Title").toLowerCase(Locale.ROOT).contains(needle)) found.put(all.get(i));
        }
        send(exchange, 200, new JSONObject().put("contents", found).toString());
    }

    /**
     * The id is taken from the decoded path and compared exactly with each item's Id.
     */
    private static void content(HttpExchange exchange, String id) throws Exception {
        JSONArray all = contents();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Id").equals(id)) {
                send(exchange, 200, all.getJSONObject(i).toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"unknown content\"}");
    }

    /**
     * Pairs without an equals sign or with an empty name are dropped, names stay raw while values
     * are URL-decoded with plus as space, and a repeated name keeps its last value:
     * "q=a+b&q=c&flag" gives only q=c.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /**
     * For HEAD the length -1 tells HttpExchange there is no body, while the content type is still
     * sent; a length of 0, as for the empty segments, makes it use chunked encoding; closing the
     * stream ends the exchange.
     */
    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    /**
     * Same as the JSON overload except that the caller chooses the content type.
     */
    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), type);
    }
}
