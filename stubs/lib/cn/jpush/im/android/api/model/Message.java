// Part of the IM service's replacement (the JMessage API, not served by any registry): one message of
// a conversation. Its content, type, status, direction and time are kept here; the members a
// subclass answers itself are abstract (the IM client's own message class implements them, and the
// app's JMUIMessage wraps one).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetReceiptDetailsCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public abstract class Message {
    protected ContentType contentType;
    protected MessageContent content;
    protected volatile MessageStatus status;
    protected MessageDirect direct;
    protected long createTime;

    public Message() {
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** When it was created (sent) or stored by the server (received), in ms. */
    public long getCreateTime() {
        return createTime;
    }

    /** The other user of the conversation (a UserInfo), for sent and received messages alike; the IM client's messages answer it. */
    public Object getTargetInfo() {
        return null;
    }

    public abstract int getId();

    public abstract String getTargetID();

    public abstract String getTargetName();

    public abstract UserInfo getFromUser();

    public abstract String getFromAppKey();

    public abstract String getTargetAppKey();

    public abstract void cancelSend();

    public abstract void getAtUserList(GetUserInfoListCallback callback);

    public abstract boolean isAtMe();

    public abstract boolean isAtAll();

    public abstract void getReceiptDetails(GetReceiptDetailsCallback callback);

    public abstract int getUnreceiptCnt();

    public abstract void setUnreceiptCnt(int count);

    public abstract long getUnreceiptMtime();

    public abstract void setUnreceiptMtime(long time);

    public abstract boolean haveRead();

    public abstract void setHaveRead(BasicCallback callback);

    public abstract void setOnSendCompleteCallback(BasicCallback callback);

    public abstract boolean isSendCompleteCallbackExists();

    public abstract void setOnContentUploadProgressCallback(ProgressUpdateCallback callback);

    public abstract boolean isContentUploadProgressCallbackExists();

    public abstract void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback);

    public abstract boolean isContentDownloadProgressCallbackExists();
}
