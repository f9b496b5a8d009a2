// Part of the IM service's replacement (the JMessage API, not served by any registry): a failed IM
// call, with the code the callbacks get (the app server's serviceCode when it refused the call).
package cn.jpush.im.android.internal;

final class ImException extends Exception {
    private static final long serialVersionUID = 1L;
    final int code;

    ImException(int code, String message) {
        super(message);
        this.code = code;
    }
}
