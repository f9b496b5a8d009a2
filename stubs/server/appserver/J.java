// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: small JSON helpers that build the entity objects the app parses.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class J {
    private J() {
    }

    /** An object from alternating names and values. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], v(kv[i + 1]));
        }
        return o;
    }

    static JsonElement v(Object x) {
        if (x == null) return JsonNull.INSTANCE;
        if (x instanceof JsonElement) return (JsonElement) x;
        if (x instanceof String) return new JsonPrimitive((String) x);
        if (x instanceof Number) return new JsonPrimitive((Number) x);
        if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
        if (x instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) x) a.add(v(e));
            return a;
        }
        return AppServer.GSON.toJsonTree(x);
    }

    static JsonArray arr(Collection<?> items) {
        return (JsonArray) v(items);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** One page of a list; page counts from 1. */
    static <T> List<T> slice(List<T> all, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    static int totalPages(int count, int perPage) {
        return (count + perPage - 1) / perPage;
    }

    /** The paging fields shared by the list entities, with data added by the caller. */
    static JsonObject page(int count, int page, int perPage, List<?> data) {
        int total = totalPages(count, perPage);
        return o("current_page", page, "data", arr(data), "listCount", count,
                "total_page", total, "isNextPage", page < total ? 1 : 0);
    }
}
