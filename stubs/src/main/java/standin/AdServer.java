/*
 * STAND-IN, not the real ad service: a small loopback HTTP server that plays the SDK's ad service
 * for the example and the tests. It answers each endpoint the SDK calls from a JSON data file
 * (stubs/data/ads.json is the shipped one) and records every request it gets, so a run can show
 * the beacons and logs that came in. Plain JDK HttpServer plus gson.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdServer {

    /** One request as it came in. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Parameters of the query string. */
        public final Map<String, String> query;
        /** Parameters of an application/x-www-form-urlencoded body, else empty. */
        public final Map<String, String> form;
        /** Content-Type, User-Agent and Range, where sent. */
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A parameter from the query string, else from the form body, else null. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        @Override
        public String toString() {
            String s = method + " " + path + (query.isEmpty() ? "" : " " + query)
                    + (!form.isEmpty() ? " " + form : body.isEmpty() ? "" : " " + body);
            return s.length() > 400 ? s.substring(0, 400) + "..." : s;
        }
    }

    private static final String[] HEADERS = {"Content-Type", "User-Agent", "Range"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final File baseDir;
    private final String baseUrl;
    private final JsonObject data;
    private final PrintStream echo;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private AdServer(HttpServer http, ExecutorService pool, File dataFile, PrintStream echo) throws IOException {
        this.http = http;
        this.pool = pool;
        this.echo = echo;
        this.baseDir = dataFile.getAbsoluteFile().getParentFile();
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text.replace("{host}", baseUrl)).getAsJsonObject();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the ads and config of dataFile. */
    public static AdServer start(int port, File dataFile) throws IOException {
        return start(port, dataFile, null);
    }

    private static AdServer start(int port, File dataFile, PrintStream echo) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in ad server");
            t.setDaemon(true);
            return t;
        });
        final AdServer server = new AdServer(http, pool, dataFile, echo);
        http.createContext("/", ex -> {
            try {
                server.handle(ex);
            } catch (RuntimeException e) {
                server.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** http://127.0.0.1:port, the host the SDK is to be given. */
    public String baseUrl() {
        return baseUrl;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    public void clearRequests() {
        requests.clear();
    }

    public void printRequests(PrintStream out) {
        for (Request r : requests) {
            out.println(r);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h : HEADERS) {
            if (ex.getRequestHeaders().containsKey(h)) {
                headers.put(h, ex.getRequestHeaders().getFirst(h));
            }
        }
        String type = headers.get("Content-Type");
        boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded");
        Request r = new Request(ex.getRequestMethod(), path, parseParams(ex.getRequestURI().getRawQuery()),
                isForm ? parseParams(body) : Collections.<String, String>emptyMap(), headers, body);
        requests.add(r);
        if (echo != null) {
            echo.println(r);
        }

        if (path.equals("/index/sdk/serving")) {
            serving(ex, r);
        } else if (path.equals("/sdk/put/queryCommonConfig")) {
            sendJson(ex, envelope("0", "success", true, data.get("config")));
        } else if (path.equals("/sdk/put/hoverUpgradeSckUrl")) {
            JsonElement floating = data.get("floating");
            sendJson(ex, floating == null ? envelope("204", "no floating entry url", false, null)
                    : envelope("0", "success", true, floating));
        } else if (path.equals("/advert/sdk/getSdkMsg")) {
            // The SDK parses this body as the app info bean itself, with no envelope.
            JsonElement app = member("packages", r.param("orderId"));
            if (app == null) {
                send(ex, 404, "application/json", new byte[0]);
            } else {
                sendJson(ex, app);
            }
        } else if (!serveFile(ex, path)) {
            // Every other path is a log or beacon endpoint: record it (above) and say success.
            sendJson(ex, envelope("0", "success", true, null));
        }
    }

    /** The ad of the requested slot, or an error reply after a bad signature or an unknown slot. */
    private void serving(HttpExchange ex, Request r) throws IOException {
        if (data.has("apps")) {
            JsonElement secret = member("apps", r.param("appKey"));
            String signed = "appSecret=" + (secret == null ? "" : secret.getAsString()) + "&md=" + r.param("md")
                    + "&nonce=" + r.param("nonce") + "&timestamp=" + r.param("timestamp");
            if (secret == null || !sha1Hex(signed).equalsIgnoreCase(String.valueOf(r.param("signature")))) {
                sendJson(ex, envelope("101", "bad appKey or signature", false, null));
                return;
            }
        }
        String slot = r.param("adslotId");
        JsonElement ad = member("slots", slot);
        if (ad == null) {
            sendJson(ex, envelope("101", "no ad for adslotId " + slot, false, null));
            return;
        }
        if (ad.isJsonObject() && data.has("defaults")) {
            JsonObject merged = data.getAsJsonObject("defaults").deepCopy();
            for (Map.Entry<String, JsonElement> e : ad.getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
            ad = merged;
        }
        sendJson(ex, envelope("0", "success", true, ad));
    }

    /** Serves the file that the data file's "files" map names for this path; false if none. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        JsonObject files = data.getAsJsonObject("files");
        if (files == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> e : files.entrySet()) {
            String key = e.getKey();
            boolean dir = key.endsWith("/");
            if (dir ? !path.startsWith(key) : !path.equals(key)) {
                continue;
            }
            File f = new File(baseDir, e.getValue().getAsString() + (dir ? path.substring(key.length()) : ""));
            if (!f.isFile()) {
                send(ex, 404, "text/plain", new byte[0]);
                return true;
            }
            String type = contentType(f.getName());
            byte[] bytes = Files.readAllBytes(f.toPath());
            if (type.startsWith("text/") || type.endsWith("json") || type.endsWith("javascript")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("{host}", baseUrl).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*") && bytes.length > 0) {
                String[] ends = range.substring(6).split("-", -1);
                int from = Math.min(Integer.parseInt(ends[0]), bytes.length - 1);
                int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
            } else {
                send(ex, 200, type, bytes);
            }
            return true;
        }
        return false;
    }

    private JsonElement member(String table, String key) {
        JsonObject t = data.getAsJsonObject(table);
        return t == null || key == null || !t.has(key) ? null : t.get(key);
    }

    private static JsonObject envelope(String code, String desc, boolean success, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.addProperty("success", success);
        if (payload != null) {
            o.add("data", payload);
        }
        return o;
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".jar")) return "application/java-archive";
        return "application/octet-stream";
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            params.put("", raw);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String sha1Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Usage: AdServer &lt;port&gt; &lt;data file&gt;. Serves until killed and prints each request. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: AdServer <port> <data file>");
            System.exit(2);
        }
        AdServer server = start(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("stand-in ad server at " + server.baseUrl());
    }
}
