/*
 * Shows a web page in a WebView with a progress bar and a close image. onCreate reads the
 * "LOAD_URL" extra and finds the three views in the wm_ad layout; initWebView then attaches the
 * clients and loads the page. The chrome client drives the bar's progress, and the view client
 * shows the bar when a page starts and hides it when the page finishes. Links with http or https
 * stay in this WebView, while other schemes and downloads are handed to the system as ACTION_VIEW
 * intents. Tapping the close image finishes the activity.
 */
package com.talnobex.appsdkdex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

public class WmAdActivity extends Activity {
    /**
     * Comes from the launching intent and is null if the intent has no "LOAD_URL" extra.
     */
    private String url;
    private WebView mWebView;
    private ProgressBar mProgress;
    private ImageView imageClear;

    /**
     * Must run after onCreate has set mWebView, mProgress, imageClear and url, because it uses all
     * four right away.
     */
    private void initWebView() {
        //加载设置
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets loaded pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {     //加载事件监听
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the setMax(100) call in onCreate.
                mProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {

                // Whenever a page reaches its app-cache quota, the quota is set to 16 * 1024 *
                // 1024 = 16777216 bytes, whatever requiredStorage asks for.
                quotaUpdater.updateQuota(16 * 1024 * 1024);

            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE); //加载完网页进度条消失

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                mProgress.setVisibility(View.VISIBLE); //开始加载网页时显示进度条
                super.onPageStarted(view, url, favicon);
            }

            //加载出错
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            //用来处理HTTP认证请求的
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            }

            //http链接在当前的webview里加载，其他协议交给系统处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Log.d("shouldOverLoading--B-",url);
                    // String.valueOf turns a null url into the text "null", which takes the intent
                    // branch. For "tel:123", an ACTION_VIEW intent is started and true is
                    // returned, so the WebView does not try to load that link itself.
                    if (String.valueOf(url).startsWith("http") || String.valueOf(url).startsWith("https")) {
                        // The url is loaded explicitly and true is returned, which keeps the
                        // navigation inside this WebView.
                        view.loadUrl(url);
                        return true;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.valueOf(url)));
                        startActivity(intent);
                        return true;
                    }
                } catch (Throwable t) {
                }
                // Reached only after a Throwable was caught, for example when startActivity finds
                // no app to handle the intent. Returning false then lets the WebView handle the
                // url itself.
                return false;
            }

            // Overload for API 24 and above that receives a WebResourceRequest. It routes links
            // the same way as the String overload, using the text of the request's Uri.
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Uri url = request.getUrl();
                    if (String.valueOf(url).startsWith("http") || String.valueOf(url).startsWith("https")) {
                        // Concatenating with "" turns the Uri into the String that loadUrl needs.
                        view.loadUrl("" + url);
                        return true;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.valueOf(url)));
                        startActivity(intent);
                        return true;
                    }
                } catch (Throwable t) {
                }
                return false;
            }
        });

        //启动下载任务
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Ignores the download when the activity is already finishing or when the url is
                // null or empty.
                if (isFinishing() || TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // CATEGORY_BROWSABLE sends the download url to an app that can open links. The
                // WebView itself saves nothing.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // The page loads only after all clients and the download listener are attached, so the
        // first page's events reach them.
        mWebView.loadUrl(url);
        imageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wm_ad);
        mWebView = findViewById(R.id.act_wmad_web);
        // Read before initWebView runs, which passes this value to loadUrl.
        url = getIntent().getStringExtra("LOAD_URL");
        mProgress = findViewById(R.id.act_wmad_pro);
        imageClear = findViewById(R.id.image_clear);
        // 100 matches the 0 to 100 range that onProgressChanged reports.
        mProgress.setMax(100);//设置webView加载进度条
        // Called last, because it needs all three views and the url set above.
        initWebView();
    }


}
