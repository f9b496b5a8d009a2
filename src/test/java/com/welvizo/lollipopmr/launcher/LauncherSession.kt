package com.welvizo.lollipopmr.launcher

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welvizo.lollipopmr.WECHAT
import com.welvizo.lollipopmr.WelcomeActivity
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.installWeChat
import com.welvizo.lollipopmr.pushOpened
import com.welvizo.lollipopmr.weChatAnswers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * The host's part of a run of the app (see AppLauncher): it follows the activities the app starts
 * and finishes, applies the steps and reports the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [BackPress::class, DeviceVideo::class, DeviceWeb::class])
class LauncherSession {
    companion object {
        const val STEPS = "launcher.steps"
        /** Set when the steps come from standard input, one a line, as the person types them. */
        const val STDIN = "launcher.stdin"
        /** The class of the first screen, where it is not the app's launcher screen (`--screen`). */
        const val SCREEN = "launcher.screen"
    }

    private val steps = System.getProperty(STEPS, "").lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val forResult = mutableSetOf<Activity>()
    private val outDir = File("target/launcher").apply { mkdirs() }
    private var shots = 0
    private var toasts = 0
    /** The state of WeChat's sign-in request that the app sent last, which `wechat <code>` answers. */
    private var weChatAsked: String? = null
    private val players = ConcurrentLinkedQueue<MediaPlayer>()
    private val services = mutableListOf<ServiceController<out Service>>()
    /** What the app handed to the system (the installer, notifications) since the last report. */
    private val toSystem = mutableListOf<String>()
    private var notifications = listOf<String>()
    private var downloads = 0

    private val top get() = stack.last().get()

    @Suppress("UNCHECKED_CAST")
    private val firstScreen = System.getProperty(SCREEN)?.let { Class.forName(it) as Class<Activity> } ?: WelcomeActivity::class.java

    @Test
    fun run() {
        val server = AppServer.start(AppServer.DEFAULT_PORT)
        // The device's answer to the first start's permission request: allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO
        )
        installWeChat()
        try {
            Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
            mediaStack()
            stack.add(Robolectric.buildActivity(firstScreen).setup())
            settle(1000)
            report("start")
            if (System.getProperty(STDIN) == null) steps.forEach { step(it) } else {
                // Read on a thread of its own; the steps are applied here, where the app runs.
                val lines = LinkedBlockingQueue<String>()
                thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine { lines.put(it) }; lines.put("\u0000") }
                while (stack.isNotEmpty()) {
                    val line = lines.poll() ?: null.also { settle(50) } ?: continue
                    if (line == "\u0000") break
                    step(line)
                }
            }
        } finally {
            server.stop()
        }
    }

    /** Applies one step and reports the screen after it; a step that can't be done is reported on its line. */
    private fun step(line: String) {
        val step = line.trim()
        if (step.isEmpty() || step.startsWith("#")) return
        try {
            apply(step)
        } catch (e: Exception) {
            println("== $step -> not done: ${e.message ?: e}")
            return
        }
        settle(500)
        report(step)
    }

    private fun apply(step: String) {
        val words = step.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> (words.getOrNull(2)?.toIntOrNull()?.let { view(words[1], it) } ?: view(step.substringAfter(' '))).let { press(clickable(it) ?: it) }
            "type" -> (view(words[1]) as TextView).setText(words.getOrElse(2) { "" })
            "row" -> {
                val list = view(words[1]) as RecyclerView
                val index = words[2].toInt()
                check(index in 0 until (list.adapter?.itemCount ?: 0)) { "no row $index" }
                list.scrollToPosition(index)
                settle(100)
                val row = (list.findViewHolderForAdapterPosition(index) ?: error("no row $index")).itemView
                // Where the row itself takes no click, its first view that does (a chip's label, a picture).
                press(if (row.hasOnClickListeners()) row else clickable(row) ?: row)
            }
            "media" -> media(File(step.substringAfter(' ')))
            "swipe" -> swipe(view(words[1]), when (words.getOrNull(2)) { "right" -> true; "left" -> false; else -> error("swipe <id> left|right") })
            "restart" -> restart()
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(words[1])
            "wechat" -> weChat(words[1])
            "push" -> pushOpened(step.substringAfter(' '))
            else -> error("unknown step: $step")
        }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun popup(): View? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    /**
     * The nth shown view (in screen order: a pop-up menu, a dialog, the screen) with that id name or,
     * where no id has that name, showing exactly that text (or its nearest clickable parent).
     */
    private fun view(name: String, n: Int = 0): View {
        val id = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().packageName)
        val roots = listOfNotNull(popup(), dialog()?.window?.decorView, top.window.decorView)
        if (id != 0) return roots.flatMap { showing(it) { v -> v.id == id } }.getOrNull(n) ?: error("$name is not on the screen")
        val shown = roots.flatMap { showing(it) { v -> v is TextView && v.text.toString() == name } }.getOrNull(n)
            ?: error("no id or text $name on the screen")
        var view: View = shown
        while (!view.isClickable && view.parent is View) view = view.parent as View
        return if (view.isClickable) view else shown
    }

    private fun clickable(view: View): View? = when {
        view.visibility != View.VISIBLE -> null
        view.isClickable || view is WebView -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
        else -> null
    }

    private fun showing(view: View, match: (View) -> Boolean): List<View> = when {
        view.visibility != View.VISIBLE -> emptyList()
        match(view) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { showing(view.getChildAt(it), match) }
        else -> emptyList()
    }

    /** Drags the view's centre off the screen's side as a finger would, in ten moves. */
    private fun swipe(view: View, right: Boolean) {
        check(view.isShown) { "the view is not on the screen" }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val width = view.rootView.width * if (right) 1 else -1
        val down = SystemClock.uptimeMillis()
        touch(view, down, MotionEvent.ACTION_DOWN, x, y)
        for (i in 1..10) {
            settle(20)
            touch(view, down, MotionEvent.ACTION_MOVE, x + width * i / 10f, y)
        }
        touch(view, down, MotionEvent.ACTION_UP, x + width, y)
    }

    /** Clicks the view; a web view takes a finger's tap at its centre instead, and its page then takes the tap. */
    private fun press(view: View) {
        if (view !is WebView) {
            view.performClick()
            return
        }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) touch(view, down, action, at[0] + view.width / 2f, at[1] + view.height / 2f)
        Shadow.extract<DeviceWeb>(view).tapped()
    }

    /** A finger at (x, y) of the view's window, handed to the screen as the device does. */
    private fun touch(view: View, down: Long, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }

    /** WeChat's answer to the sign-in the app asked for, once the user agreed: it starts the app's wxapi.WXEntryActivity. */
    private fun weChat(code: String) {
        weChatAnswers(code, weChatAsked ?: error("the app has not asked WeChat for a sign-in"))
        weChatAsked = null
    }

    /** Puts a file of the host on the device as the media scanner would: into Pictures or Movies, listed by the media table. */
    private fun media(file: File) {
        check(file.isFile) { "no file ${file.path}" }
        val type = URLConnection.guessContentTypeFromName(file.name) ?: error("not an image or video: ${file.name}")
        val video = type.startsWith("video/")
        check(video || type.startsWith("image/")) { "not an image or video: ${file.name}" }
        val dir = Environment.getExternalStoragePublicDirectory(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        val copy = file.copyTo(File(dir, file.name), overwrite = true)
        RuntimeEnvironment.getApplication().contentResolver.insert(
            if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, copy.path)
                put(MediaStore.MediaColumns.MIME_TYPE, type)
                put(MediaStore.MediaColumns.SIZE, copy.length())
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            }
        )
    }

    /** Runs the main looper for ms (real time), following the activities started and finished. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val started: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started?.component?.packageName == WECHAT) {
                weChatAsked = SendAuth.Req().apply { fromBundle(started.extras) }.state
                continue
            }
            // The app's icon intent while the app runs: its screens come forward as they are.
            if (started?.hasCategory(Intent.CATEGORY_LAUNCHER) == true && stack.isNotEmpty()) {
                toSystem.add("the app comes forward")
                continue
            }
            if (started?.component != null) {
                val asked = if (stack.isNotEmpty()) shadowOf(top).nextStartedActivityForResult?.intent else null
                if (stack.isNotEmpty() && !top.isFinishing) stack.last().pause().stop()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                stack.add(Robolectric.buildActivity(type, started).setup())
                if (asked?.filterEquals(started) == true) forResult.add(stack.last().get())
                continue
            }
            // No screen of the app takes it (the installer, a browser): the system's part, reported.
            if (started != null) toSystem.add("to the system: ${started.action} ${started.data ?: ""} ${started.type ?: ""}")
            if (runServices()) continue
            val finished = stack.filter { it.get().isFinishing }
            if (finished.isNotEmpty()) {
                finished.forEach {
                    // The result of one started for a result goes back to the screen below it, which started it.
                    val caller = stack.getOrNull(stack.indexOf(it) - 1)?.get()
                    stack.remove(it)
                    it.pause().stop().destroy()
                    val done = shadowOf(it.get())
                    if (caller != null && forResult.remove(it.get())) shadowOf(caller).receiveResult(it.get().intent, done.resultCode, done.resultIntent)
                }
                if (stack.isEmpty()) return
                stack.last().restart().resume()
                continue
            }
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Runs a service the app started as Android does: created once, each start given to its
     * onStartCommand, destroyed when it stops itself. Notes the notifications shown as they change
     * and the downloads asked of the download manager.
     */
    private fun runServices(): Boolean {
        val app = RuntimeEnvironment.getApplication()
        services.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { services.remove(it); it.destroy() }
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)} ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
        if (shown != notifications) shown.forEach { toSystem.add("notification: $it") }
        notifications = shown
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        while (downloads < manager.requestCount) toSystem.add("to the system: download ${shadowOf(manager.getRequest(downloads++.toLong())).uri}")
        val intent = shadowOf(app).nextStartedService ?: return false
        @Suppress("UNCHECKED_CAST")
        val controller = services.find { it.get().javaClass.name == intent.component!!.className }
            ?: Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().also { services.add(it) }
        controller.withIntent(intent).startCommand(0, 1)
        return true
    }

    /**
     * Starts the app again as from its icon after every screen has ended, with what it stored
     * (App and Config hold in memory only copies of what they stored, as a new process reads it).
     */
    private fun restart() {
        dialog()?.dismiss()
        stack.asReversed().forEach { it.pause().stop().destroy() }
        stack.clear()
        forResult.clear()
        stack.add(Robolectric.buildActivity(firstScreen).setup())
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            out.add(if (view is EditText) "[${view.text}]" else view.text.toString())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun report(step: String) {
        if (stack.isEmpty()) {
            println("== $step -> the app has closed")
            return handedToSystem()
        }
        val screen = mutableListOf<String>()
        texts(top.window.decorView, screen)
        println("== $step -> ${top.javaClass.simpleName}: ${screen.joinToString(" | ")}")
        handedToSystem()
        ShadowToast.getTextOfLatestToast()?.let {
            if (ShadowToast.shownToastCount() > toasts) println("   toast: $it")
            toasts = ShadowToast.shownToastCount()
        }
        dialog()?.let {
            val inDialog = mutableListOf<String>()
            texts(it.window!!.decorView, inDialog)
            println("   dialog ${it.javaClass.simpleName}: ${inDialog.joinToString(" | ")}")
        }
        players.filter { it.isPlaying }.forEach { println("   media playing: ${TimeUtil.timeMinute(it.currentPosition)} of ${TimeUtil.timeMinute(it.duration)}") }
        showing(top.window.decorView) { it is WebView }.forEach {
            Shadow.extract<DeviceWeb>(it).run { println("   web page: $page: $text") }
        }
        popup()?.let { println("   popup: ${mutableListOf<String>().also { out -> texts(it, out) }.joinToString(" | ")}") }
        shot("%02d".format(shots++))
    }

    /**
     * The device's media stack: each video or audio source a player is given is prepared, with the length
     * that its MP4 header gives or else 5 s, and plays as time passes; the players are kept to report which play.
     */
    private fun mediaStack() {
        val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(length(source.get(it) as String) ?: 5_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /** The length in ms in an MP4 (or M4A) file's movie header (mvhd), or null where it can't be read. */
    private fun length(source: String): Int? = runCatching {
        val bytes = (if (source.startsWith("http")) URL(source).openStream() else File(source).inputStream()).use { it.readBytes() }
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd") + 4
        check(at > 4)
        val v1 = bytes[at].toInt() == 1
        val header = ByteBuffer.wrap(bytes, at + if (v1) 20 else 12, if (v1) 12 else 8)
        val scale = header.int
        ((if (v1) header.long else header.int.toLong() and 0xFFFFFFFFL) * 1000 / scale).toInt()
    }.getOrNull()

    private fun handedToSystem() {
        toSystem.forEach { println("   $it") }
        toSystem.clear()
    }

    private fun shot(name: String) {
        val view = (dialog()?.window ?: top.window).decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(outDir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The device's media table as far as the picker reads it: the files put on the device by `media`, newest first. */
class DeviceMedia : ContentProvider() {
    private val rows = mutableListOf<Pair<String?, ContentValues>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(0, uri.path to ContentValues(values))
        return Uri.withAppendedPath(uri, rows.size.toString())
    }

    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(columns ?: arrayOf(MediaStore.MediaColumns.DATA))
        rows.filter { it.first == uri.path }.forEach { (_, v) -> cursor.addRow(cursor.columnNames.map { v.get(it) }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/**
 * Back as Android does it: Activity.onBackPressed ends the screen through its own finish(), which
 * some screens override (ChatActivity marks its messages read there); Robolectric's default skips it.
 */
@Implements(Activity::class)
class BackPress : ShadowActivity() {
    @Implementation
    override fun onBackPressed() = realActivity.finish()
}

/**
 * A WebView as far as the host stands in for the device's browser engine, which renders nothing here: the
 * page it loads (by its address, or as data) is fetched, its title and progress go to the app's WebChromeClient
 * and its text to the report; a tap on it follows its first link. Its scripts are not run.
 */
@Implements(WebView::class)
class DeviceWeb : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView
    /** The page's address, or `data` for a page loaded as data. */
    var page: String? = null
    var text = ""
    private var html = ""

    @Implementation
    override fun loadUrl(url: String, headers: Map<String, String>?) {
        super.loadUrl(url, headers)
        page = url
        thread(isDaemon = true) {
            val html = runCatching { URL(url).readText() }.getOrDefault("")
            Handler(Looper.getMainLooper()).post { show(html) }
        }
    }

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        page = "data"
        Handler(Looper.getMainLooper()).post { show(data) }
    }

    private fun show(html: String) {
        this.html = html
        text = html.substringAfter("<body").substringAfter('>').replace(Regex("(<[^>]*>|\\s)+"), " ").trim()
        webChromeClient?.onProgressChanged(view, 100)
        webChromeClient?.onReceivedTitle(view, Regex("<title>(.*?)</title>").find(html)?.groupValues?.get(1))
    }

    /** The engine's part of a tap on the page: its first link goes to the app's WebViewClient, and is loaded where that leaves it. */
    fun tapped() {
        val link = Regex("<a\\s[^>]*href=\"([^\"]+)\"").find(html)?.groupValues?.get(1) ?: return
        if (webViewClient?.shouldOverrideUrlLoading(view, link) != true) view.loadUrl(link)
    }
}

/**
 * A VideoView as the device plays it: its source goes to a MediaPlayer of the media stack, which prepares
 * it and plays, pauses and seeks; the view's prepared and completion listeners hear from that player.
 */
@Implements(VideoView::class)
class DeviceVideo : ShadowVideoView() {
    private var player: MediaPlayer? = null
    private var prepared = false
    private var playing = false

    @Implementation
    override fun setVideoPath(path: String) = setVideoURI(Uri.parse(path))

    @Implementation
    override fun setVideoURI(uri: Uri) {
        player?.release()
        prepared = false
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                onPreparedListener?.onPrepared(it)
                if (playing) it.start()
            }
            setOnCompletionListener { onCompletionListener?.onCompletion(it) }
            setDataSource(RuntimeEnvironment.getApplication(), uri)
            prepareAsync()
        }
    }

    @Implementation
    override fun start() {
        playing = true
        if (prepared) player!!.start()
    }

    @Implementation
    override fun pause() {
        playing = false
        if (isPlaying()) player!!.pause()
    }

    @Implementation
    override fun isPlaying() = prepared && player!!.isPlaying

    @Implementation
    override fun seekTo(ms: Int) {
        if (prepared) player!!.seekTo(ms)
    }

    @Implementation
    override fun getCurrentPosition() = if (prepared) player!!.currentPosition else 0

    @Implementation
    override fun getDuration() = if (prepared) player!!.duration else -1
}
