// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the endpoints of dynamic/net/DynamicApi.kt (feeds, posts with images,
// video ids, topics and location, likes and shares of posts, comments and replies with their likes,
// topics, a user's home page, video play info, blacklist, reports, map addresses).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class DynamicRoutes {
    static final int INLINE_REPLIES = 2;

    private DynamicRoutes() {
    }

    static boolean visible(Store st, Store.Post p, Store.User me) {
        return !p.deleted && (me == null || !st.blocked(me, p.user));
    }

    /** Posts that pass the filter, newest first. */
    interface PostFilter {
        boolean keep(Store.Post p);
    }

    static List<Store.Post> newest(Store st, Store.User me, PostFilter f) {
        List<Store.Post> out = new ArrayList<Store.Post>();
        List<Store.Post> all = st.posts();
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.Post p = all.get(i);
            if (visible(st, p, me) && f.keep(p)) out.add(p);
        }
        return out;
    }

    static List<JsonObject> items(Store st, List<Store.Post> posts, Store.User me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Post p : posts) out.add(Views.post(st, p, me));
        return out;
    }

    /** A page of posts as DynamicHotListData. */
    static JsonObject postPage(AppServer.Req q, List<Store.Post> posts, Store.User me, boolean withAds) {
        int page = q.page();
        int perPage = q.perPage("perPage");
        List<JsonObject> rows = items(q.store, J.slice(posts, page, perPage), me);
        int every = J.num(q.store.feedAd, "every");
        if (!withAds || J.num(q.store.feedAd, "conf") != 1 || every <= 0) return J.page(posts.size(), page, perPage, rows);
        List<JsonObject> mixed = new ArrayList<JsonObject>();
        for (int i = 0; i < rows.size(); i++) {
            mixed.add(rows.get(i));
            if ((i + 1) % every == 0) mixed.add(Views.adRow(q.store, (page - 1) * perPage + i + 1));
        }
        return J.page(posts.size(), page, perPage, mixed);
    }

    static Store.Post post(AppServer.Req q, int id, Store.User me) throws AppServer.Refusal {
        Store.Post p = q.store.post(id);
        if (p == null || (me != null && q.store.blacklisted(p.user, me))) {
            throw AppServer.refuse(40004, "动态不存在或已删除");
        }
        return p;
    }

    static List<Store.Comment> replies(Store st, Store.Comment top) {
        List<Store.Comment> out = new ArrayList<Store.Comment>();
        for (Store.Comment c : st.comments) if (c.parentId == top.id) out.add(c);
        return out;
    }

    static void install(AppServer s) {
        s.get("publish/list", q -> {
            Store.User me = q.user();
            return postPage(q, newest(q.store, me, p -> true), me, true);
        });

        s.get("publish/followList", q -> {
            Store.User me = q.user();
            return postPage(q, newest(q.store, me, p -> q.store.likes(me, p.user)), me, false);
        });

        s.get("publish/info", q -> {
            Store.User me = q.user();
            return Views.post(q.store, post(q, q.i("userPublishId", 0), me), me);
        });

        s.post("publish/save/v2", q -> {
            Store.User me = q.user();
            Store st = q.store;
            int type = q.i("type", 0);
            if (type < 1 || type > 3) throw AppServer.refuse(40001, "动态类型错误");
            List<Store.Media> images = new ArrayList<Store.Media>();
            Store.Media video = null;
            if (!q.s("imgUrl").isEmpty()) {
                JsonArray media;
                try {
                    media = AppServer.GSON.fromJson(q.s("imgUrl"), JsonArray.class);
                } catch (JsonParseException e) {
                    throw AppServer.refuse(40001, "图片参数错误");
                }
                for (JsonElement e : media == null ? new JsonArray() : media) {
                    if (!e.isJsonObject()) continue;
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("isDel") && o.get("isDel").getAsBoolean()) continue;
                    Store.Media m = new Store.Media();
                    m.url = J.str(o, "imgUrl");
                    m.width = J.num(o, "width");
                    m.height = J.num(o, "height");
                    if (J.num(o, "type") == 2) video = m;
                    else images.add(m);
                }
            }
            String videoId = q.s("videoIds").split(",")[0].trim();
            String content = q.s("content");
            if (type == 1 && (images.isEmpty() || images.size() > 6)) throw AppServer.refuse(40001, "请上传1到6张图片");
            if (type == 2) {
                Store.Upload u = st.upload(videoId);
                if (u == null || u.kind != 2 || u.data == null) throw AppServer.refuse(40004, "视频不存在或未上传完成");
            }
            if (type == 3 && content.isEmpty()) throw AppServer.refuse(40001, "内容不能为空");
            Store.Post p;
            if (q.i("publishType", 0) == 1) {
                p = st.post(q.i("userPublishId", 0));
                if (p == null || p.user != me) throw AppServer.refuse(40004, "动态不存在或已删除");
            } else {
                p = new Store.Post(st.nextId(), me);
                st.posts.add(p);
            }
            p.type = type;
            p.content = content;
            p.images.clear();
            if (type == 1) p.images.addAll(images);
            if (type == 2 && !videoId.equals(p.videoId)) {
                p.coverUrl = "";
                p.videoWidth = video == null ? 0 : video.width;
                p.videoHeight = video == null ? 0 : video.height;
            }
            p.videoId = type == 2 ? videoId : "";
            p.topics.clear();
            for (String id : HomeRoutes.csv(q.s("topicIds"))) {
                try {
                    Store.Topic t = st.topic(Integer.parseInt(id));
                    if (t != null && !p.topics.contains(t)) p.topics.add(t);
                } catch (NumberFormatException ignored) {
                    // not a topic id
                }
            }
            p.latitude = q.s("latitude");
            p.longitude = q.s("longitude");
            p.address = q.s("address");
            p.status = 1;
            return Views.post(st, p, me);
        });

        // The operator's review, which no app calls: status 2 rejects the post (its author may re-edit it), 1 passes it.
        s.post("publish/review", q -> {
            Store.Post p = post(q, q.i("userPublishId", 0), null);
            p.status = q.i("status", 1);
            return J.o("status", p.status, "userPublishId", p.id);
        });

        s.post("publish/give", q -> {
            Store.User me = q.user();
            Store.Post p = post(q, q.i("userPublishId", 0), me);
            int status = q.i("status", 0);
            if (status == 1) p.givers.add(me.id);
            else if (status == 2) p.givers.remove(me.id);
            else throw AppServer.refuse(40001, "参数错误");
            return J.o("status", status, "userPublishId", p.id);
        });

        s.post("publish/share/v2", q -> {
            Store.User me = q.user();
            int id = q.i("userPublishId", 0);
            if (id == 0) {
                // a share of the app itself; type 1 is the home page's share that lifts today's limit
                if (q.i("type", 0) == 1) q.store.homeShareDay.put(me.id, Store.today());
                return J.o("userPublishId", 0);
            }
            Store.Post p = post(q, id, me);
            p.shareNum++;
            return J.o("userPublishId", p.id);
        });

        s.get("index/userInfo/v1", q -> {
            Store.User me = q.user();
            Store.User u = q.target("lollipopNum");
            if (q.store.blacklisted(u, me)) throw AppServer.refuse(40005, "对方已将你拉黑");
            q.store.recordView(me, u);
            List<Store.Post> posts = newest(q.store, me, p -> p.user == u);
            int page = q.page();
            int perPage = q.perPage("pageCount");
            return J.o("isNextPage", page < J.totalPages(posts.size(), perPage) ? 1 : 0,
                    "headData", Views.headData(q.store, u, me), "data", items(q.store, J.slice(posts, page, perPage), me));
        });

        s.get("upload/play", q -> {
            q.user();
            String id = q.s("videoId");
            Store.Upload u = q.store.upload(id);
            if (u == null || u.kind != 2 || u.data == null) throw AppServer.refuse(40004, "视频不存在或未上传完成");
            int w = 0;
            int h = 0;
            for (Store.Post p : q.store.posts()) {
                if (p.videoId.equals(id)) {
                    w = p.videoWidth;
                    h = p.videoHeight;
                }
            }
            String url = u.fileUrl(q.host());
            String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(u.createdAt));
            JsonObject stream = J.o("Bitrate", "", "CreationTime", created, "Definition", "OD", "Duration", "0",
                    "Encrypt", 0, "Format", u.ext, "Fps", "", "Height", h, "JobId", "", "ModificationTime", created,
                    "NarrowBandType", "0", "PlayURL", url, "PreprocessStatus", "", "Size", u.data.length,
                    "Specification", "", "Status", "Normal", "StreamType", "video", "Width", w);
            List<JsonObject> streams = Collections.singletonList(stream);
            return J.o("playAuth", J.o("PlayAuth", q.store.randomHex(16), "RequestId", q.store.randomHex(8),
                            "VideoMeta", J.o("CoverURL", "", "Duration", 0, "Status", "Normal", "Title", id, "VideoId", id)),
                    "playInfo", J.o("PlayInfoList", J.o("PlayInfo", streams), "RequestId", q.store.randomHex(8),
                            "VideoBase", J.o("CoverURL", "", "CreationTime", created, "Duration", "0",
                                    "MediaType", "video", "OutputType", "oss", "Status", "Normal", "Title", id,
                                    "TranscodeMode", "", "VideoId", id)));
        });

        s.post("comment/save", q -> {
            Store.User me = q.user();
            Store st = q.store;
            Store.Post p = post(q, q.i("userPublishId", 0), me);
            String content = q.s("content");
            if (content.isEmpty()) throw AppServer.refuse(40001, "评论内容不能为空");
            Store.Comment c;
            if (q.i("type", 1) == 2) {
                Store.Comment parent = st.comment(q.i("commentId", 0));
                if (parent == null || parent.post != p) throw AppServer.refuse(40004, "评论不存在");
                Store.Comment top = parent.parentId == 0 ? parent : st.comment(parent.parentId);
                Store.User target = q.s("lollipopNum").isEmpty() ? parent.user : st.userByNum(q.s("lollipopNum"));
                if (top == null || target == null) throw AppServer.refuse(40004, "评论不存在");
                c = new Store.Comment(st.nextId(), p, me, top.id, target, content);
            } else {
                c = new Store.Comment(st.nextId(), p, me, 0, p.user, content);
            }
            c.read = c.target == me;
            st.comments.add(c);
            return J.o("commentId", c.id);
        });

        s.post("comment/give", q -> {
            Store.User me = q.user();
            Store.Comment c = q.store.comment(q.i("commentId", 0));
            if (c == null) throw AppServer.refuse(40004, "评论不存在");
            int status = q.i("status", 0);
            if (status == 1) c.likers.add(me.id);
            else if (status == 2) c.likers.remove(me.id);
            else throw AppServer.refuse(40001, "参数错误");
            return J.o("commentId", c.id, "status", status);
        });

        s.get("comment/index", q -> {
            Store.User me = q.user();
            Store st = q.store;
            Store.Post p = post(q, q.i("userPublishId", 0), me);
            List<Store.Comment> tops = new ArrayList<Store.Comment>();
            for (Store.Comment c : st.comments) if (c.post == p && c.parentId == 0) tops.add(0, c);
            Store.Comment focus = st.comment(q.i("commentId", 0));
            if (focus != null && focus.post == p) {
                Store.Comment top = focus.parentId == 0 ? focus : st.comment(focus.parentId);
                if (tops.remove(top)) tops.add(0, top);
            }
            int page = q.page();
            int perPage = q.perPage("perPage");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.Comment c : J.slice(tops, page, perPage)) {
                List<Store.Comment> subs = replies(st, c);
                List<JsonObject> inline = new ArrayList<JsonObject>();
                for (Store.Comment r : subs.subList(0, Math.min(INLINE_REPLIES, subs.size()))) inline.add(Views.reply(r, me));
                rows.add(J.o("avatar", c.user.effectiveAvatar(), "commentGiveNum", c.likers.size(),
                        "commentGiveStatus", c.likers.contains(me.id) ? 1 : 0, "commentId", c.id, "content", c.content,
                        "createdAt", String.valueOf(c.createdAt), "isSub", subs.isEmpty() ? 0 : 1, "level", 1,
                        "lollipopNum", c.user.lollipopNum, "sub", inline, "type", 1, "userPublishId", p.id,
                        "username", c.user.username, "itemtype", 0, "isSubNextPage", subs.size() > INLINE_REPLIES ? 1 : 0));
            }
            JsonObject out = J.page(tops.size(), page, perPage, rows);
            out.remove("isNextPage");
            return out;
        });

        s.get("comment/subList", q -> {
            Store.User me = q.user();
            Store.Comment top = q.store.comment(q.i("commentId", 0));
            if (top == null || top.parentId != 0) throw AppServer.refuse(40004, "评论不存在");
            List<Store.Comment> subs = replies(q.store, top);
            List<Store.Comment> rest = subs.subList(Math.min(INLINE_REPLIES, subs.size()), subs.size());
            int page = q.page();
            int perPage = q.perPage("perPage");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.Comment r : J.slice(rest, page, perPage)) rows.add(Views.reply(r, me));
            JsonObject out = J.page(rest.size(), page, perPage, rows);
            out.remove("isNextPage");
            return out;
        });

        s.get("config/mapAddress", q -> {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(q.s("latitude"));
                lng = Double.parseDouble(q.s("longitude"));
            } catch (NumberFormatException e) {
                throw AppServer.refuse(40001, "定位失败");
            }
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonElement e : q.store.mapAddresses) {
                JsonObject a = e.getAsJsonObject();
                double dLat = a.get("latitude").getAsDouble() - lat;
                double dLng = (a.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLng * dLng;
                if (d < bestD) {
                    bestD = d;
                    best = a;
                }
            }
            return J.o("city", J.str(best, "city"), "district", J.str(best, "district"),
                    "formattedAddress", J.str(best, "formattedAddress"), "province", J.str(best, "province"),
                    "latitude", q.s("latitude"), "longitude", q.s("longitude"));
        });

        s.get("topic/list", q -> {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Store.Topic t : q.store.topics()) list.add(0, Views.topic(t));
            return J.o("list", list);
        });

        s.post("topic/save", q -> {
            Store.User me = q.user();
            String name = q.s("content").replaceAll("^#+|#+$", "").trim();
            if (name.isEmpty()) throw AppServer.refuse(40001, "话题不能为空");
            for (Store.Topic t : q.store.topics()) if (t.name.equals(name)) return Views.topic(t);
            Store.Topic t = new Store.Topic(q.store.nextId(), name, me);
            q.store.topics.add(t);
            return Views.topic(t);
        });

        s.get("topic/info", q -> {
            Store.User me = q.user();
            Store.Topic t = q.store.topic(q.i("topicId", 0));
            if (t == null) throw AppServer.refuse(40004, "话题不存在");
            List<Store.Post> posts = newest(q.store, me, p -> p.topics.contains(t));
            int page = q.page();
            int perPage = q.perPage("perPage");
            JsonObject out = J.page(posts.size(), page, perPage, new ArrayList<Object>());
            out.add("data", J.o("topicList", items(q.store, J.slice(posts, page, perPage), me)));
            return out;
        });

        s.post("friend/friendBlack", q -> {
            Store.User me = q.user();
            Store.User u = q.target("lollipopNum");
            if (u == me) throw AppServer.refuse(40001, "不能拉黑自己");
            String k = Store.key(me, u);
            boolean now = !q.store.blacklist.remove(k);
            if (now) q.store.blacklist.add(k);
            return J.o("status", now ? 1 : 0);
        });

        s.post("user/tip", q -> {
            Store.User me = q.user();
            Store.User u = q.target("lollipopNum");
            if (HomeRoutes.csv(q.s("tagIds")).isEmpty()) throw AppServer.refuse(40001, "请选择举报原因");
            q.store.reports.add(new Store.Report(me, u, q.s("tagIds")));
            return J.o("status", 1);
        });
    }
}
