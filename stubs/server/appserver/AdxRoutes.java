// Part of the app-server replacement (stubs/server): a plain stand-in for the own ad exchange that the ad
// SDK com.dralarix.adxsdk calls (its host is adx_service_host in the app's strings.xml). POST /ad/adInfo
// answers {"code":0,"msg":..,"ads":[..]} with one ad built from the request: its slot picks the creative
// (SLOT_IMAGE, SLOT_HTML, SLOT_DOWNLOAD; any other slot gets no ad), and every creative, landing page,
// tracking, beacon, click and download address points back at this server. Requests and the hits on
// the tracking, beacon and click addresses are recorded (of(server).requests() / hits()) and logged.
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdxRoutes {
    /** An image ad whose click opens its landing page. */
    public static final String SLOT_IMAGE = "adx_image";
    /** An HTML ad whose link opens its landing page. */
    public static final String SLOT_HTML = "adx_html";
    /** An app-download ad: its click address answers the download address and a click id. */
    public static final String SLOT_DOWNLOAD = "adx_download";

    private static final Map<AppServer, AdxRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<AppServer, AdxRoutes>());

    /** One call of a tracking ("track"), beacon ("beacon") or click ("click") address. */
    public static final class Hit {
        public final String kind;
        public final String adId;
        public final int logType;
        /** The query as received, with whatever macros the SDK filled in. */
        public final String query;
        /** A beacon's content. */
        public final String body;
        /** A beacon: its sign equals md5(content + the ad's signKey). */
        public final boolean signed;

        Hit(String kind, String adId, int logType, String query, String body, boolean signed) {
            this.kind = kind;
            this.adId = adId;
            this.logType = logType;
            this.query = query;
            this.body = body;
            this.signed = signed;
        }

        @Override
        public String toString() {
            return kind + " " + adId + " logType=" + logType + " " + query;
        }
    }

    private final AppServer server;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<JsonObject>();
    private final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final Map<String, String> signKeys = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private AdxRoutes(AppServer server) {
        this.server = server;
    }

    static void install(HttpServer http, AppServer server) {
        AdxRoutes routes = new AdxRoutes(server);
        BY_SERVER.put(server, routes);
        http.createContext("/ad/", routes::handle);
    }

    /** The ad exchange of a started server. */
    public static AdxRoutes of(AppServer server) {
        return BY_SERVER.get(server);
    }

    /** The ad requests received, in order. */
    public List<JsonObject> requests() {
        return new ArrayList<JsonObject>(requests);
    }

    /** The tracking, beacon and click hits received, in order. */
    public List<Hit> hits() {
        return new ArrayList<Hit>(hits);
    }

    private void hit(Hit hit) {
        hits.add(hit);
        AppServer.log("ad/" + hit);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String query = ex.getRequestURI().getRawQuery();
            String rest = path.substring(path.indexOf('/', 4) + 1);
            if (path.equals("/ad/adInfo") && "POST".equals(method)) {
                String body = new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject req = AppServer.GSON.fromJson(body, JsonObject.class);
                requests.add(req);
                AppServer.send(ex, 200, "application/json; charset=utf-8", AppServer.bytes(AppServer.GSON.toJson(adInfo(req))));
            } else if (path.startsWith("/ad/creative/")) {
                AppServer.send(ex, 200, "image/png", AppServer.resource("vip_banner.png"));
            } else if (path.startsWith("/ad/land/")) {
                AppServer.send(ex, 200, "text/html; charset=utf-8", AppServer.bytes("<html><head><title>广告 " + rest
                        + "</title></head><body><h1>广告 " + rest + " 的落地页</h1></body></html>"));
            } else if (path.startsWith("/ad/track/")) {
                hit(new Hit("track", rest, logType(query), query, null, false));
                AppServer.send(ex, 204, "text/plain", new byte[0]);
            } else if (path.startsWith("/ad/beacon/") && "POST".equals(method)) {
                String body = new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String key = signKeys.get(rest);
                boolean signed = key != null && AppServer.md5(body + key).equals(AppServer.param(query, "sign"));
                hit(new Hit("beacon", rest, logType(query), query, body, signed));
                AppServer.send(ex, 204, "text/plain", new byte[0]);
            } else if (path.startsWith("/ad/click/")) {
                hit(new Hit("click", rest, 2, query, null, false));
                JsonObject answer = J.o("ret", 0, "data", J.o("dstlink", server.baseUrl() + "/ad/apk/" + rest + ".apk",
                        "clickid", "click-" + rest));
                AppServer.send(ex, 200, "application/json; charset=utf-8", AppServer.bytes(AppServer.GSON.toJson(answer)));
            } else if (path.startsWith("/ad/apk/")) {
                AppServer.send(ex, 200, "application/vnd.android.package-archive", AppServer.resource("update.apk"));
            } else {
                AppServer.send(ex, 404, "text/plain", AppServer.bytes("not found"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                AppServer.send(ex, 500, "text/plain", AppServer.bytes(String.valueOf(t)));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject adInfo(JsonObject req) {
        String slot = J.str(req, "adSlotId");
        if (!slot.equals(SLOT_IMAGE) && !slot.equals(SLOT_HTML) && !slot.equals(SLOT_DOWNLOAD)) {
            AppServer.log("ad/adInfo slot " + slot + ": no ad");
            return J.o("code", 0, "msg", "no ad", "ads", new ArrayList<Object>());
        }
        String id = String.valueOf(nextId.getAndIncrement());
        String base = server.baseUrl() + "/ad/";
        String key = "key-" + id + "-" + System.nanoTime();
        signKeys.put(id, key);
        String creative = base + "creative/" + id + ".png";
        String land = base + "land/" + id;
        boolean download = slot.equals(SLOT_DOWNLOAD);

        List<Object> tracks = new ArrayList<Object>();
        tracks.add(track(base, id, 1, "&ts=__TS__"));
        tracks.add(track(base, id, 2, "&down=__DOWN_X__,__DOWN_Y__&up=__UP_X__,__UP_Y__&size=__WIDTH__x__HEIGHT__"));
        if (download) {
            for (int logType : new int[]{3, 4, 5, 6, 7}) tracks.add(track(base, id, logType, "&clickid=#CLICK_ID#"));
        }
        List<Object> postTracks = new ArrayList<Object>();
        postTracks.add(J.o("logType", 1, "content", "{\"ad\":\"" + id + "\",\"start\":__START_TIME__,\"end\":__END_TIME__}",
                "signType", 1, "signKey", key, "url", base + "beacon/" + id + "?logType=1&sign=__SIGNATURE__"));
        postTracks.add(J.o("logType", 2, "content", "{\"ad\":\"" + id + "\",\"x\":__CLICK_X__,\"y\":__CLICK_Y__}",
                "signType", 1, "signKey", key, "url", base + "beacon/" + id + "?logType=2&sign=__SIGNATURE__"));

        JsonObject ad = J.o("creativeType", slot.equals(SLOT_HTML) ? 2 : 1, "width", 300, "height", 100,
                "title", "广告 " + id, "desc", "应用 " + J.str(req, "appId") + " 的广告位 " + slot,
                "imageUrls", Collections.singletonList(creative), "iconUrls", Collections.singletonList(creative),
                "clickPosition", 1, "tracks", tracks, "postTracks", postTracks);
        if (slot.equals(SLOT_HTML)) {
            ad.addProperty("htmlSnippet", "<html><body style=\"margin:0\"><a href=\"" + land + "\"><img src=\""
                    + creative + "\" style=\"width:100%\"></a></body></html>");
        }
        if (download) {
            ad.addProperty("interactionType", 2);
            ad.addProperty("downloadType", 2);
            ad.addProperty("packageName", "adx.standin.app" + id);
            ad.addProperty("clickUrl", base + "click/" + id + "?down=__DOWN_X__,__DOWN_Y__&ts=__TS__");
        } else {
            ad.addProperty("interactionType", 1);
            ad.addProperty("clickUrl", land);
        }
        AppServer.log("ad/adInfo slot " + slot + " (" + J.str(req, "packageName") + ", " + J.str(req, "channel") + "): ad " + id);
        return J.o("code", 0, "msg", "success", "ads", Collections.singletonList(ad));
    }

    private static JsonObject track(String base, String id, int logType, String macros) {
        return J.o("logType", logType, "urls", Collections.singletonList(base + "track/" + id + "?logType=" + logType + macros));
    }

    private static int logType(String query) {
        try {
            return Integer.parseInt(AppServer.param(query, "logType"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
