/*
 * Wraps a native express ad so it can be shown as an interstitial. Calls must run in order:
 * onNativeExpressAdLoad takes the first ad and renders it, onRenderSuccess then hands this object
 * to the listener, and only after that may show or destroy run, since both use nativeAd without a
 * null check. show puts the express view and a close button into a non-cancelable dialog, and the
 * close click dismisses it and reports onAdClosed.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.List;

/**
 * Shows a native express ad in a dialog as an interstitial. Native callbacks go to adListener.
 * Download callbacks go to downloadListener, which is assigned from outside.
 */
public class InterstitialAdImpl implements InterstitialAd, NativeExpressAdListener, AdDownloadListener, View.OnClickListener {

    public InterstitialAdListener adListener;
    public NativeExpressAd nativeAd;
    public AdConfig config;
    public Activity activity;

    public Dialog dialog;

    public AdDownloadListener downloadListener;

    @Override
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        nativeAd.destroy();
    }


    public InterstitialAdImpl(final Activity activity, final AdConfig config, final InterstitialAdListener adListener) {
        this.config = config;
        this.activity = activity;
        this.adListener = adListener;
    }

    @Override
    public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {
        // Only the first ad is used; the render result comes back later through onRenderSuccess or
        // onRenderFail.
        if (ads != null && !ads.isEmpty()) {
            nativeAd = ads.get(0);
            nativeAd.render();
        } else {
            if (adListener != null) {
                adListener.onError(config.type, -1002004003, "ads is empty");
            }
        }
    }

    @Override
    public void show(Activity activity) {

        // Each call builds a new dialog from the given activity rather than the stored one,
        // replacing the dialog reference that destroy and onClick use.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View expressView = nativeAd.getNativeExpressView();
        View close = new CloseButtonView(activity);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(expressView);
        // Converts 25dp to pixels for the close button, e.g. 75 px at a display density of 3.0.
        int dpSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpSize, dpSize);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        // Added after the express view, so the close button sits on top of it in the FrameLayout's
        // top-right corner.
        frameLayout.addView(close, layoutParams);
        close.setOnClickListener(this);

        dialog.setContentView(frameLayout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent, full-width window whose height wraps the ad's content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside taps cannot close the dialog, so the close button is the only
        // path to onAdClosed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public void onAdClicked(NativeExpressAd view, View nativeExpressView) {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void onAdShow(NativeExpressAd view) {
        if (adListener != null) {
            adListener.onAdShow();
        }
    }


    @Override
    public void onRenderSuccess(NativeExpressAd view) {
        if (adListener != null) {
            // Passes this object so the caller can call show once the ad is rendered.
            adListener.onInterstitialAdLoad(this);
        }
    }

    @Override
    public void onRenderFail(NativeExpressAd view) {
        if (adListener != null) {
            adListener.onError(config.type, -1002004004, "render fail");
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName, appName);
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
        }
    }



    /**
     * Errors from the native ad pass through with their own ad type and code, whereas local errors
     * use config.type.
     */
    @Override
    public void onError(int adType, int errorCode, String errorMessage) {
        if (adListener != null) {
            adListener.onError(adType, errorCode, errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // dialog is only set in show, which registers this click handler, so it exists here;
        // onAdClosed is reported even if the dialog was already dismissed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

}
