package com.dralarix.fusionsdk.ads.banner;

import android.view.View;

/**
 * @Description Banner广告生命周期监听
 */
public interface BannerAdListener {
    /**
     * 广告加载成功
     *
     * @param bannerAd
     */
    void onBannerAdLoad(BannerAd bannerAd);

    /**
     * 广告加载或展示失败回调
     *
     * @param adType         当次广告加载的广告类型
     * @param errorCode      错误码
     * @param errorMessage   错误信息
     */
    void onError(int adType, int errorCode, String errorMessage);

    /**
     * 广告被点击
     *
     * @param view 被点击的广告view
     */
    void onAdClicked(View view);

    /**
     * 广告展示
     *
     */
    void onAdShow();
}
