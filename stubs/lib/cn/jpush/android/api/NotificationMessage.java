// Stand-in for the JPush client (not served by any registry): a push notification as the receiver
// gets it when the user opens it (see JPushMessageReceiver).
package cn.jpush.android.api;

public class NotificationMessage {
    /** The JSON extras the sender attached. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
