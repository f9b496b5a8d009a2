// Part of the IM service's replacement (the JMessage API, not served by any registry): the content of
// a message that carries a file. The file travels through the app server's upload store: mediaUrl
// is where it was stored, localPath where it is on this device (null until downloaded).
package cn.jpush.im.android.api.content;

public abstract class MediaContent extends MessageContent {
    volatile String localPath;
    String mediaUrl;
    long fileSize;
    String format;

    public String getLocalPath() {
        return localPath;
    }
}
