/*
 * Turns self-rendered native ads from the supported networks into template ads, drawn by an HTML
 * template in a WebView. loadAd picks a network loader by config.type (and, for type 2, by
 * config.version) and passes this object as its NativeAdListener. onNativeAdLoad wraps each
 * delivered NativeAd in a NativeExpressAdView and records the pair in expressAds. Show and click
 * events from the network then reach the NativeExpressAdListener with the matching view. Each
 * view's render builds a container and WebView, injects the ad's fields as a script ahead of
 * config.templateHtml, and reports onRenderFail on an exception or when the optional timeout
 * fires.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebNativeExpressLoader implements NativeAdListener, AdDownloadListener {

    public AdConfig config;
    public Activity activity;
    public NativeExpressAdListener listener;
    public AdDownloadListener downloadListener;
    /**
     * When true, render uses a RatioFrameLayout sized to the config.width to config.height ratio;
     * when false, it uses a plain ClickableFrameLayout.
     */
    public boolean directRender;
    /**
     * Maps each network ad to the view made for it. The map is created on the first
     * onNativeAdLoad.
     */
    public Map<NativeAd, NativeExpressAd> expressAds;

    public WebNativeExpressLoader(Activity activity, AdConfig config, NativeExpressAdListener listener, boolean directRender) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.directRender = directRender;
    }

    public void loadAd() {

        // Unknown types, and unknown versions under type 2, end in onError with distinct codes
        // instead of starting a load.
        switch (config.type){
            case 1:
                NativeAdAdapter nad = new NativeAdAdapter(activity, config, this);
                nad.loadAd();
                break;
            case 2:
                switch (config.version){
                    case 1:
                        GdtNativeAdLoader ad = new GdtNativeAdLoader(activity, config, this);
                        // The version 1 and version 2 loaders expose their SDK ad through
                        // nativeAd. Each is started with adCount taken from that loader's own
                        // adConfig.
                        ad.nativeAd.loadAD(ad.adConfig.adCount);
                        break;
                    case 2:
                        GdtUnifiedNativeAdLoader ad2 = new GdtUnifiedNativeAdLoader(activity, config, this);
                        ad2.nativeAd.loadData(ad2.adConfig.adCount);
                        break;
                    default:
                        if(listener!=null)
                            listener.onError(config.type, -1003007001, "");
                        break;
                }
                break;
            case 3:
                FeedAdLoader fad = new FeedAdLoader(activity, config, this);
                fad.loadAd();
                break;
            default:
                if(listener!=null)
                    listener.onError(config.type, -1003007002, "not support sdk type");
                break;
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if(downloadListener != null)
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
    }

    @Override
    public void onInstalled(final String fileName, final String appName) {
        if(downloadListener != null)
            downloadListener.onInstalled(fileName, appName);
    }

    @Override
    public void onNativeAdLoad(List<NativeAd> nativeAds) {
        // the ads of an earlier load keep their entries: their callbacks still find them
        if(expressAds == null)
            expressAds = new HashMap<>();
        List<NativeExpressAd> nativeExpressAds = new ArrayList<>();
        for (NativeAd ad : nativeAds) {
            // The timeout comes from config.renderTimeOut; a value of 0 or less means no timeout
            // is armed.
            NativeExpressAdView view = new NativeExpressAdView(ad, config.renderTimeOut);
            expressAds.put(ad, view);
            nativeExpressAds.add(view);
        }
        if(listener != null)
            listener.onNativeExpressAdLoad(nativeExpressAds);
    }

    @Override
    public void onError(int type, int errCode, String msg) {
        if(listener != null)
            listener.onError(type, errCode, msg);
    }

    @Override
    public void onAdClicked(NativeAd ad, View view) {
        if(listener != null)
            listener.onAdClicked(expressAds.get(ad), view);
    }

    @Override
    public void onAdShow(NativeAd ad) {
        if(listener != null)
            listener.onAdShow(expressAds.get(ad));
    }


    public class NativeExpressAdView implements NativeExpressAd, ExpressWebView.RenderListener, Runnable {

        public NativeAd nativeAd;
        public ExpressWebView webView;
        public ClickableFrameLayout container;
        public Handler handler;
        /**
         * Set only when the value is positive. Otherwise it stays 0 and handler stays null, so
         * render arms no timeout.
         */
        public long timeoutMillis;
        public WebNativeExpressLoader loader = WebNativeExpressLoader.this;
        public AdClickListener clickListener = () -> container.performClickDirect();

        public NativeExpressAdView(NativeAd nativeAd, long timeoutMillis) {
            this.nativeAd = nativeAd;
            if(timeoutMillis > 0) {
                // Bound to the main looper, so the timeout runs on the UI thread whichever thread
                // creates the view.
                handler = new Handler(Looper.getMainLooper());
                this.timeoutMillis = timeoutMillis;
            }
        }

        @Override
        public void render() {
            // Armed before the views are built, so the timeout also covers building and loading.
            // For example, a renderTimeOut of 3000 makes run report onRenderFail 3 s after render
            // is called.
            if(timeoutMillis > 0 && handler != null)
                handler.postDelayed(this, timeoutMillis);
            try{
                if(directRender) {
                    RatioFrameLayout rf = new RatioFrameLayout(activity);
                    rf.setRatio(config.width, config.height);
                    container = rf;
                }else{
                    container = new ClickableFrameLayout(activity);
                }
                webView = new ExpressWebView(activity);
                webView.setRenderListener(this);
                container.addView(webView);
                String html = config.templateHtml;
                // The script that defines window.nativeAd comes before the template, so the ad's
                // fields already exist when the template's own scripts execute.
                html = buildHtml() + html;
                // Loads the combined string as UTF-8 HTML with no base URL or history URL.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                // registered once the container is attached, when it has a parent
                container.post(() -> nativeAd.registerViewForInteraction(container, container));
            }catch (Exception e){
                // Cancels the pending timeout, so the failure is reported once here and not again
                // when run fires.
                if(handler != null)
                    handler.removeCallbacksAndMessages(null);
                // The view is found through expressAds, which onNativeAdLoad filled before handing
                // this view out.
                if (listener != null)
                    listener.onRenderFail(expressAds.get(nativeAd));
            }
        }

        @Override
        public void destroy() {
            // container and webView are made in render, so they are null before it
            if(container != null)
                container.removeAllViews();
            if(webView != null) {
                webView.removeAllViews();
                webView.clearHistory();
                webView.destroy();
            }
        }

        @Override
        public View getNativeExpressView() {
            return container;
        }

        // Escapes a value placed inside a single-quoted script string.
        private String escapeJs(String value){
            if(value == null)
                return null;
            // Backslashes are escaped first; if this were done later, it would double the
            // backslashes added for quotes and line breaks. "</" becomes "<\/" so that a value
            // such as "</script>" cannot end the injected script tag early.
            return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                    .replace("\r", "\\r").replace("</", "<\\/");
        }

        private String buildHtml(){
            // Builds a JS array literal of quoted, escaped URLs, for example ['a.jpg','b.jpg']. A
            // null list gives [].
            StringBuilder imgUrlsBuilder = new StringBuilder("[");
            if(nativeAd.getImageUrls() != null) {
                int len = nativeAd.getImageUrls().size();
                for (int i = 0; i < len; i++) {
                    imgUrlsBuilder.append("'").append(escapeJs(nativeAd.getImageUrls().get(i))).append("'");
                    if (i != len - 1)
                        imgUrlsBuilder.append(",");
                }
            }
            imgUrlsBuilder.append("]");
            String imgUrl = escapeJs(nativeAd.getImageUrl());
            String iconUrl = escapeJs(nativeAd.getIconUrl());
            // Always a one-element array holding iconUrl, for example ['i.png'].
            String iconUrls = "['" + iconUrl + "']";
            StringBuilder sb = new StringBuilder();
            // Produces
            // <script>window.nativeAd={title:'..',desc:'..',imageUrls:[..],imageUrl:'..',iconUrl:'..',iconUrls:[..],width:N,height:N}</script>.
            // Width and height are bare numbers; every other field is a quoted string or an array.
            sb.append("<script>window.nativeAd={")
                    .append("title:'").append(escapeJs(nativeAd.getTitle())).append("',")
                    .append("desc:'").append(escapeJs(nativeAd.getDesc())).append("',")
                    .append("imageUrls:").append(imgUrlsBuilder.toString()).append(",")
                    .append("imageUrl:'").append(imgUrl).append("',")
                    .append("iconUrl:'").append(iconUrl).append("',")
                    .append("iconUrls:").append(iconUrls).append(",")
                    .append("width:").append(nativeAd.getWidth()).append(",")
                    .append("height:").append(nativeAd.getHeight())
                    .append("}</script>");
            return sb.toString();
        }

        @Override
        public void run() {
            if (listener != null)
                listener.onRenderFail(expressAds.get(nativeAd));
        }
    }
}
