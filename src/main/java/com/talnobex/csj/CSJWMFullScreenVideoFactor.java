/*
 * Loads a full-screen video ad in one call and shows it in a later one. absFullScreen stores the
 * listener, initialises the shared ad manager, creates a TTAdNative on first use and requests the
 * ad. The loaded ad is kept in mttFullVideoAd, and its interaction callbacks are forwarded to the
 * listener. fullScreenShow only works after the load callback has run; until then, or when showing
 * throws, it reports no ad to the stored listener. Both public methods catch every Throwable, so
 * failures surface only through the listener.
 */
package com.talnobex.csj;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.talnobex.common.XAdFullScreenVideoListener;
import com.talnobex.csj.util.TTAdManagerHolder;

public class CSJWMFullScreenVideoFactor {
    private boolean show_log=true;
    private Activity activity;
    private String slotId;
    private String appId;
    private TTAdNative mTTAdNative;
    /**
     * Kept so that fullScreenShow, which takes no listener, can still report failures; set by
     * absFullScreen.
     */
    private XAdFullScreenVideoListener listen;
    /**
     * Null until onFullScreenVideoAdLoad runs, and replaced by each later load.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    public CSJWMFullScreenVideoFactor(final Activity activity, String appId, String slotId) {
        this.activity = activity;
        this.appId = appId;
        this.slotId = slotId;
        LogUtil("CSJWMFullScreenVid"+appId+"--"+slotId);
    }
    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("CSJWMFullScreenVideo", msg);
        }
    }
    /**
     * Only the code id, deep-link support and orientation value 1 are set, with no count or size;
     * null is returned if the builder throws.
     */
    private AdSlot initAdSlot(String posId) {
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告id
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();
        } catch (Throwable e) {

        }
        return adSlot;
    }
    public void absFullScreen(final XAdFullScreenVideoListener wmFullScreenListener) {
        try {
            // Stored before anything that can throw, so both the catch block below and later
            // fullScreenShow calls can reach it.
            listen = wmFullScreenListener;
            TTAdManagerHolder.init(activity, appId);
            if (mTTAdNative == null) {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            }
            LogUtil("absReward");
            AdSlot adSlot=initAdSlot(slotId);
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    LogUtil("onError"+s);
                    wmFullScreenListener.onNoAD(s);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    LogUtil("onFullScreenVideoAdLoad");
                    // onAdLoad is sent before mttFullVideoAd is assigned, so a fullScreenShow call
                    // made synchronously inside onAdLoad on a first load still finds null and
                    // reports no ad.
                    wmFullScreenListener.onAdLoad();
                    mttFullVideoAd=ttFullScreenVideoAd;
                    mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            LogUtil("onAdShow");
                            wmFullScreenListener.onExposure();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            LogUtil("onAdVideoBarClick");
                            wmFullScreenListener.onClick();
                        }

                        @Override
                        public void onAdClose() {
                            LogUtil("onAdClose");
                            wmFullScreenListener.onAdClose();
                        }

                        @Override
                        public void onVideoComplete() {
                            LogUtil("onVideoComplete");
                            wmFullScreenListener.onVideoComplete();
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil("onSkippedVideo");
                            wmFullScreenListener.onSkippedVideo();
                        }
                    });
                }

                @Override
                public void onFullScreenVideoCached() {
                    LogUtil("onFullScreenVideoCached");
                }
            });
        } catch (Throwable e) {
            LogUtil("Throwable"+e.toString());
            if (wmFullScreenListener!=null){
                wmFullScreenListener.onNoAD("暂无广告");
            }

        }
    }
    /**
     * Shows the stored ad on the activity given to the constructor.
     */
    public void fullScreenShow() {
        try {
            if (mttFullVideoAd != null) {
                LogUtil("fullScreenShow");
                mttFullVideoAd.showFullScreenVideoAd(activity);
            } else {
                // If absFullScreen was never called, listen is null and a missing ad produces no
                // callback at all.
                if (listen != null) {
                    LogUtil("暂无广告");
                    listen.onNoAD("暂无广告");
                }
            }
        } catch (Throwable e) {
            // A throw while showing uses a different message from the not-loaded case above, so
            // the listener can tell the two apart.
            if (listen != null) {
                LogUtil("暂无广告"+e);
                listen.onNoAD("广告加载失败");
            }
        }
    }
}
