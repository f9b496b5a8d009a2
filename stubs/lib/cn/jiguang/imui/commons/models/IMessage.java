// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// a message as the message list shows it.
package cn.jiguang.imui.commons.models;

import java.util.HashMap;

public interface IMessage {
    String getMsgId();

    IUser getFromUser();

    /** The time to show above the message; empty for none. */
    String getTimeString();

    /** The ordinal of a MessageType. */
    int getType();

    MessageStatus getMessageStatus();

    String getText();

    /** Local file of a picture, voice or video message. */
    String getMediaFilePath();

    /** Length of a voice or video message, in seconds. */
    long getDuration();

    /** Upload progress text, for example "43.0%"; null when none. */
    String getProgress();

    /** String values of a custom message (an emoticon's "msg_data", "content_text"...). */
    HashMap<String, String> getExtras();

    enum MessageType {
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE,
        SEND_VOICE,
        RECEIVE_VOICE,
        SEND_VIDEO,
        RECEIVE_VIDEO,
        SEND_LOCATION,
        RECEIVE_LOCATION,
        SEND_EMOTICONS,
        RECEIVE_EMOTICONS
    }

    enum MessageStatus {
        CREATED,
        SEND_GOING,
        SEND_FAILED,
        SEND_SUCCEED,
        RECEIVE_GOING,
        RECEIVE_FAILED,
        RECEIVE_SUCCEED
    }
}
