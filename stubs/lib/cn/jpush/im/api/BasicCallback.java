// Part of the IM service's replacement (the JMessage API, not served by any registry): the answer
// to an IM call, 0 for success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
