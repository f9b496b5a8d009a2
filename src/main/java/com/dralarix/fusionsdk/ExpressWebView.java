/*
 * Configures a WebView to show a web-rendered express ad and turns the page's console messages
 * into ad callbacks. The constructor enables JavaScript and a wide, single-column layout. It then
 * installs a chrome client that reads console output and a view client that keeps links from
 * navigating and cancels loads on SSL errors. The chrome client casts the shared renderListener to
 * WebNativeExpressLoader.NativeExpressAdView and clears that view's handler. It then forwards
 * render results to the loader's listener and clicks to the view's click listener.
 */
package com.dralarix.fusionsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

@SuppressLint("SetJavaScriptEnabled")
public class ExpressWebView extends WebView {

    /**
     * Must be a WebNativeExpressLoader.NativeExpressAdView by the time console events arrive,
     * because the chrome client casts it to that type.
     */
    public RenderListener renderListener;
    /**
     * Set by the first success message; once true, later success messages are ignored, while
     * failure messages are still forwarded.
     */
    public boolean renderDone;

    public ExpressWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setDefaultTextEncodingName("utf-8");
        // Mixed-content mode exists only from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebChromeClient(new ConsoleWebChromeClient());
        setWebViewClient(new SslWebViewClient(this));
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public class SslWebViewClient extends WebViewClient {

        public SslWebViewClient(WebView webView) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL is handled, so links in the page do not
            // load into this view.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load instead of proceeding with a page whose certificate
            // failed.
            handler.cancel();
        }
    }

    public class ConsoleWebChromeClient extends WebChromeClient {
        // The page reports its render and click events through console messages
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if ("onRenderSuccess".equals(message)) {
                if (renderListener != null && !renderDone) {
                    renderDone = true;
                    WebNativeExpressLoader.NativeExpressAdView callback = (WebNativeExpressLoader.NativeExpressAdView) renderListener;
                    // Every pending message and callback on the view's handler is removed before
                    // the result is reported, so nothing queued there runs afterwards.
                    Handler timeoutHandler = callback.handler;
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                    }
                    WebNativeExpressLoader loader = callback.loader;
                    NativeExpressAdListener listener = loader.listener;
                    if (listener != null) {
                        listener.onRenderSuccess(callback);
                    }
                }
            } else if ("onRenderFail".equals(message)) {
                WebNativeExpressLoader.NativeExpressAdView callback = (WebNativeExpressLoader.NativeExpressAdView) renderListener;
                Handler timeoutHandler = callback.handler;
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                WebNativeExpressLoader loader = callback.loader;
                NativeExpressAdListener listener = loader.listener;
                if (listener != null) {
                    listener.onRenderFail(callback);
                }
            } else if ("onAdClicked".equals(message)) {
                AdClickListener clickListener = ((WebNativeExpressLoader.NativeExpressAdView) renderListener).clickListener;
                if (clickListener != null) {
                    clickListener.onAdClicked();
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            onConsoleMessage(consoleMessage.message(),
                    consoleMessage.lineNumber(), consoleMessage.sourceId());
            // Returning true marks the message as handled, so WebView does not also log it.
            return true;
        }
    }

    /**
     * Declares no methods; it serves only as the field type, and the chrome client expects
     * whatever is stored in it to be a NativeExpressAdView.
     */
    public interface RenderListener {
    }
}
