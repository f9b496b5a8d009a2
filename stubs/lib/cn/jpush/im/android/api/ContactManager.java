// Part of the IM service's replacement (the JMessage API, not served by any registry): the logged-in
// user's contacts, which are their friends on the app server (users who like each other).
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.internal.ImEngine;

public class ContactManager {
    public static void getFriendList(GetUserInfoListCallback callback) {
        ImEngine.get().friendList(callback);
    }
}
