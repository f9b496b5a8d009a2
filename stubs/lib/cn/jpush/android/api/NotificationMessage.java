// Stand-in for the JPush client (not served by any registry): a push notification as the receiver
// gets it; no push arrives here.
package cn.jpush.android.api;

public class NotificationMessage {
    /** The JSON extras the sender attached. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
