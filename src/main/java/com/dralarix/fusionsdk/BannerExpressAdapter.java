/*
 * Adapts a banner ad's callbacks to the express-ad listener interface, so a banner can be handled
 * like a native express ad. A caller passes this object to a banner loader as its
 * BannerAdListener. onBannerAdLoad wraps the banner in a BannerExpressAdWrapper, stores it in
 * bannerAd and hands a one-element list to the listener; later show and click callbacks pass that
 * same wrapper. Download and install events go on to downloadListener, which the caller sets after
 * construction.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class BannerExpressAdapter implements BannerAdListener, AdDownloadListener {

    public AdConfig slotConfig;
    public Activity activity;
    public NativeExpressAdListener listener;
    /**
     * Wrapper built by the latest onBannerAdLoad; show and click events report it, so they refer
     * to whichever banner loaded last.
     */
    public NativeExpressAd bannerAd;
    /**
     * The constructor leaves this null; download and install events are dropped until a caller
     * assigns it.
     */
    public AdDownloadListener downloadListener;

    public BannerExpressAdapter(Activity activity, AdConfig slotConfig, NativeExpressAdListener listener) {
        this.slotConfig = slotConfig;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBannerAdLoad(BannerAd ad) {
        List<NativeExpressAd> ads = new ArrayList<>();
        bannerAd = new BannerExpressAdWrapper(ad);
        ads.add(bannerAd);
        if (null != listener) {
            listener.onNativeExpressAdLoad(ads);
        }
    }

    @Override
    public void onAdShow() {
        if (null != listener) {
            listener.onAdShow(bannerAd);
        }
    }

    @Override
    public void onAdClicked(View view) {
        if (null != listener) {
            listener.onAdClicked(bannerAd, view);
        }
    }

    @Override
    public void onError(int sdk, int code, String message) {
        if (null != listener) {
            listener.onError(sdk, code, message);
        }
    }

    @Override
    public void onDownloadFinished(long bytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(bytes, fileName, appName);
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName, appName);
        }
    }

    /**
     * Presents a loaded banner through the express-ad interface: the view is the banner's own
     * view, and destroy is passed to the banner.
     */
    public class BannerExpressAdWrapper implements NativeExpressAd {

        public BannerAd bannerView;

        public BannerExpressAdWrapper(BannerAd bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public void render() {
            // the banner is already rendered once loaded
            listener.onRenderSuccess(BannerExpressAdWrapper.this);
        }

        @Override
        public View getNativeExpressView() {
            return bannerView.getBannerView();
        }

        @Override
        public void destroy() {
            bannerView.destroy();
        }
    }
}
