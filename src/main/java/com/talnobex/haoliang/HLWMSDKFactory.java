/*
 * Loads one splash ad from FusionAdSDK for a slot and shows it in the ViewGroup given at
 * construction. splash initialises the SDK and starts the load. As soon as the ad object is
 * created it is kept and shown in the container. Exposure, click, close and error events are
 * forwarded to the XAdSplashListener as onExposure, onClick, onAdDismissed and onNoAd.
 */
package com.talnobex.haoliang;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;
import com.dralarix.fusionsdk.model.AdCode;
import com.talnobex.common.XAdSplashListener;

public class HLWMSDKFactory {
    private boolean show_log = true; // 全局调试
    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("HLWMSDKFactory", msg);
        }
    }

    private String appId, slotId;

    private Activity mActivity;
    private ViewGroup mViewgroup;

    /**
     * Written and used only in onSplashAdCreated.
     */
    private SplashAd mSplashAd;

    public HLWMSDKFactory(Activity activity, ViewGroup viewGroup, String appId, String slotId) {
        this.mActivity = activity;
        this.mViewgroup = viewGroup;
        this.appId = appId;
        this.slotId = slotId;
    }

    public void splash(XAdSplashListener xAdSplashListener) {

        try {
            FusionAdSDK.init(mActivity);
            AdCode adCode = new AdCode.Builder().setCodeId(slotId).build();
            FusionAdSDK.loadSplashAd(mActivity, adCode, new SplashAdListener() {
                @Override
                public void onSplashAdCreated(SplashAd ad) {
                    LogUtil("onSplashAdCreated");
                    mSplashAd = ad;
                    // Showing happens at creation, not in onSplashAdLoad, which only logs.
                    mSplashAd.showIn(mViewgroup);
                }

                @Override
                public void onSplashAdLoad() {
                    LogUtil("onSplashAdLoad");
                }

                @Override
                public void onAdShow() {
                    LogUtil("onAdShow");
                    xAdSplashListener.onExposure();
                }

                @Override
                public void onError(int code, int subCode, String msg) {
                    LogUtil("onError--" +msg);
                    xAdSplashListener.onNoAd(msg);
                }

                @Override
                public void onAdClicked() {
                    LogUtil("onAdClicked");
                    xAdSplashListener.onClick();
                }

                @Override
                public void onAdClosed() {
                    LogUtil("onAdClosed");
                    xAdSplashListener.onAdDismissed();
                }


            });
        } catch (Throwable throwable) {

        }
    }
}
