/*
 * Wraps the com.qq.e SplashAD as a SplashAd. loadAd has the SDK fetch and show into an off-screen
 * FrameLayout and starts a main-thread poll. Whichever comes first, the poll seeing a child view
 * or onADPresent, calls notifyAdCreated, which reports onSplashAdCreated once and stops the poll.
 * If timeoutMillis passes first, or the SDK reports onNoAD, the ad is torn down and onError goes
 * out with provider id 2. showIn attaches the container to the host group, and destroy later
 * detaches it from there.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class GdtSplashAd implements SplashAd, SplashADListener, Runnable {

     public SplashAD splashAd;
     public FrameLayout splashContainer;
     public ViewGroup container;

     public SplashAdListener listener;
     /**
      * Poll step; elapsedMillis is advanced by this amount on each empty poll rather than
      * measured.
      */
     public long pollIntervalMillis = 25;
     public long elapsedMillis;
     public long timeoutMillis;
     public Handler handler;

     public GdtSplashAd(Activity context, AdConfig adParams, SplashAdListener listener) {
         this.splashAd = new SplashAD(context,
                 adParams.appId,
                 adParams.slotId,
                 this);
         this.listener = listener;
         handler = new Handler(Looper.getMainLooper());
         splashContainer = new FrameLayout(context);
         // Example: a timeOut of 3000 gives 2999, elapsedMillis reaches 3000 after 120 empty
         // polls, and so the 121st run reports the timeout.
         timeoutMillis = adParams.timeOut - 1;
    }

    /**
     * Fetches into splashContainer and polls it until the ad is there or timeoutMillis has passed.
     */
    public void loadAd() {
        // The SDK shows into splashContainer, which is not attached to any window until showIn.
        splashAd.fetchAndShowIn(splashContainer);
        handler.postDelayed(this, pollIntervalMillis);
    }

    /**
     * Guards notifyAdCreated so onSplashAdCreated is sent at most once, whether the poll or
     * onADPresent gets there first.
     */
    public boolean adShown = false;

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onADDismissed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        int code = adError.getErrorCode();
        String msg = adError.getErrorMsg();
        // Stops the poll so it cannot also report a timeout after this error.
        handler.removeCallbacksAndMessages(null);
        destroy();
        if (listener != null) {
            listener.onError(2, code, msg);
        }
    }

    @Override
    public void onADPresent() {
        if (listener != null) {
            // Runs before onAdShow so the listener has the ad before the show event; if the poll
            // already notified, only onAdShow goes out.
            notifyAdCreated();
            listener.onAdShow();
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) { }

    @Override
    public void onADExposure() { }

    @Override
    public void run() {
        // Polls until the container has children or the timeout has passed
        if (elapsedMillis >= this.timeoutMillis){
            destroy();
            if (listener != null) {
                listener.onError(2, -1, "timeout");
            }
        } else if (splashContainer.getChildCount()> 0){
            notifyAdCreated();
        } else {
            elapsedMillis += this.pollIntervalMillis;
            handler.postDelayed(this, this.pollIntervalMillis);
        }
    }

    public final void notifyAdCreated() {
        if (listener != null) {
            // With a null listener nothing is set and nothing is removed, so the poll keeps
            // running until the timeout.
            if (!this.adShown) {
                synchronized (this) {
                    if (!this.adShown) {
                        this.adShown = true;
                        listener.onSplashAdCreated(GdtSplashAd.this);
                        // Clears the pending poll, which ends the loop in run.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }
    }

    @Override
    public void showIn(ViewGroup viewGroup) {
         if (splashContainer != null) {
             // The container is attached only once; a repeat call leaves the existing parent and
             // only clears the animation.
             if (splashContainer.getParent() == null) {
                 // Remembered so destroy can remove the container from this group.
                 container = viewGroup;
                 viewGroup.addView(splashContainer);
             }
             splashContainer.clearAnimation();
         }
    }

    @Override
    public void destroy() {
        try {
            handler.removeCallbacksAndMessages(null);
            // container is set only by showIn, so a destroy before showIn just stops the poll.
            if (container!= null && splashContainer != null) {
                splashContainer.setVisibility(View.INVISIBLE);
                splashContainer.clearAnimation();
                splashContainer.removeAllViews();
                container.removeView(splashContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
