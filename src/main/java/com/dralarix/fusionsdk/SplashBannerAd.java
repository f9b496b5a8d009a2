/*
 * Adapts a SplashAd into a BannerAd by showing the splash inside a FrameLayout that serves as the
 * banner view. When onSplashAdCreated arrives, the ad is shown into a fresh container and the
 * banner listener gets onBannerAdLoad. Errors, shows and clicks pass through to the banner
 * listener, and close events are ignored.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class SplashBannerAd implements BannerAd,
     SplashAdListener,
     AdDownloadListener {

     public Activity activity;
     public BannerAdListener bannerListener;
     public AdConfig adParams;
     public SplashAd splashAd;
     /**
      * Created in onSplashAdCreated, so getBannerView returns null before then.
      */
     public FrameLayout bannerContainer;
     public AdDownloadListener downloadCallback;

    public SplashBannerAd(Activity activity, AdConfig adParams, BannerAdListener listener) {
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
     public void onSplashAdLoad() {
     }

    @Override
     public void onSplashAdCreated(SplashAd ad) {
         this.splashAd = ad;
        // A fresh container is made on each creation, and showIn fills it before the banner
        // listener is told, so the view is already populated when the listener asks for it.
        bannerContainer = new FrameLayout(activity);
        splashAd.showIn(bannerContainer);
        if (bannerListener != null) {
            bannerListener.onBannerAdLoad(this);
        }
    }

    @Override
     public void onAdShow() {
        if (bannerListener != null) {
            bannerListener.onAdShow();
        }
    }

    @Override
     public void onAdClicked() {
        if (bannerListener != null) {
            // The splash click carries no view, so the container stands in as the clicked view.
            bannerListener.onAdClicked(bannerContainer);
        }
    }

    @Override
     public void onAdClosed() {

     }

    @Override
     public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
     }

    @Override
     public View getBannerView() {
         return this.bannerContainer;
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

}
