package com.welvizo.lollipopmr.launcher

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.welvizo.lollipopmr.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLConnection
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * The host's part of a run of the app (see AppLauncher): it follows the activities the app starts
 * and finishes, applies the steps and reports the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [BackPress::class])
class LauncherSession {
    companion object {
        const val STEPS = "launcher.steps"
        /** Set when the steps come from standard input, one a line, as the person types them. */
        const val STDIN = "launcher.stdin"
    }

    private val steps = System.getProperty(STEPS, "").lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val forResult = mutableSetOf<Activity>()
    private val outDir = File("target/launcher").apply { mkdirs() }
    private var shots = 0
    private var toasts = 0

    private val top get() = stack.last().get()

    @Test
    fun run() {
        val server = AppServer.start(AppServer.DEFAULT_PORT)
        // The device's answer to the first start's permission request: allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO
        )
        try {
            Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
            stack.add(Robolectric.buildActivity(WelcomeActivity::class.java).setup())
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
            "tap" -> (words.getOrNull(2)?.toIntOrNull()?.let { view(words[1], it) } ?: view(step.substringAfter(' '))).performClick()
            "type" -> (view(words[1]) as TextView).setText(words.getOrElse(2) { "" })
            "row" -> {
                val list = view(words[1]) as RecyclerView
                val index = words[2].toInt()
                check(index in 0 until (list.adapter?.itemCount ?: 0)) { "no row $index" }
                list.scrollToPosition(index)
                settle(100)
                val row = (list.findViewHolderForAdapterPosition(index) ?: error("no row $index")).itemView
                // Where the row itself takes no click, its first view that does (a chip's label, a picture).
                (if (row.hasOnClickListeners()) row else clickable(row) ?: row).performClick()
            }
            "media" -> media(File(step.substringAfter(' ')))
            "swipe" -> swipe(view(words[1]), when (words.getOrNull(2)) { "right" -> true; "left" -> false; else -> error("swipe <id> left|right") })
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(words[1])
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
        view.isClickable -> view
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
        fun touch(action: Int, dx: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx, y, 0).also {
            view.rootView.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) {
            settle(20)
            touch(MotionEvent.ACTION_MOVE, width * i / 10f)
        }
        touch(MotionEvent.ACTION_UP, width.toFloat())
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
            if (started?.component != null) {
                val asked = if (stack.isNotEmpty()) shadowOf(top).nextStartedActivityForResult?.intent else null
                if (stack.isNotEmpty() && !top.isFinishing) stack.last().pause().stop()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                stack.add(Robolectric.buildActivity(type, started).setup())
                if (asked?.filterEquals(started) == true) forResult.add(stack.last().get())
                continue
            }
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
            return
        }
        val screen = mutableListOf<String>()
        texts(top.window.decorView, screen)
        println("== $step -> ${top.javaClass.simpleName}: ${screen.joinToString(" | ")}")
        ShadowToast.getTextOfLatestToast()?.let {
            if (ShadowToast.shownToastCount() > toasts) println("   toast: $it")
            toasts = ShadowToast.shownToastCount()
        }
        dialog()?.let {
            val inDialog = mutableListOf<String>()
            texts(it.window!!.decorView, inDialog)
            println("   dialog ${it.javaClass.simpleName}: ${inDialog.joinToString(" | ")}")
        }
        popup()?.let { println("   popup: ${mutableListOf<String>().also { out -> texts(it, out) }.joinToString(" | ")}") }
        shot("%02d".format(shots++))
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
