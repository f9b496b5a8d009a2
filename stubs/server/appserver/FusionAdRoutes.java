// Part of the app-server replacement (stubs/server): a plain stand-in for the fusion ad server that
// com.dralarix.fusionsdk asks (its host is fusion_service_host in the app's strings.xml).
// - POST /fusion/config {"codeId","device"} answers {"code":0,"data":<the code id's priority groups>}, the
//   groups kept in data/fusion_ads/<codeId>.json (entries as AdConfig.fromJson reads them); an unknown
//   code id gets {"code":1,"msg":"unknown code id"}.
// - POST /fusion/report {"event","channel","type","adType","slotId","plan","callback"} records the event
//   and logs it on the console.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FusionAdRoutes {
    private static final Map<AppServer, FusionAdRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<AppServer, FusionAdRoutes>());

    private final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();
    private final List<String> configRequests = new CopyOnWriteArrayList<String>();

    static void install(HttpServer http, AppServer server) {
        FusionAdRoutes routes = new FusionAdRoutes();
        BY_SERVER.put(server, routes);
        http.createContext("/fusion/", routes::handle);
    }

    /** The stand-in of a started server. */
    public static FusionAdRoutes of(AppServer server) {
        return BY_SERVER.get(server);
    }

    /** The event reports received, in order. */
    public List<JsonObject> reports() {
        return reports;
    }

    /** The code ids whose config was asked for, in order. */
    public List<String> configRequests() {
        return configRequests;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject body = AppServer.GSON.fromJson(new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject answer = new JsonObject();
            if (path.equals("/fusion/config") && body != null) {
                String codeId = J.str(body, "codeId");
                configRequests.add(codeId);
                byte[] groups = codeId == null || !codeId.matches("[\\w-]+") ? null : AppServer.resource("fusion_ads/" + codeId + ".json");
                if (groups == null) {
                    answer.addProperty("code", 1);
                    answer.addProperty("msg", "unknown code id");
                } else {
                    answer.addProperty("code", 0);
                    answer.add("data", AppServer.GSON.fromJson(new String(groups, StandardCharsets.UTF_8), JsonElement.class));
                }
            } else if (path.equals("/fusion/report") && body != null) {
                reports.add(body);
                AppServer.log("fusion/report event " + J.str(body, "event") + " slot " + J.str(body, "slotId"));
                answer.addProperty("code", 0);
            } else {
                AppServer.send(ex, 404, "text/plain; charset=utf-8", AppServer.bytes("not found"));
                return;
            }
            AppServer.send(ex, 200, "application/json; charset=utf-8", AppServer.bytes(AppServer.GSON.toJson(answer)));
        } catch (Exception e) {
            try {
                AppServer.send(ex, 500, "text/plain; charset=utf-8", AppServer.bytes(String.valueOf(e)));
            } catch (Exception ignored) {
            }
        }
    }
}
