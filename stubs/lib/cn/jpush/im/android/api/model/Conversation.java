// Part of the IM service's replacement (the JMessage API, not served by any registry): this user's
// chat with one other user: its messages (kept on this device), the unread count and the other
// user. The IM client holds one per other user.
package cn.jpush.im.android.api.model;

import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.internal.ImEngine;

public abstract class Conversation {
    protected Conversation() {
    }

    /** This user's conversation with userName, made if there is none; null when not logged in. */
    public static Conversation createSingleConversation(String userName) {
        return ImEngine.get().createSingleConversation(userName);
    }

    /** The other user (a UserInfo), or null until their info has been fetched. */
    public abstract Object getTargetInfo();

    public abstract String getTargetId();

    public abstract int getUnReadMsgCnt();

    /** Marks every received message read; true when done. */
    public abstract boolean resetUnreadCount();

    public abstract Message getLatestMessage();

    /** Time of the latest message, or of the conversation's creation when it has none. */
    public abstract long getLastMsgDate();

    /** Up to limit messages, newest first, after skipping the offset newest ones. */
    public abstract List<Message> getMessagesFromNewest(int offset, int limit);

    /** A new message of this user to the other one, kept in the conversation; send it with JMessageClient.sendMessage. */
    public abstract Message createSendMessage(MessageContent content);
}
