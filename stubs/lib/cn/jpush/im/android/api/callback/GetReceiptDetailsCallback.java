// Part of the IM service's replacement (the JMessage API, not served by any registry): the answer to
// a question about who has not read a sent message yet, 0 for success.
package cn.jpush.im.android.api.callback;

import java.util.List;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetReceiptDetailsCallback {
    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> unreadUsers);
}
