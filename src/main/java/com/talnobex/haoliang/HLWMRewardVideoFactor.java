/*
 * Loads a vertical reward video ad from FusionAdSDK for one slot and shows it later on request.
 * absReward must run first. It stores the caller's listener, initialises the SDK and starts the
 * load, whose callbacks keep the loaded ad and forward load, show, reward, completion, close,
 * click and error events to that listener. rewardShow then plays the kept ad in the stored
 * activity, or reports no ad if none has loaded. Failures in either step become onNoAD calls
 * rather than exceptions.
 */
package com.talnobex.haoliang;

import android.app.Activity;
import android.util.Log;

import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.model.AdCode;
import com.talnobex.common.XAdRewardVideoListener;

public class HLWMRewardVideoFactor {
    private boolean show_log = true; // 全局调试

    public String appId, posId;

    private Activity mActivity;
    /**
     * Set only by the load callback, so it stays null until a load succeeds, and rewardShow checks
     * for that.
     */
    private RewardVideoAd rewardVideoAd;

    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("HLWMRewardVideoFactor", msg);
        }
    }

    public HLWMRewardVideoFactor(Activity activity, String appId, String slotId, int posType, String channel) {
        this.mActivity = activity;
        this.appId = appId;
        this.posId = slotId;
    }

    /**
     * Kept from absReward so rewardShow and the catch blocks can report failures, and null until
     * absReward runs.
     */
    private XAdRewardVideoListener listener;

    public void absReward(XAdRewardVideoListener wmRewardListener) {

        try {
            this.listener = wmRewardListener;

            FusionAdSDK.init(mActivity);
            AdCode adCode = new AdCode.Builder().setCodeId(posId).setOrientation(AdCode.Orientation.VERTICAL).build();
            FusionAdSDK.loadRewardVideoAd(mActivity, adCode, new RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoad(RewardVideoAd ad) {
                    rewardVideoAd = ad;
                    LogUtil("onLoadSuccess");
                    wmRewardListener.onAdLoad();
                }

                @Override
                public void onRewardVideoCached() {
                    // Caching is only logged, because the listener was already told of the ad in
                    // onRewardVideoAdLoad.
                    LogUtil("onRewardVideoCached");
                }

                @Override
                public void onReward() {
                    LogUtil("onRewardVerify");
                    wmRewardListener.onRewarded("");
                }

                @Override
                public void onAdShow() {
                    LogUtil("onAdShow");
                    wmRewardListener.onExposure();
                }

                @Override
                public void onVideoError() {
                    LogUtil("onVideoError");
                    wmRewardListener.onNoAD("");
                }

                @Override
                public void onVideoComplete() {
                    LogUtil("onVideoComplete");
                    wmRewardListener.onVideoComplete();
                }

                @Override
                public void onAdClosed() {
                    LogUtil("onAdClosed");
                    wmRewardListener.onAdClose();
                }

                @Override
                public void onAdClicked() {
                    LogUtil("onAdClick");
                    wmRewardListener.onClick();
                }

                @Override
                public void onError(int code, int subCode, String msg) {
                    LogUtil("onLoadFail" + code + "---" + subCode + "---" + msg);
                    // The SDK's code, sub-code and message reach only the log, and the listener
                    // gets a fixed message.
                    wmRewardListener.onNoAD("请求数据失败");
                }
            });


        } catch (Throwable e) {
            if (listener != null) {
                listener.onNoAD("暂无广告");
            }
        }
    }

    public void rewardShow() {
        try {
            // Called before the load callback or after a failed load, this shows nothing and sends
            // onNoAD instead.
            if (rewardVideoAd != null) {
                LogUtil("rewardShow");
                rewardVideoAd.show(mActivity);
            } else {
                if (listener != null) {
                    LogUtil("暂无广告");
                    listener.onNoAD("暂无广告");
                }
            }
        } catch (Throwable e) {
            // A Throwable from show is reported to the listener as a load failure.
            if (listener != null) {
                listener.onNoAD("广告加载失败");
            }
        }
    }
}
