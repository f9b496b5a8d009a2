// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// the sender of a message.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getDisplayName();

    /** What ImageLoader.loadAvatarImage gets for this user's avatar. */
    String getAvatarFilePath();
}
