package com.welvizo.lollipopmr.message

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appserver.AppServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/** What another device asks of the app server: GET when body is null, else a form POST. */
fun api(path: String, body: String? = null, token: String? = null): JsonObject {
    val c = URL("http://127.0.0.1:${AppServer.DEFAULT_PORT}/api/$path").openConnection() as HttpURLConnection
    if (token != null) c.setRequestProperty("Authorization", token)
    if (body != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val json = c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    return JsonParser.parseString(json).asJsonObject.getAsJsonObject("value")
}

/** Logs a user in to the IM relay as their own device would; gives the IM token. */
fun imLogin(lollipopNum: String): String =
    api("im/login", "username=$lollipopNum&password=pw").getAsJsonObject("data").get("token").asString

/** The texts a view shows, depth first. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> listOf()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> listOf()
}

/** The first view, depth first, that matches. */
fun find(v: View, match: (View) -> Boolean): View? = when {
    match(v) -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), match) }.firstOrNull()
    else -> null
}
