package com.welvizo.lollipopmr.dynamic

import android.Manifest
import appserver.AppServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.registerData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The server, a logged-in user ("me") and another user ("friend") whose posts fill the feeds.
 * Posts are made through the server's own publish/save/v2, as the friend's app would.
 */
class DynamicWorld {
    val server: AppServer = AppServer.start(AppServer.DEFAULT_PORT)
    val me = server.store().createUser("13800000001", "")
    val meToken = server.store().issueToken(me)
    val friend = server.store().createUser("13800000002", "")
    val friendToken = server.store().issueToken(friend)

    init {
        friend.username = "friend"
        App.registerData = registerData(meToken, me.lollipopNum)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    fun stop() = server.stop()

    /** Calls the server as the given token's user; returns the answer's value. */
    fun call(route: String, token: String, vararg form: Pair<String, Any>): JsonObject {
        val c = URL(server.baseUrl() + AppServer.API_PATH + route).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", token)
        c.outputStream.use { out ->
            out.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("value")
    }

    /** A text post by the friend; returns its id. */
    fun textPost(content: String, token: String = friendToken): Int =
        call("publish/save/v2", token, "type" to 3, "content" to content).getAsJsonObject("data").get("userPublishId").asInt
}

/** What a user's pull (down: refresh, up: load more) on a SmartRefreshLayout hands to its listener. */
fun pull(layout: com.scwang.smartrefresh.layout.SmartRefreshLayout, refresh: Boolean) {
    val l = com.scwang.smartrefresh.layout.SmartRefreshLayout::class.java.getDeclaredField("listener")
        .apply { isAccessible = true }.get(layout) as com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
    if (refresh) l.onRefresh(layout) else l.onLoadMore(layout)
}
