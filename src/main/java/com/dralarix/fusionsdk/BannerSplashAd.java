/*
 * Turns a loaded BannerAd into a SplashAd with its own skip button and countdown. When the banner
 * reports onBannerAdLoad, the banner is stored and the splash listener gets onSplashAdCreated with
 * this object. showIn then wraps the banner view in a frame with a rounded overlay at the top end
 * and starts BannerSplashCountdown on the main-thread handler. Either the countdown reaching zero
 * or a tap on the skip text ends in onAdClosed, while show, click and error events from the banner
 * pass straight through to the splash listener.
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

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.lang.ref.WeakReference;

public class BannerSplashAd implements SplashAd,
     BannerAdListener,
     AdDownloadListener {

     /**
      * Context for every view that showIn creates.
      */
     public Activity activity;
     public SplashAdListener splashListener;
     public AdConfig adParams;
     /**
      * Main-looper handler that runs the countdown; the skip tap clears every callback on it.
      */
     public Handler handler;
     /**
      * Null until onBannerAdLoad, and showIn reads it without a check, so showIn must come after
      * the load.
      */
     public BannerAd bannerAd;
     /**
      * Target for onInstalled and onDownloadFinished; while it is null those download events are
      * dropped.
      */
     public AdDownloadListener downloadCallback;

    public BannerSplashAd(Activity activity, AdConfig adParams, SplashAdListener adListener) {
         this.adParams = adParams;
         this.activity = activity;
         this.splashListener = adListener;
         this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
     public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onBannerAdLoad(BannerAd ad) {
        // The banner is stored before notifying because the listener may call showIn from inside
        // onSplashAdCreated.
        this.bannerAd = ad;
        if (splashListener != null) {
            splashListener.onSplashAdCreated(this);
        }
    }

    @Override
    public void onAdShow() {
        if (splashListener != null) {
            splashListener.onAdShow();
        }
    }

    @Override
     public void onAdClicked(View view) {
        if (splashListener != null) {
            splashListener.onAdClicked();
        }
    }

    @Override
    public void onError(int providerId, int errCode, String errMsg) {
        if (splashListener != null) {
            splashListener.onError(providerId, errCode, errMsg);
        }
    }


    @Override
     public void showIn(ViewGroup viewGroup) {
         // The host group is cleared first so the new frame becomes its only child.
         viewGroup.removeAllViews();
        View realBannerView = bannerAd.getBannerView();
        FrameLayout modBannerLayout = new FrameLayout(activity);
        // A 20 dp radius gives the overlay background its rounded pill shape.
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
         // The tag holds the remaining seconds as an Integer, and BannerSplashCountdown casts and
         // decrements it, so it must stay an Integer.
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
                // Removing all callbacks cancels the pending countdown step, so onAdClosed is not
                // reported a second time when the count would reach zero.
                handler.removeCallbacksAndMessages(null);
                if (splashListener != null) {
                    splashListener.onAdClosed();
                }
            }
        });
        skipLayout.addView(tvTime);
        // A divider 1 dp wide and as tall as the overlay, with 3 dp on each side, sits between the
        // time text and the skip text.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(CryptoUtils.dpToPx(activity, 1), ViewGroup.LayoutParams.MATCH_PARENT);
         lineLp.leftMargin = CryptoUtils.dpToPx(activity,3 );
        lineLp.rightMargin = CryptoUtils.dpToPx(activity, 3);
        skipLayout.addView(line, lineLp);
        skipLayout.addView(skipTv);
         FrameLayout.LayoutParams skipLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         skipLayoutLp.topMargin = CryptoUtils.dpToPx(activity, 10);
         skipLayoutLp.rightMargin = CryptoUtils.dpToPx(activity, 10);
         // END gravity, together with the 10 dp top and right margins, pins the overlay to the top
         // end corner over the banner.
         skipLayoutLp.gravity = Gravity.END;
        skipLayout.setPadding(CryptoUtils.dpToPx(activity, 6), CryptoUtils.dpToPx(activity, 3), CryptoUtils.dpToPx(activity, 6), CryptoUtils.dpToPx(activity, 3));
        skipLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The banner view goes in first so the overlay, added after it, draws on top.
        modBannerLayout.addView(realBannerView);
        modBannerLayout.addView(skipLayout, skipLayoutLp);
        viewGroup.addView(modBannerLayout);
        // The first tick comes one second after showing, and each tick reposts itself one second
        // later.
        handler.postDelayed(new BannerSplashCountdown(handler, tvTime, splashListener), 1000);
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

    /**
     * Countdown step that holds its handler, time text and listener only weakly, so a pending post
     * keeps none of them reachable. It does nothing once the text view has been collected, and it
     * stops reposting once the handler has been collected.
     */
    public static class BannerSplashCountdown implements Runnable {
         public WeakReference<Handler> handlerRef;
         public WeakReference<TextView> tvRef;
         public WeakReference<SplashAdListener> adListener;
         public BannerSplashCountdown(Handler handler, TextView tv, SplashAdListener listener) {
            this.handlerRef = new WeakReference<Handler>(handler);
            this.tvRef = new WeakReference<TextView>(tv);
            this.adListener = new WeakReference<SplashAdListener>(listener);
        }
        @Override
        public void run() {
            TextView tv = tvRef.get();
            if (tv != null) {
                 // Trace from the starting tag 5: the runs at 1 to 5 seconds set the tag to 4, 3,
                 // 2, 1 and 0 and repost, and the run at 6 seconds finds 0 and reports onAdClosed.
                 int tag = (Integer) tv.getTag();
                if (tag > 0 ) {
                    tag --;
                    // From the first tick on, the text shows the new count with a different suffix
                    // than the initial "5s".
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
