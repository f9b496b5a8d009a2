// Part of the IM service's replacement (the JMessage API, not served by any registry): one message.
package cn.jpush.im.android.api.model;

public abstract class Message {
    public abstract UserInfo getFromUser();
}
