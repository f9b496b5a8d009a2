// Part of the IM service's replacement (the JMessage API, not served by any registry): the client
// entry point. init takes the app's context (and from its resources the app server's address,
// app_service_host + app_service_path); login starts the session of a user of the app server and
// its receiving of messages; see cn.jpush.im.android.internal.ImEngine for how it works.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.List;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.internal.ImEngine;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    public static void init(Context appContext) {
        ImEngine.get().init(appContext);
    }

    /** Logs the user in (the answer comes on the main thread); until then getMyInfo is null. */
    public static void login(String userName, String password, BasicCallback callback) {
        ImEngine.get().login(userName, password, callback);
    }

    public static void logout() {
        ImEngine.get().logout();
    }

    public static UserInfo getMyInfo() {
        return ImEngine.get().myInfo();
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        ImEngine.get().userInfo(userName, callback);
    }

    public static Conversation getSingleConversation(String userName) {
        return ImEngine.get().singleConversation(userName);
    }

    /** The logged-in user's conversations, latest first (null when nobody is logged in). */
    public static List<Conversation> getConversationList() {
        return ImEngine.get().conversationList();
    }

    /** Sends a message made by Conversation.createSendMessage; its callbacks tell the result. */
    public static void sendMessage(Message message) {
        ImEngine.get().send(message);
    }

    /** The receiver's onEvent(MessageEvent) gets each message that arrives, on the main thread. */
    public static void registerEventReceiver(Object receiver) {
        ImEngine.get().registerEventReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ImEngine.get().unregisterEventReceiver(receiver);
    }
}
