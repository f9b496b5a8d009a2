// Part of the IM service's replacement (the JMessage API, not served by any registry): the answer to
// a lookup of several users, 0 for success (the list is null on a failure).
package cn.jpush.im.android.api.callback;

import java.util.List;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoListCallback {
    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);
}
