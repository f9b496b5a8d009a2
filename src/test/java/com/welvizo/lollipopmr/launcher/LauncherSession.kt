package com.welvizo.lollipopmr.launcher

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The host's part of a run of the app (see AppLauncher): it follows the activities the app starts
 * and finishes, applies the steps and reports the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LauncherSession {
    companion object {
        const val STEPS = "launcher.steps"
    }

    private val steps = System.getProperty(STEPS, "").lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

    private val stack = mutableListOf<ActivityController<out Activity>>()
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
            stack.add(Robolectric.buildActivity(WelcomeActivity::class.java).setup())
            settle(1000)
            report("start")
            for (step in steps) {
                apply(step)
                settle(500)
                report(step)
            }
        } finally {
            server.stop()
        }
    }

    private fun apply(step: String) {
        val words = step.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> view(words[1]).performClick()
            "type" -> (view(words[1]) as TextView).setText(words.getOrElse(2) { "" })
            "row" -> {
                val list = view(words[1]) as RecyclerView
                val index = words[2].toInt()
                list.scrollToPosition(index)
                settle(100)
                list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            }
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(words[1])
            else -> error("unknown step: $step")
        }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun view(idName: String): View {
        val id = RuntimeEnvironment.getApplication().resources.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().packageName)
        check(id != 0) { "no id named $idName" }
        return dialog()?.findViewById(id) ?: top.findViewById(id) ?: error("$idName is not on the screen")
    }

    /** Runs the main looper for ms (real time), following the activities started and finished. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val started: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started?.component != null) {
                if (stack.isNotEmpty() && !top.isFinishing) stack.last().pause().stop()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                stack.add(Robolectric.buildActivity(type, started).setup())
                continue
            }
            val finished = stack.filter { it.get().isFinishing }
            if (finished.isNotEmpty()) {
                finished.forEach { stack.remove(it); it.pause().stop().destroy() }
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
