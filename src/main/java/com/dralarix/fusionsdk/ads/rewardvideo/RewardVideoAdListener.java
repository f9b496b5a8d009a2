package com.dralarix.fusionsdk.ads.rewardvideo;

/**
 * @Description 激励广告生命周期监听
 */
public interface RewardVideoAdListener {
    /**
     * 广告加载状态回调
     *
     * @param ad
     */
    void onRewardVideoAdLoad(RewardVideoAd ad);

    /**
     * 广告缓存状态回调
     */
    void onRewardVideoCached();

    /**
     * 开始播放
     */
    void onAdShow();

    /**
     * 广告被点击回调
     */
    void onAdClicked();

    /**
     * 广告使用激励，完成广告并应当激励用户
     */
    void onReward();

    /**
     * 广告播放结束
     */
    void onVideoComplete();

    /**
     * 广告播放失败
     */
    void onVideoError();

    /**
     * 广告被关闭
     */
    void onAdClosed();

    /**
     * 广告加载或展示失败回调
     *
     * @param adType       当次广告加载的广告类型
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int adType, int errorCode, String errorMessage);
}
