// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// how the message list loads pictures; the app hands in its own.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    /** A picture message's file (IMessage.getMediaFilePath()). */
    void loadImage(ImageView imageView, String string);

    /** The cover of a video message, from its file (IMessage.getMediaFilePath()). */
    void loadVideo(ImageView imageCover, String uri);
}
