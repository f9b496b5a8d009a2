package com.welvizo.lollipopmr.launcher

import org.junit.runner.JUnitCore
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app the way Android would, with Robolectric as the host: the app-server replacement,
 * then App and the launcher activity, then the user's steps, one per argument or per line of a
 * file given as the only argument or, with no arguments, per line of standard input as it is typed
 * (`--screen <activity class>` first: that screen is started instead of the launcher activity):
 *
 *   tap <id> [n]        click the (nth, from 0) shown view with that id name (where it takes no click,
 *                       its first view that does); where no id has that name, the view showing
 *                       exactly that text (or its nearest clickable parent)
 *   type <id> <text>    put text into that view
 *   row <id> <n>        click row n of that list (or, where the row takes no click, its first view that does)
 *   back                press back
 *   wait <ms>           let the app run (network answers arrive) for that long
 *   shot <name>         save target/launcher/<name>.png
 *   media <file>        put that image or video file of the host on the device (the picker lists it)
 *   swipe <id> left|right  drag that view off the screen's side as a finger would
 *   wechat <code>       WeChat's part: answer the sign-in that the app asked WeChat for with that code
 *   push <extras>       JPush's part: the user opens a push notification carrying those extras (JSON)
 *   restart             end every screen and start the app again as from its icon
 *
 * After each step it prints the foreground screen, any dialog, their visible texts, and writes a
 * PNG of the screen under target/launcher/, with what the app handed to the system (notifications,
 * the installer); a step that can't be done is reported and skipped.
 */
object AppLauncher {
    @JvmStatic
    fun main(given: Array<String>) {
        val screen = given.firstOrNull() == "--screen"
        if (screen) System.setProperty(LauncherSession.SCREEN, given[1])
        val args = if (screen) given.drop(2) else given.toList()
        val steps = if (args.size == 1 && File(args[0]).isFile) File(args[0]).readLines() else args
        // Robolectric loads the session in a class loader of its own: the steps go by a property.
        System.setProperty(LauncherSession.STEPS, steps.joinToString("\n"))
        if (args.isEmpty()) System.setProperty(LauncherSession.STDIN, "true")
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore().run(LauncherSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
