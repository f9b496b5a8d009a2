/*
 * Turns a native ad request into a banner. The constructor creates a NativeAdLoader with this
 * object as its listener. When ads arrive, onNativeAdLoad builds bannerView from the first one,
 * fills it through showCreative and only then passes itself to the caller's onBannerAdLoad. Error,
 * show and click callbacks are forwarded to the same listener. The activity is held weakly, and
 * load and error results for an activity that is gone are dropped.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralarix.adxsdk.ads.banner.XBannerAd;
import com.dralarix.adxsdk.ads.banner.XBannerAdListener;
import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 横幅广告：把请求到的第一条广告(图片或 H5)按广告宽高比铺满宽度
 */
public class BannerAdImpl implements XBannerAd, XNativeAdListener {

    public NativeAdLoader nativeLoader;

    /**
     * Weak, so a pending request does not keep the activity alive; once the activity is collected,
     * loads and errors are silently dropped.
     */
    public WeakReference<Activity> activityRef;

    public XBannerAdListener listener;

    /**
     * Null until onNativeAdLoad succeeds, so getBannerView returns null before the load callback.
     */
    public RatioFrameLayout bannerView;

    public BannerAdImpl(Activity activity, String appId, String adSlotId, String channel, XBannerAdListener listener) {
        activityRef = new WeakReference<>(activity);
        nativeLoader = new NativeAdLoader(activity, appId, adSlotId, channel, this);
        this.listener = listener;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void onNativeAdLoad(List<XNativeAd> ads) {
        Activity activity = activityRef.get();
        if (activity == null || listener == null) {
            return;
        }
        // An empty list is reported as ERROR_NO_AD rather than read at index 0.
        if (ads.isEmpty()) {
            listener.onError(AdLoadTask.ERROR_NO_AD, "no ad");
            return;
        }
        XNativeAd ad = ads.get(0);
        bannerView = new RatioFrameLayout(activity);
        // Missing sizes fall back separately: an ad of 320x0 gets ratio 320:100, and one of 0x0
        // gets 640:100.
        bannerView.setAspectRatio(ad.getWidth() > 0 ? ad.getWidth() : 640, ad.getHeight() > 0 ? ad.getHeight() : 100);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showCreative(activity, ad, bannerView);
        // The caller is told only after the creative is in bannerView, so getBannerView is
        // non-null inside onBannerAdLoad.
        listener.onBannerAdLoad(this);
    }

    /**
     * 把广告的图片或 H5 放进 container，并让它响应展示和点击
     */
    static void showCreative(Context context, XNativeAd ad, ViewGroup container) {
        List<View> clickViews = new ArrayList<>();
        String htmlSnippet = ad.getHtmlSnippet();
        // A null or empty snippet means an image creative; otherwise the HTML is shown in a
        // WebView.
        if (htmlSnippet == null || htmlSnippet.length() <= 0) {
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches the image to the container, whose ratio comes from the ad's
            // declared size.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageRequest request = new ImageRequest();
            request.url = ad.getImageUrl();
            request.load(imageView);
            clickViews.add(imageView);
            ad.registerViewForInteraction(container, clickViews);
        } else {
            WebView webView = new WebView(context);
            container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clickViews.add(webView);
            // The WebView is added and registered as the click view before its content starts
            // loading.
            ad.registerViewForInteraction(container, clickViews);
            // With a null base URL, the snippet's relative links resolve against no site.
            webView.loadDataWithBaseURL(null, htmlSnippet, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Errors are forwarded only while the activity is alive, unlike show and click, which
        // check only the listener.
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
            listener.onAdClicked(view);
        }
    }
}
