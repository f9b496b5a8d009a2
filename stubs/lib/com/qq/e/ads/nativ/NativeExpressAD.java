// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the template ad loader.
package com.qq.e.ads.nativ;

import android.app.Activity;

import com.qq.e.comm.Placeholder;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * The size and app id are ignored in this stub and loads are answered by Placeholder, while the
 * real SDK sizes the template from the ADSize.
 */
public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Activity activity;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Activity activity, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        Placeholder.answer(posId, listener::onNoAD, () -> {
            List<NativeExpressADView> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeExpressADView(activity, listener));
            listener.onADLoaded(ads);
        });
    }
}
