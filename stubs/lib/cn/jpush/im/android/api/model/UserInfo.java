// Part of the IM service's replacement (the JMessage API, not served by any registry): an IM user,
// named by the app's user number, with the nickname and avatar the app server holds for them.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.DownloadAvatarCallback;
import cn.jpush.im.android.internal.ImEngine;

public class UserInfo {
    protected String userName;
    protected String nickname;
    protected String avatar;
    /** Whether this user and the logged-in one like each other (the app server's friends). */
    protected boolean friend;

    public UserInfo() {
    }

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The avatar's address. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return nickname == null || nickname.isEmpty() ? userName : nickname;
    }

    public boolean isFriend() {
        return friend;
    }

    /** Downloads the avatar to a file; answers on the main thread. */
    public void getAvatarFileAsync(DownloadAvatarCallback callback) {
        ImEngine.get().fetchAvatar(getAvatar(), callback);
    }
}
