package com.welvizo.lollipopmr

import android.os.Looper
import com.google.gson.Gson
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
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
