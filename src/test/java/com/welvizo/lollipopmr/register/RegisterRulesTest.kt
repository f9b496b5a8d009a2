/*
 * Checks the rules the log-in screens keep, against a local AppServer started before each test.
 * The agreement must be ticked, a wrong SMS code is refused and cleared, and resending waits out
 * the countdown. Like RegisterJobsTest, it reads toasts and started activities from Robolectric
 * shadows, and it moves the countdown on by advancing the main looper's clock.
 */
package com.welvizo.lollipopmr.register

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import appserver.AppServer
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The rules the log-in jobs rest on: the agreement must be accepted, a wrong SMS code is refused
 * and cleared, and a new code can be asked for only when the 60 s countdown has run out.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterRulesTest {
    private lateinit var server: AppServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun a2_loginNeedsTheAgreementAccepted() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Both log-in buttons are tapped without ticking the box. Each shows the same toast, two
        // in all, and no activity starts.
        register.findViewById<View>(R.id.btn_phone_register).performClick()
        register.findViewById<View>(R.id.btn_weixin_register).performClick()
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast())
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun a2_wrongCodeIsClearedAndResendWaitsForTheCountdown() {
        val phone = "13866667777"
        // The code screen is opened straight with a phone and bind type 1, and a code is sent for
        // that phone once it opens.
        val ems = Robolectric.buildActivity(
            EmsCheckActivity::class.java,
            Intent(app, EmsCheckActivity::class.java).putExtra("phone", phone).putExtra("phone_bind_type", 1)
        ).setup().get()
        waitUntil { server.store().lastSmsCode(phone) != null }
        val code = ems.findViewById<EditText>(R.id.ems_code)
        // The wrong code is chosen so that it always differs from the one sent: 1111 if the code
        // sent is 0000, otherwise 0000.
        code.setText(if (server.store().lastSmsCode(phone) == "0000") "1111" else "0000")
        waitUntil { ShadowToast.shownToastCount() > 0 }
        // Refusing a code clears the field and does not log the user in.
        assertEquals("", code.text.toString())
        assertNull(App.registerData)

        val resend = ems.findViewById<TextView>(R.id.ems_next)
        // After 30 s the button still counts down in seconds. After 61 s in all, the countdown is
        // past 60 and the button offers 重新获取.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(true, resend.text.endsWith("秒"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("重新获取", resend.text.toString())
        val before = server.store().lastSmsCode(phone)
        resend.performClick()
        // A new code is a new string, even when its digits happen to repeat the last one's.
        waitUntil { server.store().lastSmsCode(phone) !== before || ShadowToast.shownToastCount() > 1 }
        // The resent code is accepted, and the screen moves on to BirthdayActivity.
        code.setText(server.store().lastSmsCode(phone))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(BirthdayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
