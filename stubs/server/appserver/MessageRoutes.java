// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the endpoints of message/netApi/MessageService.kt (comments and replies
// addressed to me, the message tab's counters, system messages and their read marks).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MessageRoutes {
    private MessageRoutes() {
    }

    /** Comments and replies addressed to me by others, newest first. */
    static List<Store.Comment> toMe(Store st, Store.User me) {
        List<Store.Comment> out = new ArrayList<Store.Comment>();
        for (Store.Comment c : st.comments) {
            if (c.target == me && c.user != me && !c.post.deleted && !st.blocked(me, c.user)) out.add(0, c);
        }
        return out;
    }

    static JsonObject section(List<String> avatars, int count, String name, String content, long createdAt, int type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String a : avatars.subList(0, Math.min(3, avatars.size()))) list.add(J.o("avatar", a));
        return J.o("avatarList", list, "count", count, "name", name, "content", content, "actionType", 0,
                "createdAt", createdAt, "type", type);
    }

    static void install(AppServer s) {
        s.get("user/commentList", q -> {
            Store.User me = q.user();
            List<Store.Comment> all = toMe(q.store, me);
            int page = q.page();
            int perPage = q.perPage("perPage");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.Comment c : J.slice(all, page, perPage)) rows.add(Views.remind(c));
            return J.o("current_page", page, "data", rows,
                    "isNextPage", page < J.totalPages(all.size(), perPage) ? 1 : 0);
        });

        s.post("comment/read", q -> {
            Store.User me = q.user();
            for (String id : HomeRoutes.csv(q.s("commentIds"))) {
                try {
                    Store.Comment c = q.store.comment(Integer.parseInt(id));
                    if (c != null && c.target == me) c.read = true;
                } catch (NumberFormatException ignored) {
                    // not a comment id
                }
            }
            return true;
        });

        s.get("user/messageIndex/v2", q -> {
            Store.User me = q.user();
            Store st = q.store;
            List<String> avatars = new ArrayList<String>();
            int unread = 0;
            List<Store.Comment> comments = toMe(st, me);
            for (Store.Comment c : comments) {
                if (!c.read) {
                    unread++;
                    avatars.add(c.user.effectiveAvatar());
                }
            }
            Store.Comment lastC = comments.isEmpty() ? null : comments.get(0);
            JsonObject commentInfo = section(avatars, unread, "评论和@", lastC == null ? "" : lastC.content,
                    lastC == null ? 0 : lastC.createdAt, 1);

            avatars = new ArrayList<String>();
            unread = 0;
            List<Store.Like> likers = st.likesMe(me);
            for (Store.Like l : likers) {
                if (!l.read) {
                    unread++;
                    avatars.add(l.from.effectiveAvatar());
                }
            }
            JsonObject enjoyInfo = section(avatars, unread, "喜欢我的",
                    likers.isEmpty() ? "" : likers.size() + "人喜欢了你", likers.isEmpty() ? 0 : likers.get(0).time, 2);

            unread = 0;
            List<Store.SystemMessage> msgs = st.systemMessages(me);
            for (Store.SystemMessage m : msgs) if (!m.read) unread++;
            JsonObject messageInfo = section(new ArrayList<String>(), unread, "系统消息",
                    msgs.isEmpty() ? "" : msgs.get(0).title, msgs.isEmpty() ? 0 : msgs.get(0).time, 3);
            return J.o("commentInfo", commentInfo, "enjoyInfo", enjoyInfo, "messageInfo", messageInfo);
        });

        s.get("message/systemList", q -> {
            Store.User me = q.user();
            List<Store.SystemMessage> all = q.store.systemMessages(me);
            int page = q.page();
            int perPage = q.perPage("perPage");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.SystemMessage m : J.slice(all, page, perPage)) {
                rows.add(J.o("content", m.content, "isRead", m.read ? 1 : 0, "openType", m.openType,
                        "openUrl", m.openUrl, "sendTime", f.format(new Date(m.time)), "systemId", m.id,
                        "systemType", m.systemType, "title", m.title));
            }
            return J.page(all.size(), page, perPage, rows);
        });

        s.post("message/systemRead", q -> {
            Store.User me = q.user();
            JsonArray items;
            try {
                items = AppServer.GSON.fromJson(q.s("param"), JsonArray.class);
            } catch (JsonParseException e) {
                items = null;
            }
            if (items == null) throw AppServer.refuse(40001, "参数错误");
            for (JsonElement e : items) {
                if (!e.isJsonObject()) continue;
                int id = J.num(e.getAsJsonObject(), "systemId");
                for (Store.SystemMessage m : q.store.systemMessages(me)) if (m.id == id) m.read = true;
            }
            return J.o("status", 1);
        });
    }
}
