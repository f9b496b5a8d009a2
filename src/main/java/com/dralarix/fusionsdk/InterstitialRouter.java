/*
 * Shows a loaded banner as an interstitial. The banner side calls onBannerAdLoad, which keeps the
 * BannerAd and reports this router to the InterstitialAdListener as a loaded interstitial. show
 * then builds a title-less, non-cancelable Dialog that holds the banner view, with a close button
 * pinned to the top-right corner. Banner errors, clicks and shows are forwarded to the
 * interstitial listener, and download events go to downloadListener when it is set.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

/**
 * 横幅当插屏用：横幅放进对话框，右上角关闭
 */
public class InterstitialRouter implements InterstitialAd, BannerAdListener, AdDownloadListener {
    public Activity activity;
    public AdConfig adConfig;
    public InterstitialAdListener listener;
    public AdDownloadListener downloadListener;
    public BannerAd bannerAd;
    public Dialog dialog;

    public InterstitialRouter(Activity activity, AdConfig adConfig, InterstitialAdListener listener) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public void onBannerAdLoad(BannerAd ad) {
        // Must run before show, because show reads bannerAd without a null check.
        bannerAd = ad;
        if (listener != null) listener.onInterstitialAdLoad(this);
    }

    @Override
    public void show(Activity activity) {
        // A new Dialog is made on every show and kept in dialog, so destroy can dismiss the one
        // currently on screen.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(bannerAd.getBannerView());
        // Converts 25 dp to whole pixels for the close button's width and height. At density 2.0
        // this is 50 px, and at 3.0 it is 75 px.
        int dpSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpSize, dpSize);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        View close = new CloseButtonView(activity);
        frameLayout.addView(close, layoutParams);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onAdClosed();
        });
        dialog.setContentView(frameLayout);
        // The back key and outside taps cannot close the dialog, so the user must press the close
        // button. In this class that button is the one place onAdClosed is reported.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void destroy() {
        // The isShowing check lets destroy run whether or not show was called, and after the user
        // has already closed the dialog.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override public void onError(int adType, int errorCode, String errorMessage) { if (listener != null) listener.onError(adType, errorCode, errorMessage); }
    @Override public void onAdClicked(View view) { if (listener != null) listener.onAdClicked(); }
    @Override public void onAdShow() { if (listener != null) listener.onAdShow(); }
    @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) { if (downloadListener != null) downloadListener.onDownloadFinished(totalBytes, fileName, appName); }
    @Override public void onInstalled(String fileName, String appName) { if (downloadListener != null) downloadListener.onInstalled(fileName, appName); }
}
