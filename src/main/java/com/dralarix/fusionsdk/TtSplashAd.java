/*
 * Adapts a TTNativeExpressAd into a SplashAd with its own countdown and skip overlay. The load
 * callback keeps the first ad, registers this object as its interaction and download listener, and
 * renders it, and a successful render reports onSplashAdCreated. showIn then places the ad view
 * under a rounded overlay holding a countdown text and a skip text, and starts TtSplashCountdown
 * on the main-thread handler. The countdown ends in onAdClosed, as does a tap on skip, and
 * failures reach the splash listener as onError with provider id 3.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class TtSplashAd implements SplashAd,
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.ExpressAdInteractionListener,
    TTAppDownloadListener {

    public Activity activity;
    public SplashAdListener splashListener;
    public AdConfig adParams;
    /**
     * Null until onNativeExpressAdLoad stores an ad, and showIn reads it without a check, so
     * showIn must follow a successful load.
     */
    public TTNativeExpressAd expressAd;
    public AdDownloadListener downloadCallback;

    public TtSplashAd(Activity activity, AdConfig adParams, SplashAdListener listener) {
        this.adParams = adParams;
        this.activity = activity;
        this.splashListener = listener;
        // The handler is created here even though the field is declared below; the countdown and
        // the skip tap both use it.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Main-looper handler; the skip tap clears all of its callbacks.
     */
    public Handler handler;


    @Override
    public void onError(int code, String message) {
        if (splashListener != null) {
            // SDK errors carry no provider id, so 3 is supplied here.
            splashListener.onError(3, code, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

        // A null or empty list ends the load with an error and stores nothing, so destroy stays a
        // no-op.
        if (ads == null || ads.isEmpty()) {
            if (splashListener != null) {
                splashListener.onError(3, -1005003001, "ads is empty");
            }
            return;
        }
        this.expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        // Registering before render lets the show, click and download events land on this object.
        expressAd.setDownloadListener(this);
        expressAd.render();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (splashListener != null) {
            // expressAd has been rendered by now, so showIn can be called from this point.
            splashListener.onSplashAdCreated(this);
        }
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        if (splashListener != null) {
            // Keeps the SDK's code and prefixes its message with "render fail ".
            splashListener.onError(3, code, "render fail " + message);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (splashListener != null) {
            splashListener.onAdShow();
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (splashListener != null) {
            splashListener.onAdClicked();
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (this.downloadCallback != null) {
            this.downloadCallback.onInstalled(fileName, appName);
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (this.downloadCallback != null) {
            this.downloadCallback.onDownloadFinished(totalBytes, fileName, appName);
        }
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void showIn(ViewGroup viewGroup) {
        // The host is cleared so the new frame becomes its only child.
        viewGroup.removeAllViews();
        View realBannerView = expressAd.getExpressAdView();
        FrameLayout modBannerLayout = new FrameLayout(activity);
        // A 20 dp corner radius gives the overlay background its pill shape.
        int r = CryptoUtils.dpToPx(activity, 20);
        int backColor = Color.parseColor("#FFB8CAE1");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backColor);
        drawable.setCornerRadius(r);
        LinearLayout skipLayout = new LinearLayout(activity);
        skipLayout.setOrientation(LinearLayout.HORIZONTAL);
        skipLayout.setBackgroundDrawable(drawable);
        TextView tvTime = new TextView(activity);
        tvTime.setText("5s");
        tvTime.setTextColor(Color.RED);
        tvTime.setTextSize(16);
        // The remaining seconds are stored as an Integer tag, which TtSplashCountdown casts and
        // decrements.
        tvTime.setTag(5);
        View line = new View(activity);
        line.setBackgroundColor(Color.WHITE);
        TextView skipTv = new TextView(activity);
        skipTv.setText("跳过");
        skipTv.setTextColor(Color.WHITE);
        skipTv.setTextSize(16);
        // Tapping skip stops the countdown and reports onAdClosed at once.
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending tick, so the countdown cannot report onAdClosed again after
                // the skip.
                handler.removeCallbacksAndMessages(null);
                if (splashListener != null) {
                    splashListener.onAdClosed();
                }
            }
        });
        skipLayout.addView(tvTime);
        // A divider 1 dp wide and as tall as the overlay, with 3 dp on either side.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(CryptoUtils.dpToPx(activity, 1), ViewGroup.LayoutParams.MATCH_PARENT);
        lineLp.leftMargin = CryptoUtils.dpToPx(activity,3 );
        lineLp.rightMargin = CryptoUtils.dpToPx(activity, 3);
        skipLayout.addView(line, lineLp);
        skipLayout.addView(skipTv);
        FrameLayout.LayoutParams skipLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipLayoutLp.topMargin = CryptoUtils.dpToPx(activity, 10);
        skipLayoutLp.rightMargin = CryptoUtils.dpToPx(activity, 10);
        // Together with the 10 dp top and right margins, this pins the overlay to the top end
        // corner.
        skipLayoutLp.gravity = Gravity.END;
        skipLayout.setPadding(CryptoUtils.dpToPx(activity, 6), CryptoUtils.dpToPx(activity, 3), CryptoUtils.dpToPx(activity, 6), CryptoUtils.dpToPx(activity, 3));
        skipLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The ad view is added first so the overlay draws over it.
        modBannerLayout.addView(realBannerView);
        modBannerLayout.addView(skipLayout, skipLayoutLp);
        viewGroup.addView(modBannerLayout);
        // The first tick comes one second after showing, and each tick reposts itself one second
        // later.
        handler.postDelayed(new TtSplashCountdown(handler, tvTime, splashListener), 1000);
    }

    /**
     * Countdown step that holds weak references, so a pending post keeps neither the handler, the
     * time text nor the listener reachable. If the text view is gone it does nothing, and if the
     * handler is gone it stops reposting.
     */
    public static class TtSplashCountdown implements Runnable {
        public WeakReference<Handler> handlerRef;
        public WeakReference<TextView> tvRef;
        public WeakReference<SplashAdListener> adListener;
        public TtSplashCountdown(Handler handler, TextView tv, SplashAdListener listener) {
            this.handlerRef = new WeakReference<Handler>(handler);
            this.tvRef = new WeakReference<TextView>(tv);
            this.adListener = new WeakReference<SplashAdListener>(listener);
        }
        @Override
        public void run() {
            TextView tv = tvRef.get();
            if (tv != null) {
                // Starting at 5, the runs at 1 to 5 seconds set the tag to 4, 3, 2, 1 and 0 and
                // repost, and the run at 6 seconds sees 0 and reports onAdClosed.
                int tag = (Integer) tv.getTag();
                if (tag > 0 ) {
                    tag --;
                    // Later ticks show the count with a different suffix from the first "5s"
                    // label.
                    tv.setText(tag + "秒");
                    tv.setTag(tag);
                    Handler h = handlerRef.get();
                    if (h != null) {
                        h.postDelayed(this, 1000);
                    }
                } else{
                    // Nothing is reposted in this branch, so the chain ends after onAdClosed.
                    SplashAdListener listener = adListener.get();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

            }
        }
    }
}
