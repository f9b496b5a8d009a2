/*
 * Loads native express ads through the com.qq.e SDK and reports them to the module's
 * NativeExpressAdListener. loadAd asks the SDK for the configured number of ads. onADLoaded wraps
 * each returned NativeExpressADView in a GdtExpressAdWrapper and records the pair in adViewMap.
 * The SDK's exposure, click and render callbacks name only the view, so they use the map to pass
 * the matching wrapper on. Destroying a wrapper destroys its view and drops it from the map.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNativeExpressLoader implements NativeExpressAD.NativeExpressADListener {

    public AdConfig slotConfig;
    public NativeExpressAD nativeExpressAD;
    public NativeExpressAdListener listener;
    public Map<NativeExpressADView, NativeExpressAd> adViewMap;

    public GdtNativeExpressLoader(Activity activity, AdConfig slotConfig, NativeExpressAdListener listener) {
        this.slotConfig = slotConfig;
        // Ads are requested at full width with an automatic height, using the slot's app id and
        // slot id; this object receives every SDK callback.
        nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), slotConfig.appId, slotConfig.slotId, this);
        this.listener = listener;
    }

    public void loadAd() {
        // Asks for adCount ads; the answer arrives later through onADLoaded or onNoAD.
        nativeExpressAD.loadAD(slotConfig.adCount);
    }

    @Override
    public void onNoAD(AdError error) {
        if (null != listener) {
            // The first argument, 2, is the same value as the slot type that NativeExpressAdLoader
            // routes to this class.
            listener.onError(2, error.getErrorCode(), error.getErrorMsg());
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        if (null != ads && !ads.isEmpty()) {
            // the ads of an earlier load keep their wrappers until destroyed: their callbacks still find them
            if (null == adViewMap) {
                adViewMap = new HashMap<>();
            }
            List<NativeExpressAd> expressAds = new ArrayList<>();
            for (NativeExpressADView adView : ads) {
                GdtExpressAdWrapper wrapper = new GdtExpressAdWrapper(adView);
                expressAds.add(wrapper);
                adViewMap.put(adView, wrapper);
            }
            if (null != listener) {
                listener.onNativeExpressAdLoad(expressAds);
            }
        } else {
            // A null or empty result is reported as an error, not as a load, so the listener never
            // receives an empty list from this class.
            if (null != listener) {
                listener.onError(2, -1003006001, "ads is empty");
            }
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        if (null != listener) {
            // HashMap.get gives null for a view that is not in the map, either because it was
            // never loaded here or because it was already destroyed, so the listener then receives
            // a null ad.
            listener.onAdShow(adViewMap.get(adView));
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        if (null != listener) {
            listener.onAdClicked(adViewMap.get(adView), adView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        if (null != listener) {
            listener.onRenderSuccess(adViewMap.get(adView));
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        if (null != listener) {
            listener.onRenderFail(adViewMap.get(adView));
        }
    }

    public class GdtExpressAdWrapper implements NativeExpressAd {

        public NativeExpressADView expressView;

        public GdtExpressAdWrapper(NativeExpressADView expressView) {
            this.expressView = expressView;
        }

        @Override
        public void render() {
            expressView.render();
        }

        @Override
        public View getNativeExpressView() {
            return expressView;
        }

        @Override
        public void destroy() {
            expressView.destroy();
            // After this removal, later SDK callbacks for this view pass null instead of the
            // destroyed wrapper.
            adViewMap.remove(expressView);
        }
    }
}
