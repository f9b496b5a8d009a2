package com.welvizo.lollipopmr.home

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.Outcome
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A user of the server with a name and a photo, so that they are recommended. */
fun person(server: AppServer, name: String): Store.User {
    val u = server.store().createUser("", "")
    u.username = name
    u.homeImgs.add(
        Store.HomeImg::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java)
            .apply { isAccessible = true }.newInstance(u.id * 100, "")
    )
    return u
}

/** Logs the app in as this user. */
fun loginAs(server: AppServer, u: Store.User, vip: Boolean = false) {
    if (vip) server.store().setVip(u, System.currentTimeMillis() + 86_400_000L)
    App.registerData = registerData(server.store().issueToken(u), u.lollipopNum).also {
        val userData = it.userData!!
        userData.javaClass.getDeclaredField("vipEndTime").apply { isAccessible = true }.setLong(userData, u.vipEndTime)
    }
}

/** The user [from] likes [to] through the app's own call, then the app is logged in as before. */
fun like(server: AppServer, from: Store.User, to: Store.User) {
    val saved = App.registerData
    loginAs(server, from)
    val o = Outcome<ResponseStatusData>()
    HomeMethods.instance.setUserHomeLike(1, to.lollipopNum, o)
    waitUntil { o.done }
    App.registerData = saved
}

fun grantAll() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    )
}

/** Swipes the top card away as ItemTouchHelper does when the finger lets go past the threshold. */
fun swipeTop(rv: RecyclerView, right: Boolean) {
    val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    swipeLayout(rv)
    val top = rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!
    callback.onSwiped(top, if (right) ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT)
}

/** Lays the card stack out as a frame would. */
fun swipeLayout(rv: RecyclerView) {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    if (rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) == null) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }
}

/** Drags the top card off the stack's side with a finger, through the ItemTouchHelper, until the stack changes. */
fun drag(rv: RecyclerView, right: Boolean) {
    val count = rv.adapter!!.itemCount
    val down = SystemClock.uptimeMillis()
    fun touch(action: Int, dx: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rv.width / 2f + dx, rv.height / 2f, 0)
        .also { rv.dispatchTouchEvent(it); it.recycle() }
    touch(MotionEvent.ACTION_DOWN, 0f)
    for (i in 1..10) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        touch(MotionEvent.ACTION_MOVE, rv.width * (if (right) i else -i) / 10f)
    }
    touch(MotionEvent.ACTION_UP, rv.width * (if (right) 1f else -1f))
    waitUntil { rv.adapter!!.itemCount != count }
}
