/*
 * Shows a web page whose address comes in the H5_URL intent extra, and closes with a toast if that
 * extra is missing. initView sets up the WebView and exposes LollipopMrInterface to the page's
 * scripts as "lollipopMr". Through it the page can read the user's id and token, open the publish
 * screen, trigger the dynamic share event or show the share dialog. Links with the first page's
 * scheme and authority load in place, and others go to another app. The progress bar and the
 * toolbar title follow the page, and back steps through the web history before closing.
 * MyIUiListener reports the result of a QQ share and posts a share record.
 */
package com.welvizo.lollipopmr.message.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.dialog.ShareDialog
import com.welvizo.lollipopmr.acommon.entity.ClickDynamicEven
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_web_view.*
import org.greenrobot.eventbus.EventBus

class WebViewActivity : BaseActivity() {

    /**
     * Stays empty until initData reads the extra; shouldOverrideUrlLoading also uses it as the
     * origin to compare links against.
     */
    private var h5Url = ""

    override fun getLayoutId() = R.layout.activity_web_view

    override fun initData() {
        intent.getStringExtra(H5_URL)?.apply {
            h5Url = this
        }

        // A missing extra leaves h5Url empty: the screen closes and returns before anything is
        // loaded.
        if(h5Url.isEmpty()){
            finish()
            "参数错误".toast()
            return
        }
        mWebView.loadUrl(h5Url)
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        showOrHideToolBar(showRight = false)


            //  隐藏水平滚动条
        mWebView.isHorizontalScrollBarEnabled = false
        //隐藏竖直滚动条
        mWebView.isVerticalScrollBarEnabled = false
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        val webSetting = mWebView.settings
        webSetting.savePassword = false
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        // mixedContentMode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSetting.javaScriptEnabled = true //允许执行JS
        webSetting.setSupportMultipleWindows(false) //是否支持多窗口
        // An exception from any call here is only printed and setup continues after the block, but
        // the calls after the one that threw are skipped.
        try {
            webSetting.allowFileAccess = false
            webSetting.allowFileAccessFromFileURLs = false
            webSetting.allowUniversalAccessFromFileURLs = false
            mWebView.removeJavascriptInterface("accessibility")
            mWebView.removeJavascriptInterface("accessibilityTraversal")
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        webSetting.javaScriptCanOpenWindowsAutomatically = true //是否允许JS打开窗口
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE  //关闭webview中缓存
        webSetting.domStorageEnabled = true //是否允许DOM存储
        webSetting.databaseEnabled = true //是否允许数据库
        webSetting.setSupportZoom(false)
        webSetting.builtInZoomControls = false
        webSetting.allowContentAccess = true
        webSetting.pluginState = WebSettings.PluginState.ON
        webSetting.setAppCacheEnabled(true)
        //可以让js与原生交互
        mWebView.addJavascriptInterface(LollipopMrInterface(this), "lollipopMr")

        // Chooses where each link opens, for navigations that the WebView reports through this
        // callback.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Only pages of the first page's origin load here, beside the bridge that hands
                // out the user's token; a link to another site opens in the browser.
                val uri = Uri.parse(url ?: "")
                val first = Uri.parse(h5Url)
                // Authority includes the port and any user info, so a link to the same host on
                // another port counts as another site and goes to an external app.
                if (uri.scheme == first.scheme && uri.authority == first.authority) {
                    view?.loadUrl(url)
                } else try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    // No app of the device takes the link: it stays unopened.
                    e.printStackTrace()
                }
                // Returning true stops the WebView's own loading, since every case has already
                // been handled above.
                return true
            }
        }

        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden and reset to 0, so the next load starts its bar from
                // empty.
                if (100 == newProgress) {
                    mProgressBar.visibility = View.GONE
                    mProgressBar.progress = 0
                } else {
                    mProgressBar.visibility = View.VISIBLE
                    mProgressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // An empty title or one longer than 10 characters falls back to setMiddleToolBar's
                // default title; anything else is shown as is.
                if(title == null || title.isNullOrEmpty() || title.length > 10){
                    setMiddleToolBar()
                }else{
                    setMiddleToolBar(middleTitle = title)
                }
                super.onReceivedTitle(view, title)
            }

        }

    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not on the UI
     * thread.
     */
    class LollipopMrInterface(val activity: Activity) {
        /**
         * With no registration data the page gets an empty string rather than null; getUserToken
         * behaves the same way.
         */
        @JavascriptInterface
        fun getUserId() = App.registerData?.userData?.lollipopNum ?: ""

        @JavascriptInterface
        fun getUserToken() = App.registerData?.token ?: ""

        /**
         * Closes this page first and then opens PushDynamicActivity from it.
         */
        @JavascriptInterface
        fun Getpublish(){
            activity.finish()
            Intent(activity, PushDynamicActivity::class.java).apply {
                activity.startActivity(this)
            }
        }


        /**
         * Closes the page and leaves the follow-up to whichever subscriber of the default EventBus
         * handles ClickDynamicEven.
         */
        @JavascriptInterface
        fun ShowAppShareDynamic(){
            activity.finish()
            EventBus.getDefault().post(ClickDynamicEven())
        }

        @JavascriptInterface
        fun ShowAppShareMenu(title: String?, content: String?, url: String?, imageUrl: String?){
            // Posted to the UI thread because the dialog cannot be built on the bridge thread.
            // Null arguments become empty strings, and the dialog receives imageUrl before url,
            // unlike this method's parameter order.
            activity.runOnUiThread { ShareDialog(activity,title?: "", content?: "",imageUrl?: "",url?: "").show() }
        }

    }

    override fun leftClick() {
        // Back first steps through the page history, and only closes the screen once none is left.
        if (mWebView.canGoBack()) { //如果webview可以返回就返回
            mWebView.goBack()
        } else {
            super.leftClick()
        }
    }


    /**
     * The system back button goes through the same history-first logic as the toolbar button.
     */
    override fun onBackPressed() {
        leftClick()
    }

    companion object {
        /**
         * Intent extra key under which callers pass the page address that initData reads.
         */
        const val H5_URL = "h5_url"
    }

    class MyIUiListener: IUiListener{
        override fun onComplete(response: Any?) {
            "QQ分享成功".toast()
            // After the success toast, a share record is posted with the value 2. Its observer
            // gets no disposables container, and its results are ignored.
            DynamicMethods.getInstance().postShare(2, observer = object : BaseObserver<PublishShareData>(null){
                override fun doOnError(e: Throwable) {
                }

                override fun doOnNext(t: PublishShareData) {
                }

            })
        }

        override fun onCancel() {
            "QQ分享取消".toast()
        }

        override fun onError(e: UiError?) {
            "QQ分享失败".toast()
        }
    }

}
