// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: all of its state, in memory. The routes change it under the Store's lock;
// the public methods let a test read (and arrange) what was stored.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    static final int MAX_HOME_IMAGES = 6;
    static final long SMS_CODE_TTL_MS = 10 * 60 * 1000L;

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();

    // data that no user creates (appserver/data/*)
    final JsonObject config;
    final JsonObject feedAd;
    final JsonObject version;
    final JsonArray regions;
    final JsonArray interests;
    final JsonArray jobs;
    final JsonArray mapAddresses;
    final String userAgreement;
    final String privacyAgreement;

    // settings a test may change
    /** Non-VIP users judge this many cards a day before the share card; 0 turns the limit off. */
    public int browseLimitPerDay = 20;
    public int superLikesPerDay = 3;
    /** Digits of the SMS codes (4 or 6). */
    public int smsCodeLength = 4;

    // state
    final List<User> users = new ArrayList<User>();
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    final Map<String, Like> likes = new LinkedHashMap<String, Like>();
    final Map<String, Long> passes = new HashMap<String, Long>();
    final Set<String> blacklist = new HashSet<String>();
    final Map<Integer, String> homeShareDay = new HashMap<Integer, String>();
    final List<Post> posts = new ArrayList<Post>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<Report> reports = new ArrayList<Report>();
    final List<Feedback> feedbacks = new ArrayList<Feedback>();
    final Map<Integer, LinkedHashMap<Integer, Long>> history = new HashMap<Integer, LinkedHashMap<Integer, Long>>();
    final List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    final List<Order> orders = new ArrayList<Order>();
    final List<StatBatch> statBatches = new ArrayList<StatBatch>();
    private int seq = 1;
    private int userSeq = 100001;

    Store(AppServer server) {
        this.server = server;
        config = AppServer.json("config.json").getAsJsonObject();
        feedAd = AppServer.json("feed_ad.json").getAsJsonObject();
        version = AppServer.json("version.json").getAsJsonObject();
        regions = AppServer.json("regions.json").getAsJsonArray();
        JsonObject choices = AppServer.json("interests.json").getAsJsonObject();
        interests = choices.getAsJsonArray("interests");
        jobs = choices.getAsJsonArray("jobs");
        mapAddresses = AppServer.json("map_addresses.json").getAsJsonArray();
        userAgreement = AppServer.text("user_agreement.html");
        privacyAgreement = AppServer.text("privacy_agreement.html");
    }

    int nextId() {
        return seq++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String key(User a, User b) {
        return a.id + ">" + b.id;
    }

    // ---- models (public fields so a test can read them) ----

    public static final class User {
        public final int id;
        public final String lollipopNum;
        public final long createdAt = now();
        public String mobile = "";
        public String wxId = "";
        public String username = "";
        public String signature = "";
        public String bday = "";
        public String constellation = "";
        /** Numbers as the app sends them ("175", "65"); answers add cm / kg. */
        public String height = "";
        public String weight = "";
        public int professionId;
        public String interestIds = "";
        public String avatar = "";
        public String healthImgUrl = "";
        public int provincesId;
        public int citiesId;
        public int areasId;
        public int sex;
        public long vipEndTime;
        public final List<HomeImg> homeImgs = new ArrayList<HomeImg>();

        User(int id, String lollipopNum) {
            this.id = id;
            this.lollipopNum = lollipopNum;
        }

        public boolean isVip() {
            return vipEndTime > now();
        }

        public HomeImg mainImg() {
            for (HomeImg h : homeImgs) if (h.main == 1) return h;
            return homeImgs.isEmpty() ? null : homeImgs.get(0);
        }

        /** The explicit avatar, else the main photo. */
        public String effectiveAvatar() {
            if (!avatar.isEmpty()) return avatar;
            HomeImg m = mainImg();
            return m == null ? "" : m.url;
        }

        /** Profile done: a name and at least one photo. */
        public boolean profileComplete() {
            return !username.isEmpty() && !homeImgs.isEmpty();
        }
    }

    public static final class HomeImg {
        public final int id;
        public String url;
        public int main;
        public int status = 1;

        HomeImg(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    public static final class SmsCode {
        public final String phone;
        public final String code;
        public final int type;
        public final long sentAt = now();
        public boolean used;

        SmsCode(String phone, String code, int type) {
            this.phone = phone;
            this.code = code;
            this.type = type;
        }
    }

    public static final class Like {
        public final User from;
        public final User to;
        public long time = now();
        public boolean superLike;
        /** Read by its receiver (enjoy/read). */
        public boolean read;

        Like(User from, User to) {
            this.from = from;
            this.to = to;
        }
    }

    public static final class Media {
        public String url = "";
        public int width;
        public int height;
    }

    public static final class Post {
        public final int id;
        public final User user;
        public final long createdAt = now();
        /** 1 images, 2 video, 3 text (as the app sends it). */
        public int type;
        public String content = "";
        public final List<Media> images = new ArrayList<Media>();
        public String videoId = "";
        public String coverUrl = "";
        public int videoWidth;
        public int videoHeight;
        public final List<Topic> topics = new ArrayList<Topic>();
        public String latitude = "";
        public String longitude = "";
        public String address = "";
        public int status = 1;
        public final Set<Integer> givers = new HashSet<Integer>();
        public int shareNum;
        public boolean deleted;

        Post(int id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    public static final class Comment {
        public final int id;
        public final Post post;
        public final User user;
        /** 0 for a comment on the post, else the top-level comment this reply belongs to. */
        public final int parentId;
        /** Whom it is addressed to: the post's owner for a comment, the replied-to user for a reply. */
        public final User target;
        public final String content;
        public final long createdAt = now();
        public final Set<Integer> likers = new HashSet<Integer>();
        public boolean read;

        Comment(int id, Post post, User user, int parentId, User target, String content) {
            this.id = id;
            this.post = post;
            this.user = user;
            this.parentId = parentId;
            this.target = target;
            this.content = content;
        }
    }

    public static final class Topic {
        public final int id;
        public final String name;
        public final User creator;

        Topic(int id, String name, User creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    public static final class Report {
        public final User reporter;
        public final User target;
        public final String tagIds;
        public final long time = now();

        Report(User reporter, User target, String tagIds) {
            this.reporter = reporter;
            this.target = target;
            this.tagIds = tagIds;
        }
    }

    public static final class Feedback {
        public final User user;
        public final String content;
        public final long time = now();

        Feedback(User user, String content) {
            this.user = user;
            this.content = content;
        }
    }

    public static final class SystemMessage {
        public final int id;
        public final User user;
        public final String title;
        public final String content;
        public final int systemType;
        /** 1 web page (openUrl), 2 nothing, 3 profile editor. */
        public final int openType;
        public final String openUrl;
        public final long time = now();
        public boolean read;

        SystemMessage(int id, User user, String title, String content, int systemType, int openType, String openUrl) {
            this.id = id;
            this.user = user;
            this.title = title;
            this.content = content;
            this.systemType = systemType;
            this.openType = openType;
            this.openUrl = openUrl;
        }
    }

    public static final class Upload {
        public final String id;
        public final User owner;
        /** 1 image, 2 video. */
        public final int kind;
        public final String ext;
        public String contentType;
        public byte[] data;
        public final long createdAt = now();

        Upload(String id, User owner, int kind, String ext) {
            this.id = id;
            this.owner = owner;
            this.kind = kind;
            this.ext = ext;
        }

        public String fileUrl(String host) {
            return host + "/files/" + id + "." + ext;
        }
    }

    public static final class Order {
        public final String payOrderNo;
        public final User user;
        public final int vipId;
        public final int payType;
        public final String amount;
        public final String clientIp;
        public final long createdAt = now();
        /** Billing is a stand-in: nothing ever pays an order. */
        public boolean paid;

        Order(String payOrderNo, User user, int vipId, int payType, String amount, String clientIp) {
            this.payOrderNo = payOrderNo;
            this.user = user;
            this.vipId = vipId;
            this.payType = payType;
            this.amount = amount;
            this.clientIp = clientIp;
        }
    }

    public static final class StatItem {
        public final int reportId;
        /** The event JSON as the app sent it (a string). */
        public final String reportData;

        StatItem(int reportId, String reportData) {
            this.reportId = reportId;
            this.reportData = reportData;
        }
    }

    public static final class StatBatch {
        public final User user;
        public final long time = now();
        public final List<StatItem> items = new ArrayList<StatItem>();

        StatBatch(User user) {
            this.user = user;
        }
    }

    // ---- users and tokens ----

    /** Creates a user with a fresh lollipopNum and the welcome message. */
    public synchronized User createUser(String mobile, String wxId) {
        User u = new User(nextId(), String.valueOf(userSeq++));
        u.mobile = mobile == null ? "" : mobile;
        u.wxId = wxId == null ? "" : wxId;
        users.add(u);
        addSystemMessage(u, "欢迎加入", "欢迎来到这里！完善资料、上传真实照片，可以让更多人认识你。", 1, 3, "");
        return u;
    }

    /** Issues a new token for the user (what user/login and user/wxLogin answer). */
    public synchronized String issueToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u);
        return t;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    public synchronized User userByNum(String lollipopNum) {
        for (User u : users) if (u.lollipopNum.equals(lollipopNum)) return u;
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    synchronized User userByWx(String wxId) {
        for (User u : users) if (!wxId.isEmpty() && u.wxId.equals(wxId)) return u;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users);
    }

    /** Makes the user a VIP until endTime (ms); nothing else does, since orders stay unpaid. */
    public synchronized void setVip(User u, long endTime) {
        u.vipEndTime = endTime;
    }

    // ---- SMS ----

    synchronized String sendSms(String phone, int type) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < smsCodeLength; i++) code.append(random.nextInt(10));
        smsCodes.put(phone, new SmsCode(phone, code.toString(), type));
        // The code is only written to the server log and never reaches the phone, unlike a real
        // SMS sign-in. lastSmsCode reads it back.
        AppServer.log("SMS to " + phone + ": your code is " + code);
        return code.toString();
    }

    /** Consumes the code if it is the phone's latest unused, unexpired one. */
    synchronized boolean useSms(String phone, String code) {
        SmsCode c = smsCodes.get(phone);
        if (c == null || c.used || !c.code.equals(code) || now() - c.sentAt > SMS_CODE_TTL_MS) return false;
        c.used = true;
        return true;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    // ---- likes, passes, blacklist ----

    public synchronized Like like(User from, User to) {
        return likes.get(key(from, to));
    }

    public synchronized boolean likes(User from, User to) {
        return likes.containsKey(key(from, to));
    }

    public synchronized boolean friends(User a, User b) {
        return likes(a, b) && likes(b, a);
    }

    public synchronized boolean passed(User from, User to) {
        return passes.containsKey(key(from, to));
    }

    synchronized Like addLike(User from, User to, boolean superLike) {
        passes.remove(key(from, to));
        Like l = likes.get(key(from, to));
        if (l == null) {
            l = new Like(from, to);
            likes.put(key(from, to), l);
        }
        if (superLike) l.superLike = true;
        return l;
    }

    synchronized void pass(User from, User to) {
        likes.remove(key(from, to));
        passes.put(key(from, to), now());
    }

    /** True when either has blacklisted the other. */
    public synchronized boolean blocked(User a, User b) {
        return blacklist.contains(key(a, b)) || blacklist.contains(key(b, a));
    }

    public synchronized boolean blacklisted(User by, User whom) {
        return blacklist.contains(key(by, whom));
    }

    /** Likes and passes the user gave today. */
    synchronized int judgedToday(User u) {
        long start = startOfToday();
        int n = 0;
        for (Like l : likes.values()) if (l.from == u && l.time >= start) n++;
        String prefix = u.id + ">";
        for (Map.Entry<String, Long> e : passes.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue() >= start) n++;
        }
        return n;
    }

    synchronized int superLikesToday(User u) {
        long start = startOfToday();
        int n = 0;
        for (Like l : likes.values()) if (l.from == u && l.superLike && l.time >= start) n++;
        return n;
    }

    /** Users who like u and whom u does not like back, newest first. */
    synchronized List<Like> likesMe(User u) {
        List<Like> out = new ArrayList<Like>();
        for (Like l : likes.values()) {
            if (l.to == u && !likes(u, l.from) && !blocked(u, l.from)) out.add(l);
        }
        Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    /** u's friends (mutual likes) as the friend's like to u, newest friendship first. */
    synchronized List<Like> friendLikes(User u) {
        List<Like> out = new ArrayList<Like>();
        for (Like l : likes.values()) {
            if (l.to == u && likes(u, l.from) && !blocked(u, l.from)) out.add(l);
        }
        Collections.sort(out, (a, b) -> Long.compare(friendSince(b), friendSince(a)));
        return out;
    }

    synchronized long friendSince(Like theirs) {
        Like mine = like(theirs.to, theirs.from);
        return mine == null ? theirs.time : Math.max(mine.time, theirs.time);
    }

    // ---- posts, comments, topics ----

    public synchronized List<Post> posts() {
        List<Post> out = new ArrayList<Post>();
        for (Post p : posts) if (!p.deleted) out.add(p);
        return out;
    }

    public synchronized Post post(int id) {
        for (Post p : posts) if (p.id == id && !p.deleted) return p;
        return null;
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<Comment>(comments);
    }

    synchronized Comment comment(int id) {
        for (Comment c : comments) if (c.id == id && !c.post.deleted) return c;
        return null;
    }

    synchronized int commentCount(Post p) {
        int n = 0;
        for (Comment c : comments) if (c.post == p) n++;
        return n;
    }

    public synchronized List<Topic> topics() {
        return new ArrayList<Topic>(topics);
    }

    synchronized Topic topic(int id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    // ---- history, reports, feedback, system messages ----

    synchronized void recordView(User viewer, User target) {
        if (viewer == target) return;
        LinkedHashMap<Integer, Long> h = history.get(viewer.id);
        if (h == null) history.put(viewer.id, h = new LinkedHashMap<Integer, Long>());
        h.remove(target.id);
        h.put(target.id, now());
    }

    /** Whom the viewer looked at, latest first. */
    public synchronized List<User> history(User viewer) {
        List<User> out = new ArrayList<User>();
        LinkedHashMap<Integer, Long> h = history.get(viewer.id);
        if (h == null) return out;
        for (Integer id : h.keySet()) {
            for (User u : users) if (u.id == id) out.add(0, u);
        }
        return out;
    }

    synchronized long viewedAt(User viewer, User target) {
        LinkedHashMap<Integer, Long> h = history.get(viewer.id);
        Long t = h == null ? null : h.get(target.id);
        return t == null ? 0 : t;
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<Feedback>(feedbacks);
    }

    /** Adds a system message for the user (the welcome message is added at registration). */
    public synchronized SystemMessage addSystemMessage(User u, String title, String content, int systemType,
                                                       int openType, String openUrl) {
        SystemMessage m = new SystemMessage(nextId(), u, title, content, systemType, openType, openUrl);
        systemMessages.add(m);
        return m;
    }

    /** The user's system messages, newest first. */
    public synchronized List<SystemMessage> systemMessages(User u) {
        List<SystemMessage> out = new ArrayList<SystemMessage>();
        for (SystemMessage m : systemMessages) if (m.user == u) out.add(0, m);
        return out;
    }

    // ---- uploads, orders, statistics ----

    synchronized Upload newUpload(User owner, int kind, String ext) {
        String id = randomHex(8);
        Upload u = new Upload(id, owner, kind, ext);
        uploads.put(id, u);
        return u;
    }

    synchronized Upload storeUpload(String id, byte[] data, String contentType) {
        Upload u = uploads.get(id);
        if (u == null) return null;
        u.data = data;
        u.contentType = contentType != null && !contentType.startsWith("multipart/") && !contentType.isEmpty()
                ? contentType : guessType(u.ext);
        return u;
    }

    public synchronized Upload upload(String id) {
        return uploads.get(id);
    }

    synchronized Upload uploadByFileName(String name) {
        int dot = name.lastIndexOf('.');
        Upload u = uploads.get(dot < 0 ? name : name.substring(0, dot));
        return u != null && (dot < 0 || name.substring(dot + 1).equals(u.ext)) ? u : null;
    }

    static String guessType(String ext) {
        switch (ext.toLowerCase()) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    synchronized Order order(String no) {
        for (Order o : orders) if (o.payOrderNo.equals(no)) return o;
        return null;
    }

    public synchronized List<StatBatch> statBatches() {
        return new ArrayList<StatBatch>(statBatches);
    }

    // ---- data files ----

    /** config/index as the app reads it; "{host}" in the file becomes this server's address. */
    public synchronized JsonObject config() {
        return config;
    }

    /** The hot feed's ad rows: conf 1 puts one after every "every" posts. */
    public synchronized JsonObject feedAd() {
        return feedAd;
    }

    /** version/check: versionCode, newVersion, content, enforce, file. */
    public synchronized JsonObject version() {
        return version;
    }

    String updateFileName() {
        return J.str(version, "file");
    }

    JsonObject withHost(JsonObject o) {
        String s = AppServer.GSON.toJson(o).replace("{host}", server.baseUrl());
        return AppServer.GSON.fromJson(s, JsonObject.class);
    }

    /** Name of a job or interest id from interests.json, or "". */
    String choiceName(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (J.num(e.getAsJsonObject(), "id") == id) return J.str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    /** Province, city and area names for the ids ("" where unknown). */
    String[] regionNames(int provincesId, int citiesId, int areasId) {
        String[] out = {"", "", ""};
        for (JsonElement pe : regions) {
            JsonObject p = pe.getAsJsonObject();
            if (J.num(p, "provincesId") != provincesId) continue;
            out[0] = J.str(p, "province");
            for (JsonElement ce : p.getAsJsonArray("sub")) {
                JsonObject c = ce.getAsJsonObject();
                if (J.num(c, "cityId") != citiesId) continue;
                out[1] = J.str(c, "city");
                for (JsonElement ae : c.getAsJsonArray("sub")) {
                    if (J.num(ae.getAsJsonObject(), "areaId") == areasId) out[2] = J.str(ae.getAsJsonObject(), "area");
                }
            }
        }
        return out;
    }
}
