// Part of the app-server replacement (stubs/server): a plain stand-in for the ad-module update server
// of the ad SDK com.talnobex, answering from data/fusion.json (its host is wm_service_host in the
// app's strings.xml).
// - The ad-module update server: GET /wmdex/check?sdkVersion&apkVersion&token&sign answers
//   {"ret":0,"version","downloadUrl","checkSum"(CRC32)} for a known token whose sign is AppServer.md5(key + token),
//   else {"ret":1,"msg"}; GET /wmdex/module/<version> serves the module file.
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public final class FusionRoutes {
    private static final Map<AppServer, FusionRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<AppServer, FusionRoutes>());

    private final AppServer server;
    private final JsonObject data;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private FusionRoutes(AppServer server) {
        this.server = server;
        this.data = AppServer.GSON.fromJson(new String(AppServer.resource("fusion.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    static void install(HttpServer http, AppServer server) {
        FusionRoutes routes = new FusionRoutes(server);
        BY_SERVER.put(server, routes);
        http.createContext("/wmdex/", routes::handle);
    }

    /** The stand-ins of a started server. */
    public static FusionRoutes of(AppServer server) {
        return BY_SERVER.get(server);
    }

    /** The paths with queries (or bodies) received, in order. */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String request = path + (query == null ? "" : "?" + query);
            requests.add(request);
            AppServer.log(request.substring(1));
            if (path.equals("/wmdex/check")) {
                AppServer.send(ex, 200, "application/json; charset=utf-8", AppServer.bytes(AppServer.GSON.toJson(wmdexCheck(query))));
            } else if (path.startsWith("/wmdex/module/")) {
                JsonObject module = data.getAsJsonObject("wmdexModule");
                if (path.endsWith("/" + J.str(module, "version"))) {
                    AppServer.send(ex, 200, "application/octet-stream", AppServer.resource(J.str(module, "file")));
                } else {
                    AppServer.send(ex, 404, "text/plain", AppServer.bytes("not found"));
                }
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

    private JsonObject wmdexCheck(String query) {
        String token = AppServer.param(query, "token");
        JsonObject apps = data.getAsJsonObject("wmdexApps");
        if (!apps.has(token) || !AppServer.md5(apps.get(token).getAsString() + token).equals(AppServer.param(query, "sign"))) {
            return J.o("ret", 1, "msg", "unknown app or bad sign");
        }
        JsonObject module = data.getAsJsonObject("wmdexModule");
        CRC32 crc = new CRC32();
        crc.update(AppServer.resource(J.str(module, "file")));
        String version = J.str(module, "version");
        return J.o("ret", 0, "version", version, "downloadUrl", server.baseUrl() + "/wmdex/module/" + version,
                "checkSum", crc.getValue());
    }

}
