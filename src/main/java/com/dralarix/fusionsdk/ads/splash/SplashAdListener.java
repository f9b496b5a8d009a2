package com.dralarix.fusionsdk.ads.splash;

public interface SplashAdListener  {
    /**
     * 已创建开屏
     *
     * @param splashAd
     */
    void onSplashAdCreated(SplashAd splashAd);

    /**
     * 开屏广告加载成功
     */
    void onSplashAdLoad();

    /**
     * 开屏广告展示失败
     *
     * @param adType       当次广告加载的广告类型
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int adType, int errorCode, String errorMessage);

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 开屏广告展示
     */
    void onAdShow();

    /**
     * 开屏结束
     */
    void onAdClosed();
}
