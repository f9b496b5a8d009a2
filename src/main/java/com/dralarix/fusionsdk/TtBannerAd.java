/*
 * Adapts a TTNativeExpressAd from the com.bytedance.sdk.openadsdk SDK into a BannerAd. The load
 * callback keeps the first ad, registers this object as both its interaction listener and its
 * download listener, and renders it; onRenderSuccess then reports onBannerAdLoad. Load errors,
 * render failures and an empty list reach the banner listener as onError with provider id 3, and
 * show and click events pass through. Of the download events, only install and finish are
 * forwarded to downloadCallback.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

import java.util.List;

public class TtBannerAd implements BannerAd,
     TTAdNative.NativeExpressAdListener,
     TTNativeExpressAd.ExpressAdInteractionListener,
     TTAppDownloadListener {

     public Activity activity;
     public AdConfig adParams;
     public TTNativeExpressAd expressAd;
     public BannerAdListener bannerListener;
     public AdDownloadListener downloadCallback;

    public TtBannerAd(Activity activity, AdConfig adParams, BannerAdListener listener) {
         this.adParams = adParams;
         this.activity = activity;
         this.bannerListener = listener;
     }

    @Override
     public void onError(int code, String message) {
         if (bannerListener != null) {
             bannerListener.onError(3, code, message);
         }
    }

    @Override
     public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            if (bannerListener != null) {
                bannerListener.onError(3, -1001002001, "ads is empty");
            }
            return;
        }
        // Only the first ad of the list is used.
        expressAd = ads.get(0);
        // The listeners are set before render so the render, show and click callbacks reach this
        // object.
        expressAd.setExpressInteractionListener(this);
        expressAd.setDownloadListener(this);
        expressAd.render();
     }

    @Override
     public void onRenderSuccess(View view, float width, float height) {
        if (bannerListener != null) {
            // getBannerView is usable from this point, since expressAd was stored before
            // rendering.
            bannerListener.onBannerAdLoad(this);
        }
    }

    @Override
     public void onRenderFail(View view, String message, int code) {
        if (bannerListener != null) {
            // Keeps the SDK's code and prefixes its message with "render fail ".
            bannerListener.onError(3, code, "render fail " + message);
        }
    }

    @Override
     public void onAdShow(View view, int type) {
        if (bannerListener != null) {
            bannerListener.onAdShow();
        }
    }

    @Override
     public void onAdClicked(View view, int type) {
        if (bannerListener != null) {
            bannerListener.onAdClicked(view);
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
     public void onIdle() {

     }

    @Override
     public void onInstalled(String fileName, String appName) {
        if (this.downloadCallback != null) {
            this.downloadCallback.onInstalled(fileName, appName);
        }
     }

    @Override
     public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (this.downloadCallback != null) {
            this.downloadCallback.onDownloadFinished(totalBytes, fileName, appName);
        }
     }

    @Override
     public void destroy() {
         // expressAd is assigned only in onNativeExpressAdLoad, so it is null before a load.
         if (expressAd != null) {
             expressAd.destroy();
         }
    }

    @Override
     public View getBannerView() {
         // Needs expressAd from a load; called earlier, it throws a NullPointerException.
         return expressAd.getExpressAdView();
    }
}
