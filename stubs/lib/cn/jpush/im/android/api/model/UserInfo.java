// Part of the IM service's replacement (the JMessage API, not served by any registry): an IM user.
package cn.jpush.im.android.api.model;

public class UserInfo {
    protected String userName;
    protected String nickname;
    protected String avatar;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return nickname == null || nickname.isEmpty() ? userName : nickname;
    }
}
