/*
 * Adapts an AdxSDK banner to the fusion BannerAd interface. loadAd asks AdxSDK for a banner using
 * the config's channel, app and slot ids, with this adapter as the callback. The delivered
 * XBannerAd is stored so getBannerView can return its view. Click and show callbacks pass straight
 * to the fusion listener, load passes this adapter, and errors are forwarded with a fixed leading
 * 1.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.adxsdk.ads.banner.XBannerAd;
import com.dralarix.adxsdk.ads.banner.XBannerAdListener;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

public class BannerAdAdapter implements BannerAd, XBannerAdListener {
    public AdConfig config;
    public Activity activity;
    public XBannerAd xBannerAd;
    public BannerAdListener listener;

    public BannerAdAdapter(Activity activity, AdConfig config, BannerAdListener listener) {
        this.config = config;
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd(){
        AdxSDK.loadBannerAd(activity, config.channelId, config.appId, config.slotId, this);
    }

    @Override
    public View getBannerView() {
        return xBannerAd.getBannerView();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBannerAdLoad(XBannerAd xBannerAd) {
        this.xBannerAd = xBannerAd;
        if(listener!=null)
            listener.onBannerAdLoad(this);
    }

    @Override
    public void onAdClicked(View view) {
        if(listener!=null)
            listener.onAdClicked(view);
    }

    @Override
    public void onAdShow() {
        if(listener!=null)
            listener.onAdShow();
    }

    @Override
    public void onError(int code, String message) {
        // The first argument is a fixed 1, not a type read from config; AdxSDK's code and message
        // pass through unchanged.
        if(listener!=null)
            listener.onError(1, code, message);
    }
}
