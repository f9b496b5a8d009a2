package com.dralarix.adxsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dralarix.adxsdk.ads.interstitial.XInterstitialAd;
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAdListener;
import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;
import com.dralarix.adxsdk.widget.CrossView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 插屏广告：把请求到的第一条广告(图片或 H5)放进对话框，右上角关闭
 */
public class InterstitialAdImpl implements XInterstitialAd, XNativeAdListener, View.OnClickListener, DialogInterface.OnDismissListener {

    public NativeAdLoader nativeLoader;

    public WeakReference<Activity> activityRef;

    public XInterstitialAdListener listener;

    public XNativeAd nativeAd;

    public Dialog dialog;

    public InterstitialAdImpl(Activity activity, String appId, String adSlotId, String channel, XInterstitialAdListener listener) {
        activityRef = new WeakReference<>(activity);
        nativeLoader = new NativeAdLoader(activity, appId, adSlotId, channel, this);
        this.listener = listener;
    }

    @Override
    public void onNativeAdLoad(List<XNativeAd> ads) {
        if (listener == null || activityRef.get() == null) {
            return;
        }
        if (ads.isEmpty()) {
            listener.onError(AdLoadTask.ERROR_NO_AD, "no ad");
            return;
        }
        nativeAd = ads.get(0);
        listener.onInterstitialAdLoad(this);
    }

    @Override
    public void show(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
        RatioFrameLayout adView = new RatioFrameLayout(activity);
        adView.setAspectRatio(nativeAd.getWidth() > 0 ? nativeAd.getWidth() : 600, nativeAd.getHeight() > 0 ? nativeAd.getHeight() : 500);
        FrameLayout root = new FrameLayout(activity);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BannerAdImpl.showCreative(activity, nativeAd, adView);

        int closeSize = (int) (25 * density);
        CrossView closeView = new CrossView(activity);
        closeView.setCloseSize(closeSize);
        closeView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        closeView.setOnClickListener(this);
        root.addView(closeView, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (listener != null && activityRef.get() != null) {
            listener.onError(code, msg);
        }
    }

    @Override
    public void onAdShow(XNativeAd ad) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClicked(XNativeAd ad, View view) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
