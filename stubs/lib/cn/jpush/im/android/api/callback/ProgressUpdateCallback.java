// Part of the IM service's replacement (the JMessage API, not served by any registry): how far a
// file's upload or download is, from 0 to 1.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {
    public abstract void onProgressUpdate(double progress);
}
