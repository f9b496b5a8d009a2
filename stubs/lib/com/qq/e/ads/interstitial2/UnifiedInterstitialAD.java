// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the unified interstitial: loaded, show() puts the
// placeholder in a dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.Placeholder;
import com.qq.e.comm.PlaceholderDialog;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answer(posId, listener::onNoAD, listener::onADReceive);
    }

    public void show(Activity activity) {
        dialog = PlaceholderDialog.show(activity, "Interstitial", () -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClicked, listener::onADClosed);
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
    }
}
