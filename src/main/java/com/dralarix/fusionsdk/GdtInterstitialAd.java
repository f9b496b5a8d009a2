/*
 * Wraps an InterstitialAD from the com.qq.e library behind the SDK's InterstitialAd interface. It
 * registers itself as that ad's listener and relays each library event to the caller's
 * InterstitialAdListener. The constructor creates the library ad from the config's appId and
 * slotId. show and destroy forward directly to the library object.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏（旧版 InterstitialAD）
 */
public class GdtInterstitialAd implements InterstitialAd, InterstitialADListener {
    public InterstitialAD interstitialAD;
    public InterstitialAdListener listener;

    public GdtInterstitialAd(Activity activity, AdConfig config, InterstitialAdListener listener) {
        this.listener = listener;
        interstitialAD = new InterstitialAD(activity, config.appId, config.slotId);
        // Registering this object is what routes the library's callbacks into the relay methods
        // below.
        interstitialAD.setADListener(this);
    }

    @Override public void show(Activity activity) { interstitialAD.show(activity); }
    @Override public void destroy() { interstitialAD.destroy(); }
    /**
     * Passes this wrapper, not the library object, so the caller sees only the InterstitialAd
     * interface.
     */
    @Override public void onADReceive() { if (listener != null) listener.onInterstitialAdLoad(this); }
    /**
     * The fixed first argument 2 is passed alongside the library's own error code and message.
     */
    @Override public void onNoAD(AdError e) { if (listener != null) listener.onError(2, e.getErrorCode(), e.getErrorMsg()); }
    /**
     * Opening and leaving the application are not forwarded. Exposure is what the listener
     * receives as onAdShow.
     */
    @Override public void onADOpened() { }
    @Override public void onADExposure() { if (listener != null) listener.onAdShow(); }
    @Override public void onADClicked() { if (listener != null) listener.onAdClicked(); }
    @Override public void onADLeftApplication() { }
    @Override public void onADClosed() { if (listener != null) listener.onAdClosed(); }
}
