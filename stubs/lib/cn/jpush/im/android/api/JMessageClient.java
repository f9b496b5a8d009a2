// Part of the IM service's replacement (the JMessage API, not served by any registry): the client
// entry point.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static UserInfo myInfo;

    public static void init(Context appContext) {
        JMRTCInternalUse.setApplicationContext(appContext.getApplicationContext());
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void login(String userName, String password, BasicCallback callback) {
        myInfo = new UserInfo(userName);
        callback.gotResult(0, "Success");
    }

    public static void logout() {
        myInfo = null;
    }
}
