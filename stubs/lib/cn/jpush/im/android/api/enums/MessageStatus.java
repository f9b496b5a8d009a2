// Part of the IM service's replacement (the JMessage API, not served by any registry): where a
// message is on its way.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created,
    send_going,
    send_fail,
    send_success,
    receive_going,
    receive_fail,
    receive_success
}
