// The app-server replacement (stubs/server): a stand-in for the app's own API server, used by the tests
// and the launcher (which start it in the same JVM) and startable alone through main. It answers every
// endpoint the app calls under /api/ from in-memory state (Store), in the envelope the app reads:
// {"code":200,"serverTime":ms,"value":{"serviceCode":20000,"message":"..","data":..}}. It also takes
// uploads (/upload/<id>), serves stored files (/files/<id>.<ext>), the update package (/download/) and
// static images (/static/).
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {
    /** Must equal the port of app_service_host in the app's strings.xml. */
    public static final int DEFAULT_PORT = 18186;
    /** app_service_path: every endpoint lives under it. */
    public static final String API_PATH = "/api/";
    public static final int OK = 20000;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static volatile AppServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Route> gets = new HashMap<String, Route>();
    private final Map<String, Route> posts = new HashMap<String, Route>();

    /** One endpoint: returns the data object of the envelope, or throws Refusal. */
    interface Route {
        Object handle(Req q) throws Refusal;
    }

    /** A refused request: answered with code 200 and this serviceCode and message. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int serviceCode;

        Refusal(int serviceCode, String message) {
            super(message);
            this.serviceCode = serviceCode;
        }
    }

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store = new Store(this);
        RegisterRoutes.install(this);
        HomeRoutes.install(this);
        DynamicRoutes.install(this);
        MessageRoutes.install(this);
        MyRoutes.install(this);
        AdxRoutes.install(http, this);
        FusionRoutes.install(http, this);
        FusionAdRoutes.install(http, this);
        ImRoutes.install(this);
    }

    /** Starts a server on 127.0.0.1:port with empty state; port 0 picks a free port (see port()). */
    public static AppServer start(int port) {
        try {
            AppServer s = new AppServer(port);
            s.http.start();
            running = s;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The server most recently started and not stopped, or null. */
    public static AppServer running() {
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the prefix of every address this server hands out. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (running == this) running = null;
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("appserver.port", DEFAULT_PORT);
        AppServer s = start(port);
        System.out.println("[appserver] listening on " + s.baseUrl() + API_PATH);
    }

    void get(String path, Route r) {
        gets.put(path, r);
    }

    void post(String path, Route r) {
        posts.put(path, r);
    }

    static void log(String line) {
        System.out.println("[appserver] " + line);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API_PATH)) {
                api(ex, path.substring(API_PATH.length()));
            } else if (path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                Store.Upload u = store.uploadByFileName(path.substring("/files/".length()));
                if (u == null || u.data == null) send(ex, 404, "text/plain", bytes("no such file"));
                else send(ex, 200, u.contentType, u.data);
            } else if (path.startsWith("/download/") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring("/download/".length());
                byte[] apk = name.equals(store.updateFileName()) ? resource(name) : null;
                if (apk == null) send(ex, 404, "text/plain", bytes("no such file"));
                else send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/static/") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring("/static/".length());
                byte[] img = name.matches("[a-z_]+\\.png") ? resource(name) : null;
                if (img == null) send(ex, 404, "text/plain", bytes("no such file"));
                else send(ex, 200, "image/png", img);
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", bytes(String.valueOf(t)));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        String method = ex.getRequestMethod();
        Route r = ("GET".equals(method) ? gets : "POST".equals(method) ? posts : new HashMap<String, Route>()).get(route);
        if (r == null) {
            boolean known = gets.containsKey(route) || posts.containsKey(route);
            send(ex, known ? 405 : 404, "text/plain", bytes(known ? "method not allowed" : "no such endpoint"));
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(method)) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        Req q = new Req(this, method, route, params, ex.getRequestHeaders());
        JsonObject value;
        synchronized (store) {
            try {
                Object data = r.handle(q);
                value = J.o("serviceCode", OK, "message", "success", "data", J.v(data));
            } catch (Refusal f) {
                value = J.o("serviceCode", f.serviceCode, "message", f.getMessage(), "data", null);
                log(method + " " + route + " refused " + f.serviceCode + ": " + f.getMessage());
            }
        }
        JsonObject body = J.o("code", 200, "serverTime", System.currentTimeMillis(), "value", value);
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    private void upload(HttpExchange ex, String id) throws IOException {
        String method = ex.getRequestMethod();
        if (!"PUT".equals(method) && !"POST".equals(method)) {
            send(ex, 405, "text/plain", bytes("method not allowed"));
            return;
        }
        byte[] data = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Store.Upload u = store.storeUpload(id, data, type);
        if (u == null) {
            send(ex, 404, "text/plain", bytes("no such upload address"));
            return;
        }
        JsonObject body = J.o("code", 200, "serverTime", System.currentTimeMillis(), "value",
                J.o("serviceCode", OK, "message", "success", "data",
                        J.o("FileURL", u.fileUrl(baseUrl()), "size", data.length)));
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    static String param(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Each connection ends with its answer: tests start and stop a server on one port, and a
        // connection the JVM kept alive to a stopped one fails the next upload (a PUT isn't retried).
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A data file shipped beside the classes (appserver/data/...), or null. */
    static byte[] resource(String name) {
        InputStream in = AppServer.class.getResourceAsStream("data/" + name);
        if (in == null) return null;
        try {
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String text(String name) {
        byte[] b = resource(name);
        if (b == null) throw new IllegalStateException("missing data file appserver/data/" + name);
        return new String(b, StandardCharsets.UTF_8);
    }

    static JsonElement json(String name) {
        return GSON.fromJson(text(name), JsonElement.class);
    }

    // ---- one request ----

    /** A request as the routes see it: merged query and form parameters, headers, the caller. */
    static final class Req {
        final AppServer server;
        final Store store;
        final String method;
        final String route;
        final Map<String, String> params;
        final Headers headers;

        Req(AppServer server, String method, String route, Map<String, String> params, Headers headers) {
            this.server = server;
            this.store = server.store;
            this.method = method;
            this.route = route;
            this.params = params;
            this.headers = headers;
        }

        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** page and perPage (or the name the endpoint uses), page at least 1. */
        int page() {
            return Math.max(1, i("page", 1));
        }

        int perPage(String name) {
            int n = i(name, 10);
            return n <= 0 ? 10 : Math.min(n, 100);
        }

        String host() {
            return server.baseUrl();
        }

        /** The caller named by the Authorization token, or null. */
        Store.User userOrNull() {
            return store.userByToken(headers.getFirst("Authorization"));
        }

        /** The caller; refuses the request when the token is missing or unknown. */
        Store.User user() throws Refusal {
            Store.User u = userOrNull();
            if (u == null) throw new Refusal(40100, "请先登录");
            return u;
        }

        /** Another user by lollipopNum; refuses when there is none. */
        Store.User target(String k) throws Refusal {
            Store.User u = store.userByNum(s(k));
            if (u == null) throw new Refusal(40004, "用户不存在");
            return u;
        }

        String token() {
            String t = headers.getFirst("Authorization");
            return t == null ? "" : t.trim();
        }
    }

    static Refusal refuse(int code, String message) {
        return new Refusal(code, message);
    }
}
