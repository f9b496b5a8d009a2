// Part of the IM service's replacement (the JMessage API, not served by any registry): whether this
// user sent or received a message.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}
