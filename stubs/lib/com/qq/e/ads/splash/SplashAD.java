// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): a splash: fetched, the placeholder is put into the
// container (present, then exposure once on screen), ticks each second and is dismissed after 5 s; a tap
// is a click.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.Placeholder;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Placeholder.answer(posId, listener::onNoAD, () -> {
            container.addView(Placeholder.view(activity, "Splash", listener::onADExposure, listener::onADClicked),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADPresent();
            for (int s = 1; s <= 5; s++) {
                long left = 5000 - s * 1000L;
                Placeholder.MAIN.postDelayed(() -> {
                    listener.onADTick(left);
                    if (left == 0) listener.onADDismissed();
                }, s * 1000L);
            }
        });
    }
}
