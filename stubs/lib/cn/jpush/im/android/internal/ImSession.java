// Part of the IM service's replacement (the JMessage API, not served by any registry): one logged-in
// user of the IM client: their conversations and the users they know, saved on the device (a JSON
// file under files/jmessage/<user>/, written on every change and read back at the next login), and
// the thread that asks the app server every second for the messages addressed to them.
package cn.jpush.im.android.internal;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class ImSession {
    static final long POLL_INTERVAL_MS = 1000;

    final String userName;
    final String token;
    final ImUser me;
    final File dir;
    final Map<String, ImConversation> conversations = new LinkedHashMap<String, ImConversation>();
    final Map<String, ImUser> users = new LinkedHashMap<String, ImUser>();
    /** The app server's id of the last message received, so each is taken once. */
    long lastServerId;
    private int nextId = 1;
    volatile boolean closed;
    private Thread receiver;

    ImSession(String userName, String token, ImUser me, File dir) {
        this.userName = userName;
        this.token = token;
        this.me = me;
        this.dir = dir;
    }

    synchronized int nextId() {
        return nextId++;
    }

    /** The conversation with userName, made when there is none. */
    synchronized ImConversation conversation(String userName) {
        ImConversation c = conversations.get(userName);
        if (c == null) {
            c = new ImConversation(this, userName, users.get(userName), System.currentTimeMillis());
            conversations.put(userName, c);
        }
        return c;
    }

    /** The user as the server describes them, updated in place so every holder sees the change. */
    synchronized ImUser user(JSONObject o) {
        String name = o.optString("userName");
        ImUser u = users.get(name);
        if (u == null) {
            u = new ImUser(name);
            users.put(name, u);
        }
        u.update(o);
        ImConversation c = conversations.get(name);
        if (c != null && c.target == null) c.target = u;
        return u;
    }

    void startReceiving(final ImEngine engine) {
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        engine.receive(ImSession.this);
                    } catch (Exception e) {
                        // the server is out of reach: try again
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "jmessage-receive-" + userName);
        receiver.setDaemon(true);
        receiver.start();
    }

    void close() {
        closed = true;
        if (receiver != null) receiver.interrupt();
    }

    // ---- on the device ----

    private File file() {
        return new File(dir, "conversations.json");
    }

    synchronized void save() {
        try {
            JSONObject o = new JSONObject();
            o.put("nextId", nextId);
            o.put("lastServerId", lastServerId);
            JSONArray list = new JSONArray();
            for (ImConversation c : conversations.values()) list.put(c.toJson());
            o.put("conversations", list);
            dir.mkdirs();
            File tmp = new File(dir, "conversations.json.tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file())) throw new IOException("cannot replace " + file());
        } catch (JSONException | IOException e) {
            // kept in memory only until the next save
            Log.w("JMessage", "cannot save the conversations: " + e);
        }
    }

    synchronized void load() {
        File f = file();
        if (!f.isFile()) return;
        JSONObject o;
        try {
            InputStream in = new FileInputStream(f);
            try {
                o = new JSONObject(new String(ImEngine.readAll(in), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (JSONException | IOException e) {
            return;
        }
        nextId = Math.max(1, o.optInt("nextId", 1));
        lastServerId = o.optLong("lastServerId");
        JSONArray list = o.optJSONArray("conversations");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject co = list.optJSONObject(i);
            if (co == null) continue;
            String targetId = co.optString("targetId");
            JSONObject to = co.optJSONObject("target");
            ImUser target = null;
            if (to != null) {
                target = new ImUser(targetId);
                target.update(to);
                users.put(targetId, target);
            }
            ImConversation c = new ImConversation(this, targetId, target, co.optLong("createdAt"));
            c.unread = co.optInt("unread");
            JSONArray ms = co.optJSONArray("messages");
            for (int j = 0; ms != null && j < ms.length(); j++) {
                JSONObject mo = ms.optJSONObject(j);
                ImMessage m = mo == null ? null : ImMessage.fromJson(c, mo, me);
                if (m != null) c.messages.add(m);
            }
            conversations.put(targetId, c);
        }
    }
}
