// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the endpoints of my/netApi/MyService.kt (my posts, profile edits and
// photos, browsing history, feedback, user info, version check with an update package to download).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MyRoutes {
    private MyRoutes() {
    }

    static Store.HomeImg myImg(AppServer.Req q, Store.User me) throws AppServer.Refusal {
        int id = q.i("homeImgId", 0);
        for (Store.HomeImg h : me.homeImgs) if (h.id == id) return h;
        throw AppServer.refuse(40004, "照片不存在");
    }

    static void setMain(Store.User me, Store.HomeImg main) {
        for (Store.HomeImg h : me.homeImgs) h.main = h == main ? 1 : 0;
    }

    static JsonObject imgs(Store.User me) {
        return J.o("homeImg", Views.homeImgs(me));
    }

    static void install(AppServer s) {
        s.get("user/info", q -> {
            Store.User me = q.user();
            return Views.registerData(q.store, me, q.token(), false);
        });

        s.post("user/edit", q -> {
            Store.User me = q.user();
            Store st = q.store;
            // validate everything first, so a refused edit changes nothing
            String bday = q.s("bday");
            if (!bday.isEmpty() && !bday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                throw AppServer.refuse(40001, "生日格式错误");
            }
            if (!q.s("height").matches("\\d{0,3}") || !q.s("weight").matches("\\d{0,3}")) {
                throw AppServer.refuse(40001, "身高体重格式错误");
            }
            int profession = 0;
            if (!q.s("profession").isEmpty()) {
                profession = q.i("profession", -1);
                if (st.choiceName(st.jobs, profession).isEmpty()) throw AppServer.refuse(40001, "职业不存在");
            }
            List<String> interestIds = new ArrayList<String>();
            for (String id : q.s("interestId").split(",")) {
                if (id.trim().isEmpty()) continue;
                int n;
                try {
                    n = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    n = -1;
                }
                if (st.choiceName(st.interests, n).isEmpty()) throw AppServer.refuse(40001, "兴趣不存在");
                interestIds.add(String.valueOf(n));
            }
            int p = q.i("provinces_id", 0);
            int c = q.i("cities_id", 0);
            int a = q.i("areas_id", 0);
            if (p > 0 && st.regionNames(p, c, a)[2].isEmpty()) throw AppServer.refuse(40001, "地址不存在");
            JsonArray photos = new JsonArray();
            if (!q.s("homeImg").isEmpty()) {
                try {
                    photos = AppServer.GSON.fromJson(q.s("homeImg"), JsonArray.class);
                } catch (JsonParseException e) {
                    throw AppServer.refuse(40001, "照片参数错误");
                }
                int count = me.homeImgs.size();
                for (JsonElement e : photos) {
                    int id = e.isJsonObject() ? J.num(e.getAsJsonObject(), "id") : 0;
                    boolean known = false;
                    for (Store.HomeImg h : me.homeImgs) known |= h.id == id;
                    if (!known && e.isJsonObject() && !J.str(e.getAsJsonObject(), "homeImg").isEmpty()) count++;
                }
                if (count > Store.MAX_HOME_IMAGES) throw AppServer.refuse(40001, "最多上传6张照片");
            }

            if (!q.s("username").isEmpty()) me.username = q.s("username");
            if (!q.s("signature").isEmpty()) me.signature = q.s("signature");
            if (!bday.isEmpty()) me.bday = bday;
            if (!q.s("constellation").isEmpty()) me.constellation = q.s("constellation");
            if (!q.s("height").isEmpty()) me.height = q.s("height");
            if (!q.s("weight").isEmpty()) me.weight = q.s("weight");
            if (profession > 0) me.professionId = profession;
            if (!interestIds.isEmpty()) me.interestIds = String.join(",", interestIds);
            if (!q.s("avatar").isEmpty()) me.avatar = q.s("avatar");
            if (!q.s("healthImgUrl").isEmpty()) me.healthImgUrl = q.s("healthImgUrl");
            if (p > 0) {
                me.provincesId = p;
                me.citiesId = c;
                me.areasId = a;
            }
            Store.HomeImg main = null;
            for (JsonElement e : photos) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String url = J.str(o, "homeImg");
                if (url.isEmpty()) continue;
                Store.HomeImg img = null;
                for (Store.HomeImg h : me.homeImgs) if (h.id == J.num(o, "id")) img = h;
                if (img == null) {
                    img = new Store.HomeImg(st.nextId(), url);
                    me.homeImgs.add(img);
                }
                img.url = url;
                if (J.num(o, "defult") == 1) main = img;
            }
            if (main != null) setMain(me, main);
            else if (me.mainImg() != null && me.mainImg().main == 0) setMain(me, me.mainImg());
            return imgs(me);
        });

        s.post("user/mainHomeImg/v2", q -> {
            Store.User me = q.user();
            setMain(me, myImg(q, me));
            return imgs(me);
        });

        s.post("user/homeImgDel/v2", q -> {
            Store.User me = q.user();
            Store.HomeImg h = myImg(q, me);
            if (me.homeImgs.size() <= 1) throw AppServer.refuse(40001, "至少保留一张照片");
            me.homeImgs.remove(h);
            if (h.main == 1) setMain(me, me.homeImgs.get(0));
            return imgs(me);
        });

        s.get("user/publish", q -> {
            Store.User me = q.user();
            return DynamicRoutes.postPage(q, DynamicRoutes.newest(q.store, me, p -> p.user == me), me, false);
        });

        s.post("publish/del", q -> {
            Store.User me = q.user();
            Store.Post p = q.store.post(q.i("userPublishId", 0));
            if (p == null || p.user != me) throw AppServer.refuse(40004, "动态不存在或已删除");
            p.deleted = true;
            return J.o("status", 1);
        });

        s.get("user/historyList", q -> {
            Store.User me = q.user();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.User u : q.store.history(me)) {
                if (!q.store.blocked(me, u)) rows.add(Views.historyItem(q.store, u, q.store.viewedAt(me, u)));
            }
            int page = q.page();
            int perPage = q.perPage("perPage");
            return J.o("current_page", page, "data", J.slice(rows, page, perPage),
                    "isNextPage", page < J.totalPages(rows.size(), perPage) ? 1 : 0);
        });

        s.post("system/feedbackSave", q -> {
            Store.User me = q.user();
            if (q.s("content").isEmpty()) throw AppServer.refuse(40001, "请填写反馈内容");
            q.store.feedbacks.add(new Store.Feedback(me, q.s("content")));
            return true;
        });

        s.get("version/check", q -> {
            JsonObject v = q.store.version;
            int current;
            try {
                current = Integer.parseInt(String.valueOf(q.headers.getFirst("AppVersion")).trim());
            } catch (NumberFormatException e) {
                current = 0;
            }
            if (current >= J.num(v, "versionCode")) throw AppServer.refuse(30114, "已是最新版本");
            String file = q.store.updateFileName();
            byte[] apk = AppServer.resource(file);
            long len = apk == null ? 0 : apk.length;
            String size = len >= 1024 * 1024 ? String.format(Locale.US, "%.1fMB", len / 1048576.0)
                    : String.format(Locale.US, "%.1fKB", len / 1024.0);
            return J.o("content", J.str(v, "content"), "downloadUrl", q.host() + "/download/" + file,
                    "enforce", J.num(v, "enforce"), "newVersion", J.str(v, "newVersion"), "size", size);
        });
    }
}
