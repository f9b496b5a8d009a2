/*
 * Drives an interstitial template ad through three steps that must run in order. topup stores the
 * listener, initialises the shared ad manager and creates the TTAdNative. loadAd does nothing
 * until that has happened; after that it requests one ad at SizeSet's popup size, keeps it in ttAd
 * and renders it. showAd then displays the stored ad on the activity, and closeAd and destroyAd
 * each call destroy on it. Every public method catches Throwable and reports only through the
 * listener, when one is set.
 */
package com.talnobex.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.talnobex.common.CSJWMInterListener;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

import java.util.List;

/**
 * 类--作用：插屏
 */
public class CSJWMPopupSDKFactory {
    private boolean show_log=true;
    private Activity activity;
    private String appId;
    private String posId;
    private TTAdNative mTTAdNative;
    /**
     * Set only by topup; every callback checks it for null, so a load without a listener runs
     * silently.
     */
    private CSJWMInterListener listener;
    /**
     * Null until a load returns a non-empty list, and replaced by each later load.
     */
    private TTNativeExpressAd ttAd;
    public CSJWMPopupSDKFactory(Activity activity, String appId, String posId) {
        this.activity=activity;
        this.appId = appId;
        this.posId = posId;
    }
    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("CSJWMPopupSDKFactory", msg);
        }
    }
    /**
     * Asks for one ad at the popup dimensions; null is returned if the builder throws.
     */
    private AdSlot initAdSlot(String posId, int adCount) {
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告id
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求的条数为1
                    .setExpressViewAcceptedSize(SizeSet.popWidth,SizeSet.popHeight)
                    .build();
        } catch (Throwable e) {

        }
        return adSlot;
    }
    /**
     * Does nothing when no ad has loaded, and exceptions from destroy are swallowed.
     */
    public void closeAd() {
        try {
            if (ttAd!=null){
                ttAd.destroy();
            }
        } catch (Throwable e) {

        }
    }
    public void destroyAd() {
        try {
            if (ttAd!=null){
                ttAd.destroy();
            }
        } catch (Throwable e) {

        }
    }
    public void loadAd() {
        try {
            LogUtil("loadAd");
            // Without a prior topup mTTAdNative is null, so this returns with no request and no
            // callback.
            if (mTTAdNative!=null){
                AdSlot adSlot = initAdSlot(posId, 3);
                mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil("onError"+s);
                        if (listener!=null){
                            listener.onNoAd("code: "+i+"  message: "+s);
                        }
                    }
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // A null or empty result returns silently, with no onAdReady or onNoAd.
                        if (list==null||list.size()==0) return;
                        ttAd=list.get(0);
                        // onAdReady is sent before render, so onNoAd can still follow if rendering
                        // fails.
                        if (listener!=null){
                            listener.onAdReady();
                        }
                        ttAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdDismiss() {
                                LogUtil("onAdDismiss");
                                if (listener!=null){
                                    listener.onAdClose();
                                }
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                LogUtil("onAdShow");
                                if (listener!=null){
                                    listener.onExposure();
                                }
                            }

                            @Override
                            public void onAdClicked(View view, int i) {
                                LogUtil("onAdClicked");
                                if (listener!=null){
                                    listener.onClick();
                                }
                            }

                            @Override
                            public void onRenderSuccess(View view, float v, float v1) {
                                // A successful render is only logged, and showAd does not wait for
                                // it; it checks only that ttAd is set.
                                Log.e("ExpressView","渲染成功");
                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {
                                Log.e("ExpressView","msg--"+s);
                                if (listener!=null){
                                    listener.onNoAd(""+s);
                                }

                            }
                        });
                        // The render result arrives through onRenderSuccess or onRenderFail above.
                        ttAd.render();
                    }
                });
            }
        } catch (Throwable e) {
            LogUtil("Throwable"+e.toString());
            if (listener!=null){
                listener.onNoAd("暂无广告");
            }
        }
    }

    public void showAd() {
        // Before an ad has loaded the listener is told there is none; an exception here is swallowed.
        try {
            if (ttAd!=null){
                ttAd.showInteractionExpressAd(activity);
            } else if (listener!=null){
                listener.onNoAd("暂无广告");
            }
        } catch (Throwable e) {

        }
    }
    public void topup(final CSJWMInterListener wmInterListener) {
        try {
            // Stored before init so the catch block, loadAd and showAd can all report through it.
            listener=wmInterListener;
            TTAdManagerHolder.init(activity, appId);
            // Created once per instance; loadAd depends on this being non-null.
            if (mTTAdNative == null) {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            }
        } catch (Throwable e) {
            if (listener!=null){
                listener.onNoAd("暂无广告");
            }
        }

    }
}
