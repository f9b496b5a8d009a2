/*
 * Wraps a RewardVideoAD from the com.qq.e SDK as a RewardVideoAd. The SDK object is created in the
 * constructor with this class as its listener. Its load, cache, show, click, reward, completion,
 * close and error callbacks are forwarded one to one to the RewardVideoAdListener, and onADExpose
 * is ignored. show plays the ad through showAD.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

public class GdtRewardVideoAd implements RewardVideoAd,
        RewardVideoADListener {

    public RewardVideoAD rewardVideoAd;
    public RewardVideoAdListener listener;
    /**
     * Only appId and slotId are read from it, both in the constructor.
     */
    public AdConfig adParams;

    public GdtRewardVideoAd(Activity activity, AdConfig config, RewardVideoAdListener callback) {
        adParams = config;
        rewardVideoAd = new RewardVideoAD(activity, adParams.appId, adParams.slotId, this);
        listener = callback;
    }


    @Override
    public void onADLoad() {
        if (listener != null) {
            // Hands this wrapper, not the SDK object, to the listener, so callers keep working
            // through the RewardVideoAd interface.
            listener.onRewardVideoAdLoad(this);
        }
    }

    @Override
    public void onVideoCached() {
        if (listener != null) {
            listener.onRewardVideoCached();
        }
    }

    @Override
    public void onADShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        if (listener != null) {
            // Forwarded with no amount or name, so listeners learn only that a reward was granted.
            listener.onReward();
        }
    }

    @Override
    public void onADClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onADClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onError(AdError adError) {
        if (listener != null) {
            // Same leading value 2 as GdtBannerAd.
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is not used; the ad is played through the SDK object created with
        // the constructor's activity.
        rewardVideoAd.showAD();
    }
}
