/*
 * Wraps a BannerView from the com.qq.e SDK as a BannerAd. The view is built and its listener set
 * in the constructor, so there is no separate load call here. Receipt, exposure, click and no-fill
 * callbacks become BannerAdListener calls, while close, leave-app and overlay events are ignored.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

public class GdtBannerAd implements BannerAd,
        BannerADListener {

    public BannerView bannerView;
    public BannerAdListener listener;

    public GdtBannerAd(Activity activity, AdConfig config, BannerAdListener callback) {
        // ADSize.BANNER fixes the size; only appId and slotId are read from the config.
        bannerView = new BannerView(activity, ADSize.BANNER, config.appId, config.slotId);
        // All SDK events for this view route through the overrides below.
        bannerView.setADListener(this);
        listener = callback;
    }

    @Override
    public View getBannerView() {
        // Returns the same view for the wrapper's lifetime; callers add it to their layout
        // themselves.
        return bannerView;
    }

    @Override
    public void destroy() {
        bannerView.destroy();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null){
            // Unpacks AdError into code and message, with 2 as the leading argument shared by both
            // Gdt banner wrappers.
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    @Override
    public void onADReceiv() {
        if (listener != null){
            listener.onBannerAdLoad(this);
        }
    }

    @Override
    public void onADExposure() {
        if (listener != null){
            listener.onAdShow();
        }
    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onADClicked() {
        if (listener != null){
            // Passes the wrapper's own banner view as the clicked view.
            listener.onAdClicked(bannerView);
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
}
