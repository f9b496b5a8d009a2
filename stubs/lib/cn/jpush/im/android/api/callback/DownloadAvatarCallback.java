// Part of the IM service's replacement (the JMessage API, not served by any registry): the end of an
// avatar's download, 0 with the file for success.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadAvatarCallback {
    public abstract void gotResult(int responseCode, String responseMessage, File avatar);
}
