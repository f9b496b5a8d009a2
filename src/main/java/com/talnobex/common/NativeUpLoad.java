package com.talnobex.common;

/**
 * Reports the events of feed ads: a failed request, a click, an exposure.
 */
public interface NativeUpLoad {
    void errorUpload();

    void clickUpload();

    void showUpload();
}
