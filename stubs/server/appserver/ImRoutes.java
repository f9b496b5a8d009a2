// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the IM relay that the IM client's replacement (stubs/lib/cn/jpush/im)
// talks to. Its users are the app's users, named by lollipopNum; the first im/login of a user sets
// their IM password. A logged-in user (Authorization: the IM token) looks users up, lists their
// friends (mutual likes), stores message files in the upload store (im/upload, then PUT /upload/<id>;
// served at /files/...), sends a message to another user (im/send: it waits in the receiver's
// mailbox) and takes the messages addressed to them (im/receive, after the id of the last one taken).
//
// How another user's message reaches a logged-in client: log that user in (POST im/login with
// username=<their lollipopNum>&password=<any>, giving data.token), then POST im/send with
// Authorization: <token> and target=<receiver's lollipopNum>&type=text&content={"text":"hi"}.
// Content by type: text {"text"}; custom {"strings":{..},"booleans":{..}}; image {"mediaUrl",
// "thumbUrl","width","height"}; voice {"mediaUrl","duration"}; video {"mediaUrl","thumbUrl",
// "duration","fileName"}.
package appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ImRoutes {
    static final List<String> TYPES = Arrays.asList("text", "image", "voice", "video", "custom");

    /** lollipopNum -> IM password, set by the user's first im/login. */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** IM token -> lollipopNum. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** lollipopNum -> messages addressed to them, oldest first, until they take them. */
    private final Map<String, List<JsonObject>> mailboxes = new HashMap<String, List<JsonObject>>();
    /** Starts at the clock, so ids keep growing over a restart of the server (clients skip ids they had). */
    private long lastMessageId = System.currentTimeMillis();

    private ImRoutes() {
    }

    /** The caller named by the IM token; refuses the request when there is none. */
    private Store.User caller(AppServer.Req q) throws AppServer.Refusal {
        String num = tokens.get(q.token());
        Store.User u = num == null ? null : q.store.userByNum(num);
        if (u == null) throw AppServer.refuse(40100, "请先登录");
        return u;
    }

    /** An IM user as the client reads it; isFriend is seen from the viewer. */
    private static JsonObject info(Store st, Store.User u, Store.User viewer) {
        return J.o("userName", u.lollipopNum, "nickname", u.username, "avatar", u.effectiveAvatar(),
                "isFriend", viewer != null && viewer != u && st.friends(u, viewer));
    }

    private List<JsonObject> mailbox(String num) {
        List<JsonObject> box = mailboxes.get(num);
        if (box == null) mailboxes.put(num, box = new ArrayList<JsonObject>());
        return box;
    }

    static void install(AppServer s) {
        ImRoutes im = new ImRoutes();

        s.post("im/login", q -> {
            Store.User u = q.store.userByNum(q.s("username"));
            if (u == null) throw AppServer.refuse(40004, "用户不存在");
            String password = q.s("password");
            if (password.isEmpty()) throw AppServer.refuse(40001, "密码不能为空");
            String known = im.passwords.get(u.lollipopNum);
            if (known == null) im.passwords.put(u.lollipopNum, password);
            else if (!known.equals(password)) throw AppServer.refuse(40003, "密码错误");
            String token = q.store.randomHex(16);
            im.tokens.put(token, u.lollipopNum);
            return J.o("token", token, "user", info(q.store, u, null));
        });

        s.get("im/userInfo", q -> {
            Store.User me = im.caller(q);
            return info(q.store, q.target("username"), me);
        });

        s.get("im/friends", q -> {
            Store.User me = im.caller(q);
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (Store.Like l : q.store.friendLikes(me)) users.add(info(q.store, l.from, me));
            return J.o("users", users);
        });

        s.post("im/upload", q -> {
            Store.User me = im.caller(q);
            String kind = q.s("kind");
            int uploadKind = kind.equals("video") ? 2 : kind.equals("voice") ? 3 : kind.equals("image") ? 1 : 0;
            if (uploadKind == 0) throw AppServer.refuse(40001, "参数错误");
            String ext = q.s("ext").toLowerCase();
            if (!ext.matches("[a-z0-9]{1,5}")) ext = uploadKind == 2 ? "mp4" : uploadKind == 3 ? "amr" : "jpg";
            // the upload store's kinds: 1 image, 2 video; IM voice files are 3
            Store.Upload u = q.store.newUpload(me, uploadKind, ext);
            return J.o("UploadAddress", q.host() + "/upload/" + u.id, "FileURL", u.fileUrl(q.host()));
        });

        s.post("im/send", q -> {
            Store.User me = im.caller(q);
            Store.User to = q.target("target");
            String type = q.s("type");
            if (!TYPES.contains(type)) throw AppServer.refuse(40001, "消息类型错误");
            JsonObject content;
            try {
                content = AppServer.GSON.fromJson(q.s("content"), JsonObject.class);
            } catch (JsonParseException e) {
                content = null;
            }
            if (content == null) throw AppServer.refuse(40001, "消息内容错误");
            if (type.equals("text") && J.str(content, "text").isEmpty()) throw AppServer.refuse(40001, "消息内容不能为空");
            if (!type.equals("text") && !type.equals("custom") && J.str(content, "mediaUrl").isEmpty()) {
                throw AppServer.refuse(40001, "消息文件未上传");
            }
            long id = ++im.lastMessageId;
            long now = System.currentTimeMillis();
            im.mailbox(to.lollipopNum).add(J.o("id", id, "from", info(q.store, me, to), "target", to.lollipopNum,
                    "type", type, "content", content, "createTime", now));
            AppServer.log("IM " + type + " message " + id + " from " + me.lollipopNum + " to " + to.lollipopNum);
            return J.o("id", id, "createTime", now);
        });

        s.get("im/receive", q -> {
            Store.User me = im.caller(q);
            long after;
            try {
                after = Long.parseLong(q.s("after"));
            } catch (NumberFormatException e) {
                after = 0;
            }
            List<JsonObject> box = im.mailbox(me.lollipopNum);
            for (Iterator<JsonObject> it = box.iterator(); it.hasNext(); ) {
                if (it.next().get("id").getAsLong() <= after) it.remove();
            }
            return J.o("messages", new ArrayList<JsonObject>(box));
        });
    }
}
