/*
 * Lets a reward video stand in for an interstitial. When the reward video side delivers a
 * RewardVideoAd to onRewardVideoAdLoad, the router keeps it and reports itself to the
 * InterstitialAdListener as loaded; show then plays that reward video. Show, click, close and
 * error callbacks are forwarded to the interstitial listener. Download events go to
 * downloadListener when it is set. Reward, caching and video completion or error events are
 * dropped.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

/**
 * 激励视频当插屏用
 */
public class RewardAdRouter implements InterstitialAd, RewardVideoAdListener, AdDownloadListener {
    public Activity activity;
    public AdConfig adConfig;
    public InterstitialAdListener listener;
    public AdDownloadListener downloadListener;
    public RewardVideoAd rewardVideoAd;

    public RewardAdRouter(Activity activity, AdConfig adConfig, InterstitialAdListener listener) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public void onRewardVideoAdLoad(RewardVideoAd ad) {
        // Must be set before show, which calls rewardVideoAd without a null check. A later load
        // replaces the earlier ad.
        rewardVideoAd = ad;
        if (listener != null) listener.onInterstitialAdLoad(this);
    }

    @Override public void show(Activity activity) { rewardVideoAd.show(activity); }
    @Override public void destroy() { }
    @Override public void onRewardVideoCached() { }
    @Override public void onAdShow() { if (listener != null) listener.onAdShow(); }
    @Override public void onAdClicked() { if (listener != null) listener.onAdClicked(); }
    @Override public void onReward() { }
    @Override public void onVideoComplete() { }
    @Override public void onVideoError() { }
    @Override public void onAdClosed() { if (listener != null) listener.onAdClosed(); }
    @Override public void onError(int adType, int errorCode, String errorMessage) { if (listener != null) listener.onError(adType, errorCode, errorMessage); }
    @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) { if (downloadListener != null) downloadListener.onDownloadFinished(totalBytes, fileName, appName); }
    @Override public void onInstalled(String fileName, String appName) { if (downloadListener != null) downloadListener.onInstalled(fileName, appName); }
}
