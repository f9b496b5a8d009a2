/*
 * Adapts an IM SDK Message to the chat UI's IMessage interface by wrapping it. The constructor
 * wraps the sender as a JMUserInfo and caches the local media path. Getters then read from the
 * wrapped message, translating its status, direction and content type into the UI's MessageStatus
 * and MessageType values. Progress text and the media path can be replaced through setters, and
 * the getters return these in preference to derived values. Receipt, at-mention, app key and most
 * callback members return fixed defaults instead of consulting the wrapped message.
 */
package com.welvizo.lollipopmr.acommon.entity.message;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jpush.im.android.api.callback.GetReceiptDetailsCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.welvizo.lollipopmr.acommon.utils.ImChatTimeManager;

import java.util.HashMap;

public class JMUIMessage extends Message implements IMessage {

    /**
     * Wrapped SDK message; the overridden content, id, status, target and direction getters read
     * from it rather than from inherited Message state.
     */
    private Message message;
    private JMUserInfo jmUserInfo;
    /**
     * Local media path captured at construction or set by setMediaFilePath; stays null for text,
     * location and custom messages until set.
     */
    private String mediaFilePath;
    /**
     * Display text for transfer progress, held only here; null until setProgress is called.
     */
    private String progress;

    public JMUIMessage(Message message) {
        this.message = message;
        // The sender is wrapped once here, and getFromUser returns this same object on every call.
        this.jmUserInfo = new JMUserInfo(message.getFromUser());

        ContentType type = message.getContentType();
        // The casts rely on the content type matching the content class: voice, image and file
        // share MediaContent.getLocalPath, while video keeps its file under a separate getter.
        if (type == ContentType.voice || type == ContentType.image || type == ContentType.file) {
            mediaFilePath = ((MediaContent) message.getContent()).getLocalPath();
        } else if (type == ContentType.video) {
            mediaFilePath = ((VideoContent) message.getContent()).getVideoLocalPath();
        }
    }

    @Override
    public HashMap<String, String> getExtras() {
        try {
            MessageContent content = message.getContent();
            // Only custom content carries string extras. The HashMap cast works only if the SDK
            // returns a HashMap, and any exception here yields null, the same as non-custom
            // content.
            if (content instanceof CustomContent) {
                return (HashMap<String, String>) ((CustomContent) content).getAllStringValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getId() {
        return message.getId();
    }

    @Override
    public String getMediaFilePath() {
        // A cached or explicitly set path wins; otherwise image and video fall back to their local
        // thumbnail, e.g. an image built with a null local path returns its thumbnail path.
        if (mediaFilePath != null) {
            return mediaFilePath;
        }
        if (message.getContent() instanceof ImageContent) {
            return ((ImageContent) message.getContent()).getLocalThumbnailPath();
        } else if (message.getContent() instanceof VideoContent) {
            return ((VideoContent) message.getContent()).getThumbLocalPath();
        }
        return null;
    }

    @Override
    public MessageStatus getMessageStatus() {
        MessageStatus status;
        // Maps the SDK status one to one; any status not listed falls into default, which shares
        // the receive_success branch and yields RECEIVE_SUCCEED.
        switch (message.getStatus()) {
            case created:
                status = MessageStatus.CREATED;
                break;
            case send_going:
                status = MessageStatus.SEND_GOING;
                break;
            case send_fail:
                status = MessageStatus.SEND_FAILED;
                break;
            case send_success:
                status = MessageStatus.SEND_SUCCEED;
                break;
            case receive_going:
                status = MessageStatus.RECEIVE_GOING;
                break;
            case receive_fail:
                status = MessageStatus.RECEIVE_FAILED;
                break;
            default:
            case receive_success:
                status = MessageStatus.RECEIVE_SUCCEED;
                break;
        }
        return status;
    }

    @Override
    public String getMsgId() {
        // The numeric id rendered as text, e.g. id 42 becomes "42".
        return String.valueOf(message.getId());
    }

    @Override
    public long getDuration() {
        // Duration comes from voice or video content only; every other type reports 0.
        if (message.getContentType() == ContentType.voice) {
            return ((VoiceContent) message.getContent()).getDuration();
        } else if (message.getContentType() == ContentType.video) {
            return ((VideoContent) message.getContent()).getDuration();
        }
        return 0;
    }

    @Override
    public String getProgress() {
        return progress;
    }

    @Override
    public String getTargetID() {
        return message.getTargetID();
    }

    @Override
    public String getTargetName() {
        return message.getTargetName();
    }

    @Override
    public String getTimeString() {
        // Formats the creation timestamp through the shared ImChatTimeManager instance.
        return ImChatTimeManager.Companion.getInstance().getImTimeFormat(message.getCreateTime());
    }


    @Override
    public int getType() {
        // Direction picks the SEND or RECEIVE family, then content type picks the view. The result
        // is an enum ordinal, so reordering MessageType changes these ids.
        if (message.getDirect() == MessageDirect.send) {
            switch (message.getContentType()) {
                case image:
                    return MessageType.SEND_IMAGE.ordinal();
                case voice:
                    return MessageType.SEND_VOICE.ordinal();
                case custom:
                    MessageContent mc = message.getContent();
                    if (mc instanceof CustomContent) {
                        // Custom messages count as emoticons only when txt_msgType equals
                        // "webtype"; otherwise the break leads to the RECEIVE_TEXT fallback below,
                        // even for sent messages.
                        String msgtype = ((CustomContent) mc).getStringValue("txt_msgType");
                        if ("webtype".equals(msgtype)) {
                            return MessageType.SEND_EMOTICONS.ordinal();
                        }
                    }
                    break;
                case location:
                    return MessageType.SEND_LOCATION.ordinal();
                case video:
                    return MessageType.SEND_VIDEO.ordinal();
                case text:
                    return MessageType.SEND_TEXT.ordinal();
            }
        } else {
            switch (message.getContentType()) {
                case image:
                    return MessageType.RECEIVE_IMAGE.ordinal();
                case voice:
                    return MessageType.RECEIVE_VOICE.ordinal();
                case custom:
                    MessageContent mc = message.getContent();
                    if (mc instanceof CustomContent) {
                        String msgtype = ((CustomContent) mc).getStringValue("txt_msgType");
                        if ("webtype".equals(msgtype)) {
                            return MessageType.RECEIVE_EMOTICONS.ordinal();
                        }
                    }
                    break;
                case location:
                    return MessageType.RECEIVE_LOCATION.ordinal();
                case video:
                    return MessageType.RECEIVE_VIDEO.ordinal();
                case text:
                    return MessageType.RECEIVE_TEXT.ordinal();
            }
        }
        // Fallback for custom messages without the webtype marker and for unlisted content types
        // such as file, in either direction.
        return MessageType.RECEIVE_TEXT.ordinal();
    }

    /**
     * From here on, receipt, at-mention, app key, cancel and send or upload callback members
     * return fixed values or do nothing, whatever the wrapped message holds.
     */
    @Override
    public void cancelSend() {

    }

    @Override
    public void getAtUserList(GetUserInfoListCallback callback) {

    }

    @Override
    public String getFromAppKey() {
        return null;
    }

    @Override
    public JMUserInfo getFromUser() {
        return jmUserInfo;
    }

    @Override
    public void getReceiptDetails(GetReceiptDetailsCallback callback) {

    }

    @Override
    public String getTargetAppKey() {
        return null;
    }

    @Override
    public int getUnreceiptCnt() {
        return 0;
    }

    @Override
    public long getUnreceiptMtime() {
        return 0;
    }

    @Override
    public boolean haveRead() {
        return false;
    }

    @Override
    public boolean isAtAll() {
        return false;
    }

    @Override
    public boolean isAtMe() {
        return false;
    }

    @Override
    public boolean isContentDownloadProgressCallbackExists() {
        return false;
    }

    @Override
    public boolean isContentUploadProgressCallbackExists() {
        return false;
    }

    @Override
    public boolean isSendCompleteCallbackExists() {
        return false;
    }

    public boolean isSendUser() {
        // True only for outgoing messages; received messages report false.
        if (message.getDirect() == MessageDirect.send) {
            return true;
        }
        return false;
    }

    @Override
    public void setHaveRead(BasicCallback basicCallback) {

    }

    /**
     * Replaces the cached path, which getMediaFilePath then returns ahead of any thumbnail;
     * passing null brings back the thumbnail fallback.
     */
    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        // The only callback registration passed on to the wrapped message; upload and
        // send-complete registrations are dropped.
        message.setOnContentDownloadProgressCallback(callback);
    }

    @Override
    public void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {

    }

    @Override
    public void setOnSendCompleteCallback(BasicCallback basicCallback) {

    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setText(String text) {
        // do nothing
    }

    @Override
    public void setUnreceiptCnt(int cnt) {

    }

    @Override
    public void setUnreceiptMtime(long time) {

    }

    public String getText() {
        // Non-text messages yield an empty string rather than null.
        if (message.getContent() instanceof TextContent) {
            return ((TextContent) message.getContent()).getText();
        }
        return "";
    }

    /**
     * Exposes the wrapped SDK message for callers that need it directly.
     */
    public Message getJMessage() {
        return message;
    }

}
