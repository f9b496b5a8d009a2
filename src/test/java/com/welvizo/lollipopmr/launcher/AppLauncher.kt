package com.welvizo.lollipopmr.launcher

import org.junit.runner.JUnitCore
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app the way Android would, with Robolectric as the host: the app-server replacement,
 * then App and the launcher activity, then the user's steps, one per argument or per line of a
 * file given as the only argument:
 *
 *   tap <id>            click the view with that id name
 *   type <id> <text>    put text into that view
 *   row <id> <n>        click row n of that list
 *   back                press back
 *   wait <ms>           let the app run (network answers arrive) for that long
 *   shot <name>         save target/launcher/<name>.png
 *
 * After each step it prints the foreground screen, any dialog, their visible texts, and writes a
 * PNG of the screen under target/launcher/.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val steps = if (args.size == 1 && File(args[0]).isFile) File(args[0]).readLines() else args.toList()
        // Robolectric loads the session in a class loader of its own: the steps go by a property.
        System.setProperty(LauncherSession.STEPS, steps.joinToString("\n"))
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore().run(LauncherSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
