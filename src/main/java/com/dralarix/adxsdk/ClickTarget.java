package com.dralarix.adxsdk;

/**
 * ClickTrackTask 请求点击地址的结果
 */
public interface ClickTarget {

    /**
     * @param info first 为真正的下载地址，second 为点击 id
     */
    void applyClickId(StringPair info);

    void notifyError(int code, String msg);
}
