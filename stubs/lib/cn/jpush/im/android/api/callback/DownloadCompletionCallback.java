// Part of the IM service's replacement (the JMessage API, not served by any registry): the end of a
// message file's download, 0 with the file for success.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
