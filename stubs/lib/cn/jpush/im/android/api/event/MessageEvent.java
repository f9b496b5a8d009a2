// Part of the IM service's replacement (the JMessage API, not served by any registry): a message
// that arrived for this user, handed to the receivers registered with
// JMessageClient.registerEventReceiver through their onEvent(MessageEvent), on the main thread.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
