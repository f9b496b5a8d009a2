// Part of the IM service's replacement (the JMessage API, not served by any registry): the IM
// client's conversations, each kept (with its messages, oldest first) by the logged-in user's
// session and saved with it.
package cn.jpush.im.android.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.ContentCodec;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

final class ImConversation extends Conversation {
    final ImSession session;
    final String targetId;
    final long createdAt;
    volatile ImUser target;
    final List<ImMessage> messages = new ArrayList<ImMessage>();
    int unread;

    ImConversation(ImSession session, String targetId, ImUser target, long createdAt) {
        this.session = session;
        this.targetId = targetId;
        this.target = target;
        this.createdAt = createdAt;
    }

    @Override
    public Object getTargetInfo() {
        return target;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public int getUnReadMsgCnt() {
        synchronized (session) {
            return unread;
        }
    }

    @Override
    public boolean resetUnreadCount() {
        synchronized (session) {
            for (ImMessage m : messages) m.markRead();
            unread = 0;
            session.save();
        }
        return true;
    }

    @Override
    public Message getLatestMessage() {
        synchronized (session) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Override
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? createdAt : latest.getCreateTime();
    }

    @Override
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> out = new ArrayList<Message>();
        synchronized (session) {
            for (int i = messages.size() - 1 - Math.max(0, offset); i >= 0 && out.size() < limit; i--) {
                out.add(messages.get(i));
            }
        }
        return out;
    }

    @Override
    public Message createSendMessage(MessageContent content) {
        synchronized (session) {
            ImMessage m = new ImMessage(this, session.nextId(), ContentCodec.typeOf(content), content,
                    MessageDirect.send, MessageStatus.created, System.currentTimeMillis(), session.me);
            messages.add(m);
            session.save();
            return m;
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("targetId", targetId);
        o.put("createdAt", createdAt);
        o.put("unread", unread);
        ImUser t = target;
        o.put("target", t == null ? null : t.toJson());
        JSONArray list = new JSONArray();
        for (ImMessage m : messages) list.put(m.toJson());
        o.put("messages", list);
        return o;
    }

    @Override
    public String toString() {
        return "Conversation{" + targetId + ", " + messages.size() + " messages, " + unread + " unread}";
    }
}
