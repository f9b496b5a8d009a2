/*
 * Tests where WelcomeActivity routes depending on the saved user, and how MainActivity's four tabs
 * switch fragments. Each test gets a local AppServer plus storage and phone permissions.
 * screenAfterWelcome builds WelcomeActivity, runs the main looper until some activity is started,
 * and returns that activity's class name.
 */
package com.welvizo.lollipopmr

import android.Manifest
import android.view.View
import appserver.AppServer
import com.welvizo.lollipopmr.register.RegisterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A1 (start and routing by login state) and B1 (the main screen's tabs).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: AppServer

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
        )
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun screenAfterWelcome(): String {
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        // Unlike the peek above, nextStartedActivity consumes the started intent.
        return app.nextStartedActivity.component!!.className
    }

    @Test
    fun a1_firstStartGoesToRegister() {
        assertEquals(RegisterActivity::class.java.name, screenAfterWelcome())
    }

    @Test
    fun a1_savedUserWithCompleteProfileGoesToMain() {
        // A saved user with isUserInformation left at its default of 1 goes straight to
        // MainActivity.
        App.registerData = registerData("token-a1", "100001")
        assertEquals(MainActivity::class.java.name, screenAfterWelcome())
    }

    @Test
    fun a1_savedUserAtAnUnknownProfileStepSignsInAgain() {
        // isUserInformation 0 counts as an unknown profile step and leads back to
        // RegisterActivity.
        App.registerData = registerData("token-a1u", "100003", isUserInformation = 0)
        assertEquals(RegisterActivity::class.java.name, screenAfterWelcome())
    }

    @Test
    fun b1_mainScreenSwitchesItsFourTabs() {
        App.registerData = registerData("token-b1", "100002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun shown(): List<String> = main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass.simpleName }

        assertEquals(listOf("HomeFragment"), shown())
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        assertEquals(listOf("DynamicFragment"), shown())
        // The message tab is not checked on its own; after switching to My, only MyFragment must
        // be visible.
        main.findViewById<View>(R.id.mMainTabMessage).performClick()
        main.findViewById<View>(R.id.mMainTabMy).performClick()
        assertEquals(listOf("MyFragment"), shown())
        // All four fragments exist after the tabs have been visited, so switching hides fragments
        // rather than removing them.
        assertEquals(4, main.supportFragmentManager.fragments.size)
        // performClickDynamicTab must select the dynamic tab just as a click does.
        main.performClickDynamicTab()
        assertEquals(listOf("DynamicFragment"), shown())
    }
}
