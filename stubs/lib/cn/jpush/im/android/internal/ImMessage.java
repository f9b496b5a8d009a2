// Part of the IM service's replacement (the JMessage API, not served by any registry): the IM
// client's messages. A sent one goes created -> send_going -> send_success / send_fail (its send
// runs on a worker thread; the callbacks run on the main thread, and a send-complete callback set
// after the send ended still gets the result); a received one is receive_success.
package cn.jpush.im.android.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.callback.GetReceiptDetailsCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ContentCodec;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

final class ImMessage extends Message {
    final ImConversation conv;
    private final int id;
    private final UserInfo from;
    /** The app server's id of the message once it went through (0 before). */
    long serverId;
    private boolean haveRead;
    private int unreceiptCnt;
    private long unreceiptMtime;

    private BasicCallback sendCallback;
    private ProgressUpdateCallback uploadCallback;
    private volatile ProgressUpdateCallback downloadCallback;
    /** Counts the sends (and cancels), so the result of an abandoned send is dropped. */
    private int sendGeneration;
    private Object[] unreportedResult;

    ImMessage(ImConversation conv, int id, ContentType type, MessageContent content, MessageDirect direct,
              MessageStatus status, long createTime, UserInfo from) {
        this.conv = conv;
        this.id = id;
        this.contentType = type;
        this.content = content;
        this.direct = direct;
        this.status = status;
        this.createTime = createTime;
        this.from = from;
        this.haveRead = direct == MessageDirect.send;
    }

    // ---- sending (ImEngine) ----

    /** Starts a send: answers its generation. */
    synchronized int beginSend() {
        status = MessageStatus.send_going;
        unreportedResult = null;
        return ++sendGeneration;
    }

    synchronized void setStatus(MessageStatus status) {
        this.status = status;
    }

    synchronized boolean isCurrent(int generation) {
        return generation == sendGeneration;
    }

    /** On the main thread: hands the end of the send to the callback, or keeps it for a later one. */
    void reportSent(int generation, int code, String text) {
        BasicCallback callback;
        synchronized (this) {
            if (generation != sendGeneration) return;
            callback = sendCallback;
            if (callback == null) unreportedResult = new Object[]{code, text};
        }
        if (callback != null) callback.gotResult(code, text);
    }

    /** On the main thread: upload progress of the current send. */
    void reportUpload(int generation, double progress) {
        ProgressUpdateCallback callback;
        synchronized (this) {
            if (generation != sendGeneration) return;
            callback = uploadCallback;
        }
        if (callback != null) callback.onProgressUpdate(progress);
    }

    ProgressUpdateCallback downloadCallback() {
        return downloadCallback;
    }

    // ---- read state ----

    /** Marks a received message read; true if it was unread. Under the session's lock. */
    boolean markRead() {
        if (haveRead) return false;
        haveRead = true;
        return true;
    }

    // ---- Message ----

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Object getTargetInfo() {
        UserInfo target = conv.target;
        return target != null ? target : new UserInfo(conv.targetId);
    }

    @Override
    public String getTargetID() {
        return conv.targetId;
    }

    @Override
    public String getTargetName() {
        UserInfo target = conv.target;
        String name = target == null ? null : target.getNickname();
        return name == null || name.isEmpty() ? conv.targetId : name;
    }

    @Override
    public UserInfo getFromUser() {
        return from;
    }

    @Override
    public String getFromAppKey() {
        return ImEngine.get().appKey();
    }

    @Override
    public String getTargetAppKey() {
        return ImEngine.get().appKey();
    }

    @Override
    public void cancelSend() {
        synchronized (conv.session) {
            synchronized (this) {
                if (status != MessageStatus.send_going) return;
                sendGeneration++;
                status = MessageStatus.send_fail;
            }
            conv.session.save();
        }
    }

    /** Chats here are between two users, so nobody is @-mentioned: an empty list. */
    @Override
    public void getAtUserList(final GetUserInfoListCallback callback) {
        ImEngine.get().main(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, "Success", new ArrayList<UserInfo>());
            }
        });
    }

    @Override
    public boolean isAtMe() {
        return false;
    }

    @Override
    public boolean isAtAll() {
        return false;
    }

    /** The users who have not read this sent message, as far as its unreceipt count says. */
    @Override
    public void getReceiptDetails(final GetReceiptDetailsCallback callback) {
        final List<UserInfo> unread = direct == MessageDirect.send && getUnreceiptCnt() > 0
                ? Collections.singletonList((UserInfo) getTargetInfo()) : Collections.<UserInfo>emptyList();
        ImEngine.get().main(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, "Success", unread);
            }
        });
    }

    @Override
    public synchronized int getUnreceiptCnt() {
        return unreceiptCnt;
    }

    @Override
    public void setUnreceiptCnt(int count) {
        synchronized (conv.session) {
            synchronized (this) {
                unreceiptCnt = count;
            }
            conv.session.save();
        }
    }

    @Override
    public synchronized long getUnreceiptMtime() {
        return unreceiptMtime;
    }

    @Override
    public void setUnreceiptMtime(long time) {
        synchronized (conv.session) {
            synchronized (this) {
                unreceiptMtime = time;
            }
            conv.session.save();
        }
    }

    @Override
    public boolean haveRead() {
        synchronized (conv.session) {
            return haveRead;
        }
    }

    /** Marks a received message read (counting it off the conversation's unread messages). */
    @Override
    public void setHaveRead(final BasicCallback callback) {
        synchronized (conv.session) {
            if (markRead() && conv.unread > 0) conv.unread--;
            conv.session.save();
        }
        if (callback != null) {
            ImEngine.get().main(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, "Success");
                }
            });
        }
    }

    @Override
    public void setOnSendCompleteCallback(final BasicCallback callback) {
        final Object[] result;
        synchronized (this) {
            sendCallback = callback;
            result = callback == null ? null : unreportedResult;
            unreportedResult = null;
        }
        if (result != null) {
            ImEngine.get().main(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult((Integer) result[0], (String) result[1]);
                }
            });
        }
    }

    @Override
    public synchronized boolean isSendCompleteCallbackExists() {
        return sendCallback != null;
    }

    @Override
    public synchronized void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {
        uploadCallback = callback;
    }

    @Override
    public synchronized boolean isContentUploadProgressCallbackExists() {
        return uploadCallback != null;
    }

    @Override
    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        downloadCallback = callback;
    }

    @Override
    public boolean isContentDownloadProgressCallbackExists() {
        return downloadCallback != null;
    }

    // ---- kept on the device ----

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("serverId", serverId);
        o.put("type", contentType.name());
        o.put("direct", direct.name());
        o.put("status", status.name());
        o.put("createTime", createTime);
        synchronized (this) {
            o.put("haveRead", haveRead);
            o.put("unreceiptCnt", unreceiptCnt);
            o.put("unreceiptMtime", unreceiptMtime);
        }
        o.put("content", ContentCodec.toJson(content, true));
        return o;
    }

    /** A saved message; a send that was going when the client stopped has failed. */
    static ImMessage fromJson(ImConversation conv, JSONObject o, UserInfo me) {
        ContentType type = ImEngine.enumValue(ContentType.class, o.optString("type"));
        MessageDirect direct = ImEngine.enumValue(MessageDirect.class, o.optString("direct"));
        MessageStatus status = ImEngine.enumValue(MessageStatus.class, o.optString("status"));
        JSONObject json = o.optJSONObject("content");
        MessageContent content = type == null || json == null ? null : ContentCodec.fromJson(type, json);
        if (content == null || direct == null || status == null) return null;
        if (status == MessageStatus.send_going) status = MessageStatus.send_fail;
        UserInfo from = direct == MessageDirect.send ? me : conv.target != null ? conv.target : new ImUser(conv.targetId);
        ImMessage m = new ImMessage(conv, o.optInt("id"), type, content, direct, status, o.optLong("createTime"), from);
        m.serverId = o.optLong("serverId");
        m.haveRead = o.optBoolean("haveRead", m.haveRead);
        m.unreceiptCnt = o.optInt("unreceiptCnt");
        m.unreceiptMtime = o.optLong("unreceiptMtime");
        return m;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", " + direct + " " + contentType + ", target=" + conv.targetId + ", status=" + status
                + ", createTime=" + createTime + "}";
    }
}
