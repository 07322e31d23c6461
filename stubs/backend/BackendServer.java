// Stands in for the app's backend: an in-memory HTTP server answering the paths of retrofit/API.java.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final String PREFIX = "/api/1.0/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final byte[] PLACEHOLDER = placeholder();

    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> body;
        public final Map<String, String> headers;

        Recorded(String method, String path, Map<String, String> query, Map<String, String> body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    static final class Req {
        final Recorded rec;
        final Map<String, String> vars;

        Req(Recorded rec, Map<String, String> vars) {
            this.rec = rec;
            this.vars = vars;
        }

        String q(String name) {
            String v = rec.query.get(name);
            return v == null ? "" : v.trim();
        }

        String f(String name) {
            String v = rec.body.get(name);
            return v == null ? "" : v.trim();
        }

        String auth() {
            String v = rec.headers.get("Authorization");
            return v == null ? "" : v.trim();
        }
    }

    static final class Reply {
        final int http;
        final JsonElement body;

        Reply(int http, JsonElement body) {
            this.http = http;
            this.body = body;
        }
    }

    static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    interface Handler {
        Reply handle(Req req);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String[] segs) {
            if (segs.length != parts.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    if (segs[i].isEmpty()) return null;
                    vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private HttpServer server;

    public BackendServer() {
        this("stubs/backend/seed.json");
    }

    public BackendServer(String seedPath) {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
            // Each area's sample content sits beside it in a seed-<area>.json; their top-level keys join the seed.
            try (java.nio.file.DirectoryStream<java.nio.file.Path> parts =
                         Files.newDirectoryStream(Paths.get(seedPath).toAbsolutePath().getParent(), "seed-*.json")) {
                for (java.nio.file.Path part : parts) {
                    try (Reader partIn = Files.newBufferedReader(part, StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(partIn).getAsJsonObject().entrySet()) {
                            seed.add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
        store = new Store(seed);
        CustomerRoutes.register(this);
        GreetingsRoutes.register(this);
        CommentsRoutes.register(this);
        CoinsRoutes.register(this);
        ProfileRoutes.register(this);
        FeedsRoutes.register(this);
        DirectLineRoutes.register(this);
        WardrobeRoutes.register(this);
        LiveRoutes.register(this);
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Recorded lastRequest(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) return requests.get(i);
            }
        }
        return null;
    }

    public String otpFor(String emailOrMobile) {
        synchronized (store) {
            return store.otpFor(emailOrMobile);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String full = ex.getRequestURI().getPath();
            String path = full.startsWith(PREFIX) ? full.substring(PREFIX.length()) : full.replaceFirst("^/+", "");
            if (path.startsWith("media/") || path.startsWith("vi/")) {
                // Media and YouTube thumbnails: a plain placeholder picture.
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, PLACEHOLDER.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(PLACEHOLDER);
                }
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
            }
            byte[] raw = readAll(ex.getRequestBody());
            Recorded rec = new Recorded(ex.getRequestMethod(), path, parseForm(ex.getRequestURI().getRawQuery()),
                    parseBody(headers.get("Content-Type"), raw), headers);
            requests.add(rec);
            reply = dispatch(rec);
        } catch (Fail f) {
            reply = f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, errorBody(500, "Server error: " + e));
        }
        // The seed and the routes write this machine's addresses without a port; they name the stand-in itself.
        byte[] out = GSON.toJson(reply.body).replace("http://127.0.0.1/", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(Recorded rec) {
        String[] segs = rec.path.split("/", -1);
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> vars = r.match(segs);
            if (vars == null) continue;
            pathKnown = true;
            if (!r.method.equals(rec.method)) continue;
            synchronized (store) {
                try {
                    return r.handler.handle(new Req(rec, vars));
                } catch (Fail f) {
                    return f.reply;
                }
            }
        }
        return pathKnown ? new Reply(405, errorBody(405, "Method not allowed"))
                : new Reply(404, errorBody(404, "Not found: " + rec.path));
    }

    static JsonObject errorBody(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", statusCode);
        o.addProperty("error", true);
        o.addProperty("message", message);
        JsonArray msgs = new JsonArray();
        msgs.add(message);
        o.add("error_messages", msgs);
        return o;
    }

    static Reply fail(int statusCode, String message) {
        return new Reply(200, errorBody(statusCode, message));
    }

    static Fail error(int statusCode, String message) {
        return new Fail(fail(statusCode, message));
    }

    static Reply unauthorized() {
        return new Reply(401, errorBody(401, "Unauthorized"));
    }

    static Reply ok(int statusCode, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", statusCode);
        o.addProperty("error", false);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return new Reply(200, o);
    }

    /** A 64-pixel square of one grey, as PNG. */
    private static byte[] placeholder() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x90A4AE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    static Map<String, String> parseBody(String contentType, byte[] raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw.length == 0) return map;
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (b.find()) parseMultipart(b.group(1), raw, map);
            return map;
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.contains("json") || text.trim().startsWith("{")) {
            JsonElement el = JsonParser.parseString(text);
            if (el.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return map;
        }
        return parseForm(text);
    }

    private static void parseMultipart(String boundary, byte[] raw, Map<String, String> map) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher n = PART_NAME.matcher(head);
            if (!n.find()) continue;
            // a file part is recorded by its file name
            Matcher file = FILE_NAME.matcher(head);
            map.put(n.group(1), file.find() ? file.group(1) : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
