package com.dralarix.adxsdk.ads.splash;

import android.view.ViewGroup;

/**
 * 开屏广告，加载成功后由调用方放进容器展示
 */
public interface XSplashAd {

    void showIn(ViewGroup container);
}
