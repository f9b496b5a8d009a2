package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

import java.util.List;

/**
 * @Description 信息流自渲染广告监听
 */
public interface NativeAdListener {
    /**
     * 广告拉取成功
     *
     * @param adModelList
     */
    void onNativeAdLoad(List<NativeAd> adModelList);

    /**
     * 广告拉取或展示失败回调
     *
     * @param adType         当次广告加载的广告类型
     * @param errorCode      错误码
     * @param errorMessage   错误信息
     */
    void onError(int adType, int errorCode, String errorMessage);

    /**
     * 信息流自渲染广告点击
     *
     * @param nativeAdData 广告相关信息
     * @param view         被点击view
     */
    void onAdClicked(NativeAd nativeAdData, View view);

    /**
     * 信息流广告展示
     *
     * @param nativeAdData 广告相关信息
     */
    void onAdShow(NativeAd nativeAdData);
}
