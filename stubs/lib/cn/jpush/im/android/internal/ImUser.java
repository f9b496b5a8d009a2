// Part of the IM service's replacement (the JMessage API, not served by any registry): the IM
// client's users, kept up to date from what the app server answers about them.
package cn.jpush.im.android.internal;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.model.UserInfo;

final class ImUser extends UserInfo {
    ImUser(String userName) {
        super(userName);
    }

    /** Takes nickname, avatar and friendship from the server's (or the saved) JSON of the user. */
    void update(JSONObject o) {
        nickname = o.isNull("nickname") ? null : o.optString("nickname");
        avatar = o.isNull("avatar") ? null : o.optString("avatar");
        friend = o.optBoolean("isFriend");
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("userName", userName);
        o.put("nickname", nickname);
        o.put("avatar", avatar);
        o.put("isFriend", friend);
        return o;
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + ", " + nickname + "}";
    }
}
