package com.dralarix.fusionsdk.ads.splash;

import android.view.ViewGroup;

/**
 * @Description 开屏广告
 *
 */
public interface SplashAd {

    /**
     * 展示开屏广告
     *
     * @param container
     */
    void showIn(ViewGroup container);

    /**
     * 销毁开屏广告
     */
    void destroy();
}
