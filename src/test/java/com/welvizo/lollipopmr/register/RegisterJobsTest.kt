/*
 * Drives the app's log-in and profile screens under Robolectric against a local AppServer, and
 * checks both the screens the app moves to and what the server's store holds. Each test builds its
 * activities itself. A click that starts an activity is read back from the shadow application with
 * nextStarted, and that intent is opened with open, so a flow is followed one screen at a time.
 * loggedIn puts a user into the store and App.registerData without going through log-in, and
 * restart builds a new Config and resets App's loggedInUser, as a new process would. waitUntil is
 * used wherever a result shows up only later, such as an SMS code, a list's rows or loaded text.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.WelcomeActivity
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.my.activity.SettingActivity
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import com.welvizo.lollipopmr.weChatAnswers
import com.welvizo.lollipopmr.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start-and-account jobs A2–A8: log in by phone or WeChat, bind a phone, read the agreements,
 * the other profile screens, log out and stay logged in across a restart.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {
    private lateinit var server: AppServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        // Robolectric grants no runtime permissions by default, so these are granted before any
        // screen is built.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
        )
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun nextStarted(): Intent {
        // A click may start its activity only later, so this waits for one. nextStartedActivity
        // then takes it off the queue, so two calls in a row return two different starts, in
        // order.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The intent is copied before setClass, so the caller's intent is left as it was. This lets
     * both a started intent and a bare Intent() with extras (as in a4) open cls. setup takes the
     * activity through create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, Intent(intent).setClass(app, cls)).setup().get()

    /**
     * Sets up a user as if they had already logged in: the store creates the user, issues a real
     * token for them, and App.registerData is set with that token and the user's lollipop number.
     * isMobile follows whether a phone was given. For example, loggedIn("", "wx-a4") gives a
     * WeChat-only user with isMobile 0.
     */
    private fun loggedIn(mobile: String, wx: String = ""): appserver.Store.User {
        val u = server.store().createUser(mobile, wx)
        App.registerData = registerData(server.store().issueToken(u), u.lollipopNum, 2).apply {
            userData.isMobile = if (mobile.isEmpty()) 0 else 1
        }
        return u
    }

    /** Types the phone, asks for the code and types the code the server sent. */
    private fun enterPhoneAndCode(bindIntent: Intent, phone: String): Intent {
        // The bind screen's next button starts EmsCheckActivity, which this opens from the started
        // intent.
        val bind = open(PhoneBindActivity::class.java, bindIntent)
        bind.findViewById<EditText>(R.id.phone_edit).setText(phone)
        bind.findViewById<View>(R.id.img_next).performClick()
        val ems = open(EmsCheckActivity::class.java, nextStarted())
        // The code reaches the store only some time after the code screen opens, so the test waits
        // for one to exist for this phone.
        waitUntil { server.store().lastSmsCode(phone) != null }
        // No button is pressed after the code is typed, so the code screen must act on the text
        // alone. The intent returned is wherever it goes once the code is accepted.
        ems.findViewById<EditText>(R.id.ems_code).setText(server.store().lastSmsCode(phone))
        return nextStarted()
    }

    private fun clickRow(rv: RecyclerView, position: Int, id: Int) {
        // getChildAt indexes laid-out children, not adapter positions. So this waits for both: the
        // adapter must hold the item and the list must have laid it out. For example, position 0
        // needs itemCount ≥ 1 and childCount ≥ 1.
        waitUntil { (rv.adapter?.itemCount ?: 0) > position && rv.childCount > position }
        rv.getChildAt(position).findViewById<View>(id).performClick()
    }

    @Test
    fun a2_phoneAndSmsCodeLogIn() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The agreement box must be ticked first. Without it RegisterActivity only shows a toast
        // (see RegisterRulesTest).
        register.findViewById<CheckBox>(R.id.checkbox_register).isChecked = true
        register.findViewById<View>(R.id.btn_phone_register).performClick()
        val next = enterPhoneAndCode(nextStarted(), "13811112222")

        assertEquals(BirthdayActivity::class.java.name, next.component!!.className)
        val user = server.store().userByMobile("13811112222")!!
        // The app's session must match the store: the same lollipop number, and a token that the
        // server maps back to this same user.
        assertEquals(user.lollipopNum, App.registerData!!.userData.lollipopNum)
        assertEquals(user, server.store().userByToken(App.registerData!!.token))
    }

    @Test
    fun a3_weChatLogIn() {
        // The activity is built first because the WeChat reply in weChatAnswers is an answer to
        // its request.
        Robolectric.buildActivity(RegisterActivity::class.java).setup()
        // WeChat answers the auth request by starting the app's wxapi.WXEntryActivity.
        weChatAnswers("wx-code-a3", "com.welvizo.lollipopmr.login")
        val entry = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, entry.component!!.className)
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, entry).setup().get()
        // WXEntryActivity handles the reply and finishes itself during setup, then starts the next
        // screen.
        assertTrue(wx.isFinishing)

        val next = nextStarted()
        assertEquals(PhoneBindActivity::class.java.name, next.component!!.className)
        // 2 is the bind type that a4 also passes to open the bind screen for a WeChat-only user.
        assertEquals(2, next.getIntExtra("phone_bind_type", 0))
        assertNotNull(server.store().userByToken(App.registerData!!.token))
        // The code given to weChatAnswers ends up as the new user's wxId in the store.
        assertEquals("wx-code-a3", server.store().userByToken(App.registerData!!.token).wxId)
    }

    @Test
    fun a4_bindPhone() {
        // The user starts with only a WeChat id and isMobile 0, so the bind has a phone and a flag
        // to change.
        val user = loggedIn("", "wx-a4")
        val next = enterPhoneAndCode(Intent().putExtra("phone_bind_type", 2), "13822223333")

        assertEquals(BirthdayActivity::class.java.name, next.component!!.className)
        // user is the object the store returned before the bind, and it must show the new number
        // afterwards.
        assertEquals("13822223333", user.mobile)
        // The app's own session must be updated too: isMobile goes from 0 to 1 and the mobile is
        // set.
        assertEquals(1, App.registerData!!.userData.isMobile)
        assertEquals("13822223333", App.registerData!!.userData.mobile)
    }

    @Test
    fun a5_readAgreementsFromRegister() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val text = register.findViewById<TextView>(R.id.tv_agreement)
        // The agreement line carries its links as ClickableSpans. Exactly two are expected: the
        // first opens the user agreement, the second the privacy text.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[0].onClick(text)
        // Both spans start UserAgreementActivity, so only the text each one shows tells them
        // apart.
        val agreement = open(UserAgreementActivity::class.java, nextStarted())
        spans[1].onClick(text)
        val privacy = open(UserAgreementActivity::class.java, nextStarted())

        val shown = { a: Activity -> a.findViewById<TextView>(R.id.tv_user_agreement).text.toString() }
        // The text is filled in only later. Once both texts are there, they must differ, which
        // shows the two links open different documents.
        waitUntil { shown(agreement).isNotEmpty() && shown(privacy).isNotEmpty() }
        assertTrue(shown(agreement).isNotBlank())
        assertTrue(shown(agreement) != shown(privacy))
    }

    @Test
    fun a7_baseInformationAvatarAndCompletionHealthPhoto() {
        val user = loggedIn("13811110007")
        // Puts a picture on the device, so that the picker has something at index 0 for the avatar
        // and, later, the health photo.
        DeviceMedia.addPicture("me.jpg")
        val base = Robolectric.buildActivity(BaseInformationActivity::class.java).setup().get()
        // Each tap on next with a field missing shows a toast naming the first one missing. Here
        // that is the avatar, then the nickname, then the industry. Birthday and height are
        // accepted as their dialogs show them once they are confirmed.
        base.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("请提交您的头像", ShadowToast.getTextOfLatestToast())
        base.findViewById<View>(R.id.csl_img_person).performClick()
        pickInPicker(base, 0)
        // The avatar is set some time after the pick, so the test waits for it before tapping next
        // again.
        waitUntil { base.avatar.isNotEmpty() }
        base.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast())
        base.findViewById<EditText>(R.id.tv_base_name).setText("Lily")
        base.findViewById<View>(R.id.csl_brithday_person).performClick()
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "完成")
        base.findViewById<View>(R.id.csl_high_widget_person).performClick()
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        base.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("请选择出您的所属行业", ShadowToast.getTextOfLatestToast())

        // The industry sheet: a group on the left, then a job in its grid, then confirm.
        base.findViewById<View>(R.id.csl_job_person).performClick()
        // getLatestDialog may be null or not yet the sheet, hence the safe calls. The wait lasts
        // until the sheet's left list has laid out a row.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.selection_title_recycle)?.childCount ?: 0 > 0 }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<RecyclerView>(R.id.selection_title_recycle).getChildAt(0).findViewById<View>(R.id.selection_title_item).performClick()
        val jobs = sheet.findViewById<RecyclerView>(R.id.selection_content_recycle)
        // Picking a group refills the job grid. Waiting for a child and for layout to finish makes
        // child 0 a job of the picked group, not a stale row.
        waitUntil { jobs.childCount > 0 && !jobs.isLayoutRequested }
        // The tapped job's text is kept, to check that confirming copies it into tv_selection.
        val job = jobs.getChildAt(0).findViewById<TextView>(R.id.selection_title_item).also { it.performClick() }.text.toString()
        tapText(sheet.window!!.decorView, "确定")
        assertEquals(job, base.findViewById<TextView>(R.id.tv_selection).text.toString())
        base.findViewById<View>(R.id.tv_next).performClick()

        val completion = open(InformationCompletionActivity::class.java, nextStarted())
        completion.findViewById<View>(R.id.csl_health_person).performClick()
        pickInPicker(completion, 0)
        // The label turns to 健康认证 once the health photo is done, and only then is healthImgUrl
        // checked.
        waitUntil { completion.findViewById<TextView>(R.id.tv_heath).text == "健康认证" }
        assertEquals(true, completion.healthImgUrl.isNotEmpty())
        completion.findViewById<View>(R.id.tv_completion).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(completion.healthImgUrl, user.healthImgUrl)
        // The stored URL's file name without its extension is the upload's id in the store. For
        // example, ".../abc.jpg" gives "abc", and that upload must hold data.
        assertEquals(true, server.store().upload(user.healthImgUrl.substringAfterLast('/').substringBefore('.')).data.isNotEmpty())
    }

    @Test
    fun a8_logOutThenLoggedInAfterRestart() {
        val user = loggedIn("13855556666")
        // registerData is assigned again, not just changed in place. The next line waits until
        // Config's saved user shows the flag, so the restart reads the complete profile.
        App.registerData = App.registerData!!.apply { isUserInformation = 1 }
        waitUntil { Config.instance.userInfo?.isUserInformation == 1 }
        // A restart: a new settings store over the same storage, then the app's start.
        restart()
        // After restart, App.registerData holds the same user, read back from storage.
        assertEquals(user.lollipopNum, App.registerData!!.userData.lollipopNum)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // A saved user with complete information is sent from WelcomeActivity straight to
        // MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mSettingLoginOut).performClick()
        assertEquals(RegisterActivity::class.java.name, nextStarted().component!!.className)
        // Logging out opens RegisterActivity and clears Config's user. So after the next restart
        // nothing is read back, and App.registerData is null.
        waitUntil { Config.instance.userInfo == null }
        restart()
        assertNull(App.registerData)
    }

    private fun restart() {
        // Config's constructor is private, so reflection builds a new one. It reads the same
        // storage, as a new process would.
        Config.instance = Config::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val field = App::class.java.getDeclaredField("loggedInUser").apply { isAccessible = true }
        // loggedInUser is a static field of App (set with a null receiver). It is given whatever
        // the new Config read back, which may be null.
        field.set(null, Config.instance.userInfo)
    }
}
