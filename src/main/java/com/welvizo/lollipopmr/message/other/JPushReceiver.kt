/*
 * Handles taps on push notifications by reading the notification's extras JSON and starting a
 * screen. onNotifyMessageOpened parses the extras, picks an activity from openType and returns
 * right after starting it. Empty extras, extras without openType, and any exception all fall
 * through to the push SDK's default handling.
 */
package com.welvizo.lollipopmr.message.other

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.home.activity.TranslateActivity
import com.welvizo.lollipopmr.message.activity.SystemNewsActivity
import com.welvizo.lollipopmr.message.activity.WebViewActivity

import org.json.JSONObject

/**
 * 自定义极光推送接收器
 */
class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        LogE("JPushReceiver", message.toString())
        // A null message or null extras becomes an empty string, which skips parsing and goes
        // straight to the default handling.
        val notificationExtras=message?.notificationExtras?:""
        if(notificationExtras.isNotEmpty()){
            // Any exception is swallowed and ends in the default handling, such as malformed JSON,
            // a non-integer openType or a failed startActivity.
            try{
                val jsonObject=JSONObject(notificationExtras)
                if(jsonObject.has("openType")){
                    // openType 1 without openUrl, and any value other than 1 or 2, fall through to
                    // TranslateActivity.
                    when (jsonObject.getInt("openType")) {
                        1 -> {
                            if(jsonObject.has("openUrl")) {
                                val openUrl=jsonObject.getString("openUrl")
                                val webview = Intent(App.app, WebViewActivity::class.java)
                                // These activities are started from the application context rather
                                // than an activity, so they need FLAG_ACTIVITY_NEW_TASK.
                                webview.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                webview.putExtra("h5_url", openUrl)
                                App.app.startActivity(webview)
                                return
                            }
                        }
                        2 -> {
                            val message = Intent(App.app, SystemNewsActivity::class.java)
                            message.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            App.app.startActivity(message)
                            return
                        }
                    }
                    // 其余情况打开默认页面
                    val navigate = Intent(App.app, TranslateActivity::class.java)
                    navigate.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    App.app.startActivity(navigate)
                    return
                }
            }catch (e:Exception){}
        }
        super.onNotifyMessageOpened(context, message)
    }

}
