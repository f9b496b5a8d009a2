package com.dralarix.fusionsdk.ads.interstitial;

/**
 * @Description 插屏广告生命周期监听
 */
public interface InterstitialAdListener {
    /**
     * 广告加载成功
     *
     * @param interstitialAd
     */
    void onInterstitialAdLoad(InterstitialAd interstitialAd);

    /**
     * 广告加载或展示失败回调
     *
     * @param adType         当次广告加载的广告类型
     * @param errorCode      错误码
     * @param errorMessage   错误信息
     */
    void onError(int adType, int errorCode, String errorMessage);

    /**
     * 广告展出
     */
    void onAdShow();

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告关闭
     */
    void onAdClosed();
}
