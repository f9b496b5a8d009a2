package com.welvizo.lollipopmr

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import com.google.gson.Gson
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import cn.jpush.android.service.JPushMessageReceiver
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper (where the app's network results arrive), its clock moving with real time,
 * until the condition holds; the time-out leaves room for a slow, shared machine.
 */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

const val WECHAT = "com.tencent.mm"

/** WeChat on the device as far as its SDK checks: its package, signed with the certificate that the SDK expects. */
fun installWeChat() {
    val cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = WECHAT; signatures = arrayOf(Signature(cert)) })
}

/** WeChat's answer to a sign-in the app asked for with that state, once the user agreed: it starts the app's wxapi.WXEntryActivity. */
fun weChatAnswers(code: String, state: String) {
    val app = RuntimeEnvironment.getApplication()
    val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; this.state = state; lang = "zh_CN"; country = "CN" }
    MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = WECHAT }, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        content = "weixin://sendresp?appid=" + app.packageName
        bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
}

/** The user opens a push notification with these extras: JPush's service broadcasts it to the receiver the manifest registers. */
fun pushOpened(extras: String) {
    val app = RuntimeEnvironment.getApplication()
    app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName)
        .setPackage(app.packageName).putExtra(JPushMessageReceiver.EXTRA_OPENED, extras))
}

fun registerData(token: String, lollipopNum: String, isUserInformation: Int = 1): RegisterData =
    Gson().fromJson(
        """{"is_new":0,"isUserInformation":$isUserInformation,"token":"$token","userData":{"age":25,"areasId":0,
        "avatar":"","citiesId":0,"height":"170","interestId":"","lollipopNum":"$lollipopNum","profession":"",
        "provincesId":0,"sex":1,"signature":"","username":"u$lollipopNum","weight":"60","vipEndTime":0,
        "mobile":"13800000000","isMobile":1,"isBindWx":0,"homeImg":[]}}""",
        RegisterData::class.java
    )

/**
 * What an observer of the app's network calls received.
 */
class Outcome<T> : BaseObserver<T>(null) {
    var value: T? = null
    var error: Throwable? = null
    val done get() = value != null || error != null

    override fun doOnNext(t: T) {
        value = t
    }

    override fun doOnError(e: Throwable) {
        error = e
    }
}
