/*
 * Turns one native ad into a full-screen splash. The constructor starts a NativeAdLoader with this
 * object as its listener, and onNativeAdLoad keeps the first ad and reports onSplashAdLoad. showIn
 * then inflates an image or HTML layout, registers it for clicks and starts a countdown on
 * CountdownHandler. The splash closes from the skip view or when the countdown runs out. Listener
 * callbacks are dropped once the activity has been collected, since only a weak reference to it is
 * kept.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;
import com.dralarix.adxsdk.ads.splash.XSplashAd;
import com.dralarix.adxsdk.ads.splash.XSplashAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashAdImpl implements XSplashAd, XNativeAdListener, View.OnClickListener {

    public NativeAdLoader nativeLoader;

    public WeakReference<Activity> activityRef;

    public XNativeAd nativeAd;

    public XSplashAdListener listener;

    /**
     * Bound to the main looper, so countdown messages update the time view on the UI thread.
     */
    public CountdownHandler handler = new CountdownHandler();

    public SplashAdImpl(Activity activity, String appId, String adSlotId, String channel, XSplashAdListener listener) {
        activityRef = new WeakReference<>(activity);
        nativeLoader = new NativeAdLoader(activity, appId, adSlotId, channel, this);
        this.listener = listener;
        // The handler holds the listener only weakly. If nothing else keeps the listener alive,
        // the countdown's onAdClosed is skipped.
        handler.listenerRef = new WeakReference<>(this.listener);
    }

    public final Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public void showIn(ViewGroup container) {
        // nativeAd must already have been set by onNativeAdLoad. If the activity has been
        // collected, showIn returns without touching the container.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        container.removeAllViews();

        View adView = null;
        String htmlSnippet = nativeAd.getHtmlSnippet();
        // A null or empty snippet selects the image layout, whose whole inflated view is the click
        // view. Otherwise the WebView is the click view, and it is registered before
        // loadDataWithBaseURL so its AdWebViewClient is in place when the HTML loads.
        if (htmlSnippet == null || htmlSnippet.length() <= 0) {
            adView = LayoutInflater.from(activity).inflate(R.layout.adx_splash_ad_layout, null);
            ImageView imageView = adView.findViewById(R.id.iv_splash_image);
            String imageUrl = nativeAd.getImageUrl();
            ImageRequest request = new ImageRequest();
            request.url = imageUrl;
            request.load(imageView);
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adView);
            nativeAd.registerViewForInteraction((ViewGroup) adView, clickViews);
        } else {
            adView = LayoutInflater.from(activity).inflate(R.layout.adx_splash_h5_ad_layout, null);
            WebView webView = adView.findViewById(R.id.adx_webview);
            List<View> clickViews = new ArrayList<>();
            clickViews.add(webView);
            nativeAd.registerViewForInteraction((ViewGroup) adView, clickViews);
            webView.loadDataWithBaseURL(null, htmlSnippet, "text/html", "UTF-8", null);
        }
        TextView timeView = adView.findViewById(R.id.tv_time);
        timeView.setText("5");
        View skipView = adView.findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);

        // The first message runs after one second with arg1 5. Each run shows one less and
        // reschedules, so the text goes 5, 4, 3, 2, 1, 0, and onAdClosed comes at about six
        // seconds, when a message arrives holding 0.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = 5;
        msg.obj = new WeakReference<>(timeView);
        handler.sendMessageDelayed(msg, 1000L);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(adView, params);
    }

    @Override
    public void onClick(View v) {
        // 因为延时消息持有外部引用，不主动结束以免内存泄漏
        handler.removeCallbacksAndMessages(null);
        // Removing pending messages first keeps the countdown from sending a second onAdClosed
        // after a skip.
        if (listener != null && getActivity() != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onNativeAdLoad(List<XNativeAd> ads) {
        // An empty list is reported as ERROR_NO_AD; otherwise only the first ad is kept.
        if (ads.isEmpty()) { onError(AdLoadTask.ERROR_NO_AD, "no ad"); return; }
        nativeAd = ads.get(0);
        if (listener != null && getActivity() != null) {
            listener.onSplashAdLoad(this);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (listener != null && getActivity() != null) {
            listener.onError(code, msg);
        }
    }

    @Override
    public void onAdShow(XNativeAd ad) {
        if (listener != null && getActivity() != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClicked(XNativeAd ad, View view) {
        if (listener != null && getActivity() != null) {
            listener.onAdClicked();
        }
    }

    public static class CountdownHandler extends Handler {

        public WeakReference<XSplashAdListener> listenerRef;

        public CountdownHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.arg1 > 0) {
                    msg.arg1 -= 1;
                    // msg.obj carries a weak reference to the time view. If the view has been
                    // collected, the text update is skipped but counting goes on.
                    WeakReference<TextView> ref = (WeakReference<TextView>)msg.obj;
                    TextView timeView = ref.get();
                    if (timeView != null) {
                        timeView.setText(String.valueOf(msg.arg1));
                    }
                    // A new Message is obtained because the one being handled is recycled by the
                    // looper after handleMessage returns.
                    Message newMsg = Message.obtain();
                    newMsg.what = 0;
                    newMsg.arg1 = msg.arg1;
                    newMsg.obj = msg.obj;
                    sendMessageDelayed(newMsg, 1000L);
                } else {
                    XSplashAdListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            } 
        }

    }
}
