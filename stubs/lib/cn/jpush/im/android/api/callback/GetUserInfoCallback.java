// Part of the IM service's replacement (the JMessage API, not served by any registry): the answer to
// a user lookup, 0 for success. The user is never null: on a failure it knows only its name.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {
    public abstract void gotResult(int responseCode, String responseMessage, UserInfo userInfo);
}
