/*
 * Wraps a TTRewardVideoAd as a RewardVideoAd. loadAd initialises the TT SDK, builds an AdSlot
 * carrying reward and orientation settings, and requests the ad with this object as listener.
 * onRewardVideoAdLoad stores the ad and registers this object for playback and download events
 * before telling the RewardVideoAdListener, and show then plays the stored ad. Skipping and
 * closing both surface as onAdClosed, and a reward is reported only when the SDK verifies it.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

public class ToutiaoRewardVideoAd implements RewardVideoAd,
        TTAdNative.RewardVideoAdListener,
        TTRewardVideoAd.RewardAdInteractionListener,
        TTAppDownloadListener {

    public Activity activity;
    /**
     * Null until onRewardVideoAdLoad; show relies on it.
     */
    public TTRewardVideoAd rewardVideoAd;
    public AdConfig adParams;
    public RewardVideoAdListener listener;
    /**
     * Left null by the constructor; set it to receive download-finished and installed events.
     */
    public AdDownloadListener downloadListener;

    public ToutiaoRewardVideoAd(Activity activity, AdConfig config, RewardVideoAdListener callback) {
        this.adParams = config;
        this.activity = activity;
        this.listener = callback;

    }

    @Override
    public void show(Activity activity) {
        // Uses the activity passed here, not the one kept from construction.
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(3, code, message);
        }
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
        rewardVideoAd = ad;
        // Registered on the loaded ad because that object exists only from this callback on.
        rewardVideoAd.setRewardAdInteractionListener(this);
        rewardVideoAd.setDownloadListener(this);
        if (listener != null) {
            listener.onRewardVideoAdLoad(this);
        }
    }

    @Override
    public void onRewardVideoCached() {
        if (listener != null) {
            listener.onRewardVideoCached();
        }
    }


    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        // A click on the video bar is the only event mapped to onAdClicked.
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            listener.onVideoError();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // Unverified rewards are dropped, and the amount and name are not passed on; for example,
        // rewardVerify false with amount 1 produces no call.
        if (listener != null && rewardVerify) {
            listener.onReward();
        }
    }

    @Override
    public void onSkippedVideo() {
        if (listener != null) {
            // A skip is reported the same way as a normal close.
            listener.onAdClosed();
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName, appName);
        }
    }

    public void loadAd() {
        Context context = activity.getApplicationContext();
        // Passed to initialisation; the other Toutiao wrappers pass the same empty array inline.
        int[] directDownloadNetworkType = new int[] {};
        TTAdConfig.Builder ttBuilder = new TTAdConfig.Builder()
                .appId(adParams.appId)
                .useTextureView(true)
                .appName(adParams.appName);
        TTAdManager ttAdManager = TTAdInitializer.initTTAdSdk(ttBuilder, directDownloadNetworkType, context);
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        // The reward name and amount are fixed here rather than read from AdConfig, while the
        // config's screenType sets the orientation.
        AdSlot adSlot = new AdSlot.Builder().
                setCodeId(adParams.slotId).
                setSupportDeepLink(true).
                setImageAcceptedSize(adParams.width, adParams.height).
                setRewardName("reward"). //奖励的名称
                setRewardAmount(1).  //奖励的数量
                setUserID(""). //用户id
                setOrientation(adParams.screenType).
                build();
        // The result comes back through onRewardVideoAdLoad or onError.
        ttAdNative.loadRewardVideoAd(adSlot, this);
    }
}
