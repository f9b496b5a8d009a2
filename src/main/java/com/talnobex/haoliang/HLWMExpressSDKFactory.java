/*
 * Loads one native express ad for a slot id from FusionAdSDK and places its rendered view in the
 * ViewGroup given at construction. nativeExpressAd initialises the SDK and requests the ad. On
 * load it keeps the first ad and renders it, and a successful render swaps the container's
 * children for the ad view. Load, render and setup failures all reach the XAdNativeExpressListener
 * as onNoAd.
 */
package com.talnobex.haoliang;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.model.AdCode;
import com.talnobex.common.XAdNativeExpressListener;

import java.util.List;

public class HLWMExpressSDKFactory {
    private boolean show_log = true; // 全局调试
    private Activity activity;
    private String mAppId;
    private String mSlotId;
    private ViewGroup mViewgroup;
    /**
     * Holds the ad from the latest load so render can be started on it, and is replaced on each
     * successful load.
     */
    private NativeExpressAd mNativeExpressAd;


    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("HLWMExpressSDKFactory", msg);
        }
    }

    public HLWMExpressSDKFactory(Activity activity, ViewGroup viewGroup, String appId, String slotId, int posType) {
        this.activity = activity;
        this.mViewgroup = viewGroup;
        this.mAppId = appId;
        this.mSlotId = slotId;
    }


    /**
     * Results arrive only through the listener's callbacks, which call it without a null check;
     * only the catch block checks it.
     */
    public void nativeExpressAd(XAdNativeExpressListener wmAdCommonListener) {
        try {
            // The SDK is initialised on every request, before the load starts.
            FusionAdSDK.init(activity);
            // Only one ad is asked for.
            AdCode adCode = new AdCode.Builder().setCodeId(mSlotId)
                    .setAdCount(1)
                    .build();

            FusionAdSDK.loadNativeExpressAd(activity, adCode, new NativeExpressAdListener() {
                @Override
                public void onNativeExpressAdLoad(List<NativeExpressAd> list) {
                    // A null or empty list counts as no fill.
                    if (list == null || list.isEmpty()) {
                        wmAdCommonListener.onNoAd("暂无广告");
                        return;
                    }
                    // onAdReady fires before rendering, so the caller may get onAdReady and then
                    // onNoAd if the render fails.
                    wmAdCommonListener.onAdReady();
                    mNativeExpressAd = list.get(0);

                    mNativeExpressAd.render();
                }

                @Override
                public void onRenderSuccess(NativeExpressAd ad) {
                    LogUtil("onRenderSuccess");
                    // Clearing the container first keeps a single ad view in it when requests
                    // repeat.
                    mViewgroup.removeAllViews();
                    mViewgroup.addView(ad.getNativeExpressView());
                }

                @Override
                public void onRenderFail(NativeExpressAd ad) {
                    LogUtil("onRenderFail");
                    wmAdCommonListener.onNoAd("msg:" + ad.toString());
                }

                @Override
                public void onAdClicked(NativeExpressAd ad, View adView) {
                    LogUtil("onAdClicked");
                    wmAdCommonListener.onClick();
                }

                @Override
                public void onAdShow(NativeExpressAd ad) {
                    LogUtil("onAdShow");
                    wmAdCommonListener.onExposure();
                }

                @Override
                public void onError(int code, int subCode, String msg) {
                    LogUtil("onError" + msg);
                    wmAdCommonListener.onNoAd(msg);
                }
            });
        } catch (Throwable e) {
            // Any Throwable while setting up the request is reported as no ad instead of reaching
            // the caller.
            LogUtil("Throwable" + e.toString());
            if (wmAdCommonListener != null) {
                wmAdCommonListener.onNoAd("暂无广告");
            }
        }

    }
}
