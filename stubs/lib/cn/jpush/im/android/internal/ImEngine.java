// Part of the IM service's replacement (the JMessage API, not served by any registry), not an API of
// its own: the IM client behind JMessageClient. It talks to the app-server replacement's IM relay
// (im/login, im/userInfo, im/friends, im/upload, im/send, im/receive under the app's service address,
// R.string.app_service_host + app_service_path, read by name from the context given to init): a
// message is sent by storing its files in the server's upload store and posting it for its
// receiver; the messages addressed to the logged-in user are fetched every second, kept in their
// conversations and handed to the registered event receivers. Network work runs on worker threads;
// every callback and event runs on the main thread.
package cn.jpush.im.android.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.jpush.im.android.api.callback.DownloadAvatarCallback;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ContentCodec;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public final class ImEngine {
    /** The app server could not be reached, or answered something else than its envelope. */
    public static final int ERROR_NETWORK = 1;
    /**
     * Callbacks here get these four local codes, or the app server's own service code when it
     * refuses a call. The JMessage SDK instead reports failures with its own table of error codes,
     * so code that tests for its numbers will not match these.
     */
    public static final int ERROR_NOT_LOGGED_IN = 2;
    /** A local file could not be read or written. */
    public static final int ERROR_FILE = 3;
    /** There is no stored file to download. */
    public static final int ERROR_NO_FILE = 4;

    private static final int SERVICE_OK = 20000;
    private static final ImEngine INSTANCE = new ImEngine();

    private final ExecutorService io = Executors.newCachedThreadPool(daemon("jmessage-io"));
    private final ExecutorService sender = Executors.newSingleThreadExecutor(daemon("jmessage-send"));
    private final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    private volatile Context context;
    private volatile Handler mainHandler;
    private volatile String apiBase;
    private volatile String appKey;
    private volatile ImSession session;

    /** Where a downloaded file goes once it is in. */
    public interface PathSink {
        void set(String path);
    }

    private ImEngine() {
    }

    public static ImEngine get() {
        return INSTANCE;
    }

    // ---- start, login ----

    /** Starts the client anew for this application: no user logged in, no receivers. */
    public void init(Context appContext) {
        Context app = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        closeSession();
        receivers.clear();
        context = app;
        mainHandler = new Handler(app.getMainLooper());
        Resources res = app.getResources();
        int host = res.getIdentifier("app_service_host", "string", app.getPackageName());
        int path = res.getIdentifier("app_service_path", "string", app.getPackageName());
        apiBase = host == 0 ? null : res.getString(host) + (path == 0 ? "" : res.getString(path));
        appKey = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            appKey = meta == null ? null : meta.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        JMRTCInternalUse.setApplicationContext(app);
    }

    public void login(final String userName, final String password, final BasicCallback callback) {
        io(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String text = "Success";
                try {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("username", userName);
                    params.put("password", password);
                    JSONObject data = (JSONObject) call("POST", "im/login", params, null);
                    ImUser me = new ImUser(userName);
                    me.update(data.getJSONObject("user"));
                    File dir = new File(context.getFilesDir(), "jmessage/" + safeName(userName));
                    ImSession s = new ImSession(userName, data.getString("token"), me, dir);
                    s.load();
                    synchronized (ImEngine.this) {
                        closeSession();
                        session = s;
                    }
                    s.startReceiving(ImEngine.this);
                } catch (ImException e) {
                    code = e.code;
                    text = String.valueOf(e.getMessage());
                } catch (JSONException | ClassCastException e) {
                    code = ERROR_NETWORK;
                    text = "unexpected answer: " + e;
                }
                final int c = code;
                final String t = text;
                if (callback != null) {
                    main(new Runnable() {
                        @Override
                        public void run() {
                            callback.gotResult(c, t);
                        }
                    });
                }
            }
        });
    }

    public synchronized void logout() {
        closeSession();
    }

    private synchronized void closeSession() {
        if (session != null) session.close();
        session = null;
    }

    public UserInfo myInfo() {
        ImSession s = session;
        return s == null ? null : s.me;
    }

    String appKey() {
        return appKey;
    }

    // ---- conversations ----

    public Conversation createSingleConversation(String userName) {
        ImSession s = session;
        if (s == null || userName == null || userName.isEmpty()) return null;
        synchronized (s) {
            ImConversation c = s.conversation(userName);
            s.save();
            return c;
        }
    }

    public Conversation singleConversation(String userName) {
        ImSession s = session;
        if (s == null) return null;
        synchronized (s) {
            return s.conversations.get(userName);
        }
    }

    /** This user's conversations, latest first; null when nobody is logged in. */
    public List<Conversation> conversationList() {
        ImSession s = session;
        if (s == null) return null;
        List<Conversation> list;
        synchronized (s) {
            list = new ArrayList<Conversation>(s.conversations.values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        return list;
    }

    // ---- users ----

    public void userInfo(final String userName, final GetUserInfoCallback callback) {
        final ImSession s = session;
        io(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String text = "Success";
                UserInfo user = null;
                try {
                    if (s == null || s.closed) throw new ImException(ERROR_NOT_LOGGED_IN, "not logged in");
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("username", userName);
                    JSONObject data = (JSONObject) call("GET", "im/userInfo", params, s.token);
                    synchronized (s) {
                        user = s.user(data);
                        s.save();
                    }
                } catch (ImException e) {
                    code = e.code;
                    text = String.valueOf(e.getMessage());
                } catch (ClassCastException e) {
                    code = ERROR_NETWORK;
                    text = "unexpected answer: " + e;
                }
                if (user == null && s != null) {
                    synchronized (s) {
                        user = s.users.get(userName);
                    }
                }
                if (user == null) user = new UserInfo(userName);
                final int c = code;
                final String t = text;
                final UserInfo u = user;
                main(new Runnable() {
                    @Override
                    public void run() {
                        callback.gotResult(c, t, u);
                    }
                });
            }
        });
    }

    /** The logged-in user's friends: the users of the app server who like them back. */
    public void friendList(final GetUserInfoListCallback callback) {
        final ImSession s = session;
        io(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String text = "Success";
                List<UserInfo> list = null;
                try {
                    if (s == null || s.closed) throw new ImException(ERROR_NOT_LOGGED_IN, "not logged in");
                    JSONObject data = (JSONObject) call("GET", "im/friends", new LinkedHashMap<String, String>(), s.token);
                    JSONArray users = data.optJSONArray("users");
                    list = new ArrayList<UserInfo>();
                    synchronized (s) {
                        for (int i = 0; users != null && i < users.length(); i++) list.add(s.user(users.getJSONObject(i)));
                        s.save();
                    }
                } catch (ImException e) {
                    code = e.code;
                    text = String.valueOf(e.getMessage());
                    list = null;
                } catch (JSONException | ClassCastException e) {
                    code = ERROR_NETWORK;
                    text = "unexpected answer: " + e;
                    list = null;
                }
                final int c = code;
                final String t = text;
                final List<UserInfo> l = list;
                main(new Runnable() {
                    @Override
                    public void run() {
                        callback.gotResult(c, t, l);
                    }
                });
            }
        });
    }

    // ---- sending ----

    /** Sends a message made by Conversation.createSendMessage (again, after a failure). */
    public void send(Message message) {
        if (!(message instanceof ImMessage)) return;
        final ImMessage m = (ImMessage) message;
        if (m.getDirect() != MessageDirect.send) return;
        final ImSession s = m.conv.session;
        final int generation;
        synchronized (s) {
            generation = m.beginSend();
            s.save();
        }
        if (s != session || s.closed) {
            finishSend(m, generation, ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentCodec.upload(m.getContent(), uploader(s), throttled(new ProgressUpdateCallback() {
                        @Override
                        public void onProgressUpdate(final double progress) {
                            main(new Runnable() {
                                @Override
                                public void run() {
                                    m.reportUpload(generation, progress);
                                }
                            });
                        }
                    }));
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("target", m.conv.targetId);
                    params.put("type", m.getContentType().name());
                    params.put("content", ContentCodec.toJson(m.getContent(), false).toString());
                    JSONObject data = (JSONObject) call("POST", "im/send", params, s.token);
                    synchronized (s) {
                        m.serverId = data.optLong("id");
                    }
                    finishSend(m, generation, 0, "Success");
                } catch (ImException e) {
                    finishSend(m, generation, e.code, String.valueOf(e.getMessage()));
                } catch (IOException e) {
                    finishSend(m, generation, ERROR_FILE, String.valueOf(e.getMessage()));
                } catch (JSONException | ClassCastException e) {
                    finishSend(m, generation, ERROR_NETWORK, "unexpected answer: " + e);
                }
            }
        });
    }

    private void finishSend(final ImMessage m, final int generation, final int code, final String text) {
        ImSession s = m.conv.session;
        synchronized (s) {
            if (!m.isCurrent(generation)) return;
            m.setStatus(code == 0 ? MessageStatus.send_success : MessageStatus.send_fail);
            s.save();
        }
        main(new Runnable() {
            @Override
            public void run() {
                m.reportSent(generation, code, text);
            }
        });
    }

    private ContentCodec.Uploader uploader(final ImSession s) {
        return new ContentCodec.Uploader() {
            @Override
            public String upload(File file, String kind, String ext, ProgressUpdateCallback progress) throws IOException {
                try {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("kind", kind);
                    params.put("ext", ext == null ? "" : ext);
                    JSONObject data = (JSONObject) call("POST", "im/upload", params, s.token);
                    put(data.getString("UploadAddress"), file, progress);
                    return data.getString("FileURL");
                } catch (ImException e) {
                    throw new IOException("upload refused: " + e.getMessage(), e);
                } catch (JSONException | ClassCastException e) {
                    throw new IOException("unexpected answer: " + e, e);
                }
            }
        };
    }

    // ---- receiving ----

    /** Takes the messages the server holds for the session's user (its receiving thread). */
    void receive(ImSession s) throws ImException {
        long after;
        synchronized (s) {
            after = s.lastServerId;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("after", String.valueOf(after));
        Object data = call("GET", "im/receive", params, s.token);
        JSONArray list = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("messages") : null;
        for (int i = 0; list != null && i < list.length() && !s.closed; i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) received(s, o);
        }
    }

    private void received(final ImSession s, JSONObject o) {
        long id = o.optLong("id");
        JSONObject from = o.optJSONObject("from");
        ContentType type = enumValue(ContentType.class, o.optString("type"));
        JSONObject json = o.optJSONObject("content");
        MessageContent content = type == null || json == null || from == null ? null : ContentCodec.fromJson(type, json);
        if (content != null) {
            ContentCodec.fetchPreviews(content, downloader(s));
        }
        final ImMessage m;
        synchronized (s) {
            if (s.closed || id <= s.lastServerId) return;
            s.lastServerId = id;
            if (content == null) {
                s.save();
                return;
            }
            ImUser sender = s.user(from);
            ImConversation c = s.conversation(sender.getUserName());
            c.target = sender;
            m = new ImMessage(c, s.nextId(), type, content, MessageDirect.receive, MessageStatus.receive_success,
                    o.optLong("createTime", System.currentTimeMillis()), sender);
            c.messages.add(m);
            c.unread++;
            s.save();
        }
        main(new Runnable() {
            @Override
            public void run() {
                if (!s.closed) dispatch(new MessageEvent(m));
            }
        });
    }

    public void registerEventReceiver(Object receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public void unregisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /** Calls each receiver's onEvent(MessageEvent). */
    private void dispatch(MessageEvent event) {
        // Only a method named onEvent that takes a MessageEvent is looked up, and it is called on
        // the main thread. The JMessage SDK also delivers other event types to its receivers. It
        // calls onEventMainThread on the main thread and runs onEvent on a background thread,
        // whereas onEventMainThread is never called here.
        for (Object r : receivers) {
            Method onEvent = onEventMethod(r.getClass());
            if (onEvent == null) continue;
            try {
                onEvent.invoke(r, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }

    private static Method onEventMethod(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals("onEvent") && params.length == 1 && params[0].isAssignableFrom(MessageEvent.class)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    // ---- files ----

    /** Downloads a message's stored file (on demand), reporting to its download progress callback. */
    public void fetchFile(final Message message, final String url, final String ext, final PathSink sink,
                          final DownloadCompletionCallback callback) {
        if (url == null || url.isEmpty()) {
            main(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(ERROR_NO_FILE, "the file was never stored", null);
                }
            });
            return;
        }
        io(new Runnable() {
            @Override
            public void run() {
                final ProgressUpdateCallback progress = message instanceof ImMessage ? ((ImMessage) message).downloadCallback() : null;
                File file = null;
                String error = null;
                try {
                    file = download(url, newFile("download", ext), progress == null ? null : throttled(new ProgressUpdateCallback() {
                        @Override
                        public void onProgressUpdate(final double p) {
                            main(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onProgressUpdate(p);
                                }
                            });
                        }
                    }));
                    if (message instanceof ImMessage) {
                        ImSession s = ((ImMessage) message).conv.session;
                        synchronized (s) {
                            sink.set(file.getPath());
                            s.save();
                        }
                    } else {
                        sink.set(file.getPath());
                    }
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                final File f = file;
                final String err = error;
                main(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) callback.onComplete(0, "Success", f);
                        else callback.onComplete(ERROR_NETWORK, err, null);
                    }
                });
            }
        });
    }

    /** Downloads an avatar once (kept by its address under files/jmessage/avatars). */
    public void fetchAvatar(final String url, final DownloadAvatarCallback callback) {
        if (url == null || url.isEmpty()) {
            main(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(ERROR_NO_FILE, "no avatar", null);
                }
            });
            return;
        }
        io(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), "jmessage/avatars/" + sha1(url));
                String error = null;
                if (!file.isFile()) {
                    try {
                        file.getParentFile().mkdirs();
                        File tmp = download(url, new File(file.getPath() + ".part"), null);
                        if (!tmp.renameTo(file)) throw new IOException("cannot keep " + file);
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                    }
                }
                final File f = file;
                final String err = error;
                main(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) callback.gotResult(0, "Success", f);
                        else callback.gotResult(ERROR_NETWORK, err, null);
                    }
                });
            }
        });
    }

    private ContentCodec.Downloader downloader(final ImSession s) {
        return new ContentCodec.Downloader() {
            @Override
            public File download(String url, String kind, String ext) throws IOException {
                return ImEngine.this.download(url, newFile(kind, ext), null);
            }
        };
    }

    /** A new file name for a message file of this kind, in the logged-in user's folder. */
    public File newFile(String kind, String ext) throws IOException {
        ImSession s = session;
        File base = s != null ? s.dir : new File(context.getFilesDir(), "jmessage/local");
        File dir = new File(base, kind);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        String e = ext == null || !ext.matches("[a-zA-Z0-9]{1,5}") ? "bin" : ext.toLowerCase();
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + "." + e);
    }

    // ---- threads ----

    public void io(Runnable task) {
        io.execute(task);
    }

    public void main(Runnable task) {
        Handler h = mainHandler;
        if (h == null) h = mainHandler = new Handler(Looper.getMainLooper());
        h.post(task);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Passes on progress only when it moved by a whole percent (and at the end). */
    private static ProgressUpdateCallback throttled(final ProgressUpdateCallback to) {
        return new ProgressUpdateCallback() {
            private int last = -1;

            @Override
            public void onProgressUpdate(double progress) {
                int percent = (int) Math.floor(progress * 100);
                if (percent != last) {
                    last = percent;
                    to.onProgressUpdate(progress);
                }
            }
        };
    }

    // ---- HTTP ----

    /** One call of the app server's API: answers the envelope's data, or throws with its refusal. */
    private Object call(String method, String route, Map<String, String> params, String token) throws ImException {
        String base = apiBase;
        if (base == null) throw new ImException(ERROR_NETWORK, "JMessageClient.init was not given the app's service address");
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            boolean get = "GET".equals(method);
            URL url = new URL(base + route + (get && form.length() > 0 ? "?" + form : ""));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (!get) {
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = c.getResponseCode();
            if (status != 200) {
                c.disconnect();
                throw new ImException(ERROR_NETWORK, "HTTP " + status + " from " + route);
            }
            JSONObject envelope = new JSONObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
            c.disconnect();
            JSONObject value = envelope.optJSONObject("value");
            if (envelope.optInt("code") != 200 || value == null) throw new ImException(ERROR_NETWORK, "unexpected answer from " + route);
            int serviceCode = value.optInt("serviceCode");
            if (serviceCode != SERVICE_OK) throw new ImException(serviceCode, value.optString("message"));
            return value.opt("data");
        } catch (IOException e) {
            throw new ImException(ERROR_NETWORK, e.toString());
        } catch (JSONException e) {
            throw new ImException(ERROR_NETWORK, "unexpected answer from " + route + ": " + e);
        }
    }

    /** PUTs a file to an upload address of the server's upload store. */
    private static void put(String address, File file, ProgressUpdateCallback progress) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType(file.getName()));
        long total = file.length();
        c.setFixedLengthStreamingMode(total);
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = c.getOutputStream();
            byte[] buf = new byte[16 * 1024];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                if (progress != null && total > 0) progress.onProgressUpdate((double) sent / total);
            }
            out.close();
        } finally {
            in.close();
        }
        int status = c.getResponseCode();
        c.disconnect();
        if (status / 100 != 2) throw new IOException("HTTP " + status + " storing " + file.getName());
        if (progress != null && total == 0) progress.onProgressUpdate(1);
    }

    /** The type a stored file is served with, from its name. */
    static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".amr")) return "audio/amr";
        if (name.endsWith(".m4a") || name.endsWith(".aac")) return "audio/mp4";
        return "application/octet-stream";
    }

    private File download(String address, File to, ProgressUpdateCallback progress) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        int status = c.getResponseCode();
        if (status != 200) {
            c.disconnect();
            throw new IOException("HTTP " + status + " for " + address);
        }
        long total = c.getContentLength();
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[16 * 1024];
            long got = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                got += n;
                if (progress != null && total > 0) progress.onProgressUpdate((double) got / total);
            }
        } finally {
            out.close();
            in.close();
            c.disconnect();
        }
        return to;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---- small helpers ----

    static <E extends Enum<E>> E enumValue(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private static String safeName(String userName) {
        return userName.matches("[A-Za-z0-9_.@-]{1,64}") ? userName : sha1(userName);
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
