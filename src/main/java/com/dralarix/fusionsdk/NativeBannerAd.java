/*
 * Adapts a NativeExpressAd into a BannerAd. onNativeExpressAdLoad keeps the first ad of the list
 * and renders it, and only a successful render reports onBannerAdLoad. An empty list or a failed
 * render reports onError with adParams.type as the provider id. Show and click events pass through
 * to the banner listener, and getBannerView hands out the rendered ad's view.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.List;

public class NativeBannerAd implements BannerAd, NativeExpressAdListener, AdDownloadListener {

     public Activity activity;
     public BannerAdListener bannerListener;
     public AdConfig adParams;
     public NativeExpressAd nativeExpressAd;
     /**
      * Download target; install and finish events are dropped while it is null.
      */
     public AdDownloadListener downloadCallback;

    public NativeBannerAd(Activity activity, AdConfig adParams, BannerAdListener listener) {
         this.adParams = adParams;
         this.activity = activity;
         this.bannerListener = listener;
     }

    @Override
     public void onError(int providerId, int errCode, String errMsg) {
         if (bannerListener != null) {
             bannerListener.onError(providerId, errCode, errMsg);
         }
    }

    @Override
     public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {

        // A null or empty list ends the load with an error and stores nothing, so destroy stays a
        // no-op.
        if (ads == null || ads.isEmpty()) {
            if (bannerListener != null) {
                bannerListener.onError(this.adParams.type, -1001004003, "ads is empty");
            }
            return;
        }
        // Only the first ad is used; the rest of the list is ignored.
        this.nativeExpressAd = ads.get(0);
        nativeExpressAd.render();
    }

    @Override
     public void onRenderSuccess(NativeExpressAd ad) {
        if (bannerListener != null) {
            // The banner is reported loaded only after rendering, so getBannerView has a view to
            // return.
            bannerListener.onBannerAdLoad(this);
        }
     }

    @Override
     public void onRenderFail(NativeExpressAd ad) {
        if (bannerListener != null) {
            bannerListener.onError(this.adParams.type, -1001004004, "render fail");
        }
     }

    @Override
     public void onAdShow(NativeExpressAd ad) {
        if (bannerListener != null) {
            bannerListener.onAdShow();
        }
    }

    @Override
     public void onAdClicked(NativeExpressAd ad, View view) {
    if (bannerListener != null) {
            bannerListener.onAdClicked(view);
        }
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
         // nativeExpressAd is assigned only in onNativeExpressAdLoad, so it is null before a load.
         if (nativeExpressAd != null) {
             nativeExpressAd.destroy();
         }
    }

    @Override
     public View getBannerView() {
         // nativeExpressAd is dereferenced without a check, so this works only after
         // onNativeExpressAdLoad has stored an ad.
         return this.nativeExpressAd.getNativeExpressView();
    }
}
