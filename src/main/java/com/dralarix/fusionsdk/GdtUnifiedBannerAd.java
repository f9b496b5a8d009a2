/*
 * Wraps a UnifiedBannerView from the com.qq.e SDK as a BannerAd, built in the constructor with
 * this class passed as its listener. Receipt, exposure, click and no-fill events become
 * BannerAdListener calls, and destroy releases the view. Close, leave-app and overlay callbacks do
 * nothing.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

public class GdtUnifiedBannerAd implements BannerAd,
        UnifiedBannerADListener {

    public UnifiedBannerView bannerView;
    public BannerAdListener listener;

    public GdtUnifiedBannerAd(Activity activity, AdConfig config, BannerAdListener callback) {
        // Unlike GdtBannerAd, no size constant is given and the listener is passed straight to the
        // view's constructor.
        bannerView = new UnifiedBannerView(activity, config.appId, config.slotId, this);
        listener = callback;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void destroy() {
        bannerView.destroy();
    }

    @Override
    public void onADReceive() {
        if (listener != null){
            // Hands over the wrapper, from which the listener can fetch the view through
            // getBannerView.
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
            // Reports the wrapper's banner view as the clicked view.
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

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null){
            // Uses the same leading value 2 as the other Gdt wrappers.
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }
}
