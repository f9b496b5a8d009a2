package com.welvizo.lollipopmr.dynamic

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import appserver.AppServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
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
    init {
        // Each test starts its own server on the same port: a connection kept alive to the last
        // one would be reused dead (the upload stand-in's PUT then fails).
        System.setProperty("http.keepAlive", "false")
    }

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
    fun call(route: String, token: String, vararg form: Pair<String, Any>, method: String = "POST"): JsonObject {
        val body = form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        val c = URL(server.baseUrl() + AppServer.API_PATH + route + (if (method == "GET") "?$body" else ""))
            .openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", token)
        if (method == "POST") {
            c.doOutput = true
            c.outputStream.use { out -> out.write(body.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("value")
    }

    /** A text post by the friend; returns its id. */
    fun textPost(content: String, token: String = friendToken, topicIds: String = ""): Int =
        call("publish/save/v2", token, "type" to 3, "content" to content, "topicIds" to topicIds).getAsJsonObject("data").get("userPublishId").asInt

    /**
     * A picture (type 1) or a video (type 2) of the friend's, uploaded as the app does it (upload/index,
     * then the file to its address); returns upload/index's answer.
     */
    fun upload(type: Int = 1): JsonObject {
        val auth = call("upload/index", friendToken, "type" to type, "imageType" to "jpg", "videoType" to "mp4", method = "GET").getAsJsonObject("data")
        val c = URL(auth.get("UploadAddress").asString).openConnection() as HttpURLConnection
        c.requestMethod = "PUT"
        c.doOutput = true
        c.outputStream.use {
            if (type == 1) Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            else it.write(ByteArray(1024))
        }
        c.inputStream.close()
        return auth
    }

    /** A post by the friend with n uploaded pictures and the given topic ids; returns its id. */
    fun imagePost(content: String, n: Int, topicIds: String = ""): Int {
        val images = (1..n).map { mapOf("imgUrl" to upload().get("FileURL").asString, "width" to 40, "height" to 30, "type" to 1) }
        return call("publish/save/v2", friendToken, "type" to 1, "content" to content, "imgUrl" to Gson().toJson(images),
            "topicIds" to topicIds).getAsJsonObject("data").get("userPublishId").asInt
    }

    /** A video post by the friend; returns the video's id. */
    fun videoPost(content: String): String {
        val id = upload(2).get("VideoId").asString
        call("publish/save/v2", friendToken, "type" to 2, "content" to content, "videoIds" to id)
        return id
    }

    /** A topic made by the friend (topic/save); returns its id. */
    fun topic(name: String): Int = call("topic/save", friendToken, "content" to name).getAsJsonObject("data").get("topicId").asInt
}

/** The list's rows, laid out on a tall screen. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Waits until the app has started the activity; returns the intent that started it. */
fun started(activity: Class<*>): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitUntil {
        found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == activity.name }
        found != null
    }
    return found!!
}

/** The first view under root whose text is the given one. */
fun withText(root: View, text: String): View? {
    if (root is TextView && root.text.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** What a user's pull (down: refresh, up: load more) on a SmartRefreshLayout hands to its listener. */
fun pull(layout: com.scwang.smartrefresh.layout.SmartRefreshLayout, refresh: Boolean) {
    val l = com.scwang.smartrefresh.layout.SmartRefreshLayout::class.java.getDeclaredField("listener")
        .apply { isAccessible = true }.get(layout) as com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
    if (refresh) l.onRefresh(layout) else l.onLoadMore(layout)
}
