/*
 * Requests native ads from the ad service and hands them to an XNativeAdListener, each wrapped in
 * a NativeAdWrapper that ties the ad to views and reporting. registerViewForInteraction attaches a
 * LifecycleView and touch and click listeners. TouchClickListener.onClick records the click and
 * leads to handleClick, which chooses a deep link, a landing page or an APK download. Each step
 * reports through the wrapper's AdTracker, and the later install and app-open callbacks report
 * further log types. The application context is used throughout, so every activity start carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.dralarix.adxsdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralarix.adxsdk.activity.LandingPageActivity;
import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader implements AdSource {

    public Context context;
    public DeviceInfo request;
    public XNativeAdListener listener;

    public NativeAdLoader(Context context, String appId, String adSlotId, String channel, XNativeAdListener listener){
        // The application context is kept instead of the one passed in, so the loader and its
        // wrappers do not hold on to an activity.
        this.context = context.getApplicationContext();
        NetConfig.init();
        this.request = new DeviceInfo(this.context, appId, adSlotId, channel);
        this.listener = listener;
    }

    public void loadAd(){
        // The endpoint is the host string resource plus "/ad/adInfo". The request JSON and this
        // loader are handed to AdLoadTask on the request executor, so loadAd returns at once.
        String url = context.getString(R.string.adx_service_host) + "/ad/adInfo";
        new AdLoadTask().executeOnExecutor(NetConfig.requestExecutor, url, request.toJson(), this);
    }

    /**
     * An empty data list produces an empty ad list, not an error; SplashAdImpl.onNativeAdLoad
     * turns that case into ERROR_NO_AD itself.
     */
    public void notifyLoaded(List<NativeAdData> dataList){
        List<XNativeAd> ads = new ArrayList<>();
        for (NativeAdData data : dataList) {
            ads.add(new NativeAdWrapper(data));
        }
        if (listener != null) {
            listener.onNativeAdLoad(ads);
        }
    }

    public void notifyError(int code, String msg){
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * One loaded ad. As an inner class it shares the loader's context and listener. Its tracker
     * wraps the same NativeAdData object, so macro rewriting by the tracker changes the data this
     * wrapper later reads and sends.
     */
    public class NativeAdWrapper extends TouchClickListener implements XNativeAd, ViewLifeCycleListener, ClickTarget, AdCallbackTarget {

        public NativeAdData adData;

        public AdTracker tracker;

        public DownloadInstallReceiver downloadReceiver;

        public NativeAdWrapper(NativeAdData adData){
            this.adData = adData;
            tracker = new AdTracker(this.adData);
        }

        // 供点击处理取得所属的加载器
        public NativeAdLoader getNativeAdLoader() {
            return NativeAdLoader.this;
        }

        @Override
        public int getCreativeType() {
            return adData.creativeType;
        }

        @Override
        public int getWidth() {
            return adData.width;
        }

        @Override
        public int getHeight() {
            return adData.height;
        }

        @Override
        public String getHtmlSnippet() {
            return adData.htmlSnippet;
        }

        @Override
        public String getIconUrl() {
            // Returns the first icon, or null when the list is null or empty; getImageUrl follows
            // the same rule for images.
            if (adData.iconUrls != null && !adData.iconUrls.isEmpty()) {
                return adData.iconUrls.get(0);
            }
            return null;
        }

        @Override
        public List<String> getIconUrls() {
            return adData.iconUrls;
        }

        @Override
        public String getImageUrl() {
            if (adData.imageUrls != null && !adData.imageUrls.isEmpty()) {
                return adData.imageUrls.get(0);
            }
            return null;
        }

        @Override
        public List<String> getImageUrls() {
            return adData.imageUrls;
        }

        @Override
        public String getTitle() {
            return adData.title;
        }

        @Override
        public String getDesc() {
            return adData.desc;
        }

		@Override
		public void trackShow() {
            // startTime is taken before the listener runs and endTime after it, so the span around
            // onAdShow fills the time macros of the log type 1 entries. Those entries are then
            // rewritten and sent.
            tracker.startTime = System.currentTimeMillis();
	        if (listener != null) {
	            listener.onAdShow(this);
	        }
            tracker.endTime = System.currentTimeMillis();
            tracker.processTrackUrls(1);
            tracker.processPostTracks(1);
            tracker.sendTrackUrls(1);
            tracker.sendPostTracks(1);
		}

        /* (non-Javadoc)
         * @see com.dralarix.adxsdk.ads.nativ.XNativeAd#registerViewForInteraction(android.view.ViewGroup, java.util.List)
         */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews) {
            LifecycleView lifecycleView = null;
            // An existing LifecycleView child is reused, so registering the same container again
            // does not add a second one. The wrapper becomes its lifecycle listener either way.
            for (int i = 0, iMax = container.getChildCount(); i < iMax; i++) {
            	View childView = container.getChildAt(i);
            	if (childView instanceof LifecycleView) {
            		lifecycleView = (LifecycleView) childView;
            		break;
            	}
            }
            if (lifecycleView == null) {
	            lifecycleView = new LifecycleView(container.getContext());
	            container.addView(lifecycleView);
            }
            lifecycleView.setViewLifeCycleListener(this);
            if (clickViews != null && !clickViews.isEmpty()) {
                for (View clickView : clickViews) {
                    // Every click view gets the touch listener so its down and up points are
                    // recorded. onTouch returns false, so the view's own click handling still runs
                    // afterwards.
                    clickView.setOnTouchListener(this);
                    // A WebView gets no click listener. Clicks inside the HTML are caught in
                    // AdWebViewClient when a link starts to load, and JavaScript is enabled so the
                    // snippet can run.
                    if (clickView instanceof WebView) {
                        WebView webView = (WebView) clickView;
                    	webView.getSettings().setJavaScriptEnabled(true);
                    	webView.getSettings().setDefaultTextEncodingName("utf-8");
                        webView.setWebViewClient(new AdWebViewClient());
                        webView.setWebChromeClient(new WebChromeClient());
                    } else {
	                    // For other views the click goes to TouchClickListener.onClick, which
	                    // fills the click macros and then starts the click action.
	                    clickView.setOnClickListener(this);
                    }
                }
            }
        }

		@Override
		public void notifyError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg);
            }	
		}

        public final void handleClick() {
            // A deep link that some app can open is opened and reported as log type 25, and
            // nothing else runs. If it cannot be opened but clickAction has its own clickUrl, that
            // url is used with clickAction's interaction type when that type is 1 or 2, else with
            // the ad's type. Example: unresolvable deep link, clickAction clickUrl set,
            // interaction type 0 leads to handleAction(adData.interactionType,
            // clickAction.clickUrl). With no deep link, or no clickAction url, the ad's own
            // clickUrl and interactionType are used.
            if (hasDeepLink()) {
                ClickAction clickAction = adData.clickAction;
                String deepLink = clickAction.deepLink;
                boolean canJump = SdkUtils.canResolveIntent(context, deepLink);
                if (canJump) {
                    SdkUtils.openUrl(context, deepLink);
                    tracker.reportSpecialEvent();
                    return;
                }
                int interactionType = clickAction.interactionType;
                String clickUrl = clickAction.clickUrl;
                // 优先跳转该链接
                if (clickUrl != null && clickUrl.length() > 0) {
                    if (interactionType == 1) { // 点击后跳转网址
                        interactionType = 1;
                    } else if (interactionType == 2) { // 点击后下载
                        interactionType = 2;
                    } else { // 其他情况沿用广告本身的交互类型
                        interactionType = adData.interactionType;
                    }
                    handleAction(interactionType, clickUrl);
                    return;
                }
            }
            handleAction(adData.interactionType, adData.clickUrl);
        }

        /**
         * True only when clickAction exists and its deepLink is non-empty. Whether an app can open
         * the link is checked separately in handleClick.
         */
        public final boolean hasDeepLink() {
            ClickAction clickAction = adData.clickAction;
            return clickAction != null && clickAction.deepLink != null && clickAction.deepLink.length() > 0;
        }

        public final void handleAction(final int interactionType, final String actionUrl) {
            Intent i = null;
            // Types 1 and 3 open LandingPageActivity with the url in the "landUrl" extra, then
            // report the click.
            if (interactionType == 1 || interactionType == 3) { // 跳转到落地页
                i = new Intent();
                i.setClass(context, LandingPageActivity.class);
                i.putExtra("landUrl", actionUrl);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                tracker.reportClick();
            } else if (interactionType == 2) { // 点击后下载
                String title = adData.title;
                String description = adData.desc;
                // downloadId stays -1 when there is no DownloadManager or when building or
                // enqueueing the request throws. The receiver is still created and registered with
                // that id.
                long downloadId = -1L;
                try {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (downloadManager != null) {
                        Uri uri = Uri.parse(actionUrl);
                        // The file is named after the ad title, for example "Game.apk", or after
                        // the current time in milliseconds when the title is empty.
                        String fileName = (TextUtils.isEmpty(title) ? System.currentTimeMillis() : title) + ".apk";
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // The destination depends on the storage permission state from SdkUtils: 1
                        // uses the public Downloads folder, 0 uses the app-specific external
                        // Downloads folder, and any other value uses a private app directory named
                        // DOWNLOADS.
                        byte permissionState = SdkUtils.getStoragePermissionState(context);
                        if (permissionState == 1) {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        } else if (permissionState == 0) {
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
                        } else {
                            Uri pathUri = Uri.fromFile(context.getDir("DOWNLOADS", Context.MODE_PRIVATE));
                            request.setDestinationUri(Uri.withAppendedPath(pathUri, fileName));
                        }
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.allowScanningByMediaScanner();
                        request.setMimeType("application/vnd.android.package-archive");
                        request.setTitle(TextUtils.isEmpty(title) ? "下载" : title);
                        request.setDescription(TextUtils.isEmpty(description) ? "下载" : description);
                        downloadId = downloadManager.enqueue(request);
                    }
                } catch (Exception ignored) {
                    downloadId = -1L;
                }
                // Kept in a field so openApp can unregister it later; a second download click
                // replaces the field with a new receiver.
                downloadReceiver = new DownloadInstallReceiver(downloadId, adData.packageName, this);
                downloadReceiver.register(context);
                tracker.reportClick();
            } else { // 其他情况只上报点击
                tracker.reportClick();
            }
        }

        @Override
        public void openApp(String pkg) {
            // With a deep link, it is opened without the resolvability check handleClick makes.
            // Otherwise the package's launcher activity is looked up and started, and a missing
            // launcher or any exception is ignored. Log types 6 and 7 are reported in every case.
            if (hasDeepLink()) {
                String deepLink = adData.clickAction.deepLink;
                SdkUtils.openUrl(context, deepLink);
                tracker.reportSpecialEvent();
            } else {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
                    resolveIntent.setPackage(pkg);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ResolveInfo resolveInfo = packageManager.resolveActivity(resolveIntent, 0);
                    if (resolveInfo != null) {
                        String className = resolveInfo.activityInfo.name;
                        String packageName = resolveInfo.activityInfo.packageName;
                        Intent intent = new Intent();
                        intent.setClassName(packageName, className);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
            // Only endTime is updated here; startTime still holds the value set by the last click
            // or show.
            tracker.endTime = System.currentTimeMillis();
            tracker.processTrackUrls(6, 7);
            tracker.processPostTracks(6, 7);
            tracker.sendTrackUrls(6, 7);
            tracker.sendPostTracks(6, 7);
            // The download receiver is released once the app has been opened, since no more
            // install events are needed.
            if (downloadReceiver != null) downloadReceiver.unregister(context);
        }

        @Override
        public void installApk(String packageName, Uri apkUri) {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // On Android N and later the installer needs FLAG_GRANT_READ_URI_PERMISSION to
                // read a content uri passed this way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(install);
            } catch (Exception exception) {
            }
            // 安装APK后向服务端上报
            tracker.endTime = System.currentTimeMillis();
            // Types 4 and 5 are filled with the endTime just taken. startTime is reset only after
            // processing, so the new value affects later reports, not these.
            tracker.processTrackUrls(4, 5);
            tracker.processPostTracks(4, 5);
            tracker.startTime = System.currentTimeMillis();
            tracker.sendTrackUrls(4, 5);
            tracker.sendPostTracks(4, 5);
        }

        @Override
        public void applyClickId(StringPair info) {
            // info.first is the click url and info.second the click id.
            String clickId = info.second;
            String clickUrl = info.first;
            if (tracker.adData.tracks != null)
            for (ImpressionData impressionData : tracker.adData.tracks) {
                int adLogID = impressionData.logType;
                // The click id replaces "#CLICK_ID#" in track URLs of log types 20, 3, 4, 5 and 6,
                // so those reports carry it when they are sent later.
                if (adLogID == 20 || adLogID == 3 || adLogID == 4 || adLogID == 5 || adLogID == 6) {
                    List<String> trackUrls = new ArrayList<>();
                    for (String trackUrl : impressionData.urls) {
                        trackUrl = trackUrl.replace("#CLICK_ID#", clickId);
                        trackUrls.add(trackUrl);
                    }
                    impressionData.urls = trackUrls;
                }
            }
            // The url becomes the ad's clickUrl before handleClick runs, so the click proceeds as
            // a normal click with the new address.
            adData.clickUrl = clickUrl;
            handleClick();
        }

        public class AdWebViewClient extends WebViewClient {

            public AdWebViewClient() {
                super();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any url starting with "http", https included, opens the landing page. Other
                // schemes are opened only when an installed app can handle them.
                if (url.startsWith("http")) { // 是网址，跳转到落地页
                    Intent i = new Intent();
                    i.setClass(context, LandingPageActivity.class);
                    i.putExtra("landUrl", url);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (SdkUtils.canResolveIntent(context, url)) { // 是deeplink，跳转到对应的原生页面
                    SdkUtils.openUrl(context, url);
                }
                // The click is reported and the listener told whether or not anything was opened.
                // Returning true stops the WebView from loading the url itself.
                tracker.reportClick();
                if (listener != null) {
                    listener.onAdClicked(NativeAdWrapper.this, webView);
                }
                return true;
            }

        }
    }
}
