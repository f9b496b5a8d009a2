// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the old interstitial: loaded, show() puts the
// placeholder in a dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.Placeholder;
import com.qq.e.comm.PlaceholderDialog;

public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private InterstitialADListener listener;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answer(posId, e -> listener.onNoAD(e), () -> listener.onADReceive());
    }

    public void show(Activity activity) {
        dialog = PlaceholderDialog.show(activity, "Interstitial", () -> {
            listener.onADOpened();
            listener.onADExposure();
        }, () -> listener.onADClicked(), () -> listener.onADClosed());
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
    }
}
