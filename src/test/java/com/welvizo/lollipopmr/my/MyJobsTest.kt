/*
 * Tests the "my" section: my page, settings (update check and download, binding WeChat), feedback
 * and browsing history, against a local app server. setUp starts the server, creates a user and
 * logs in by setting App.registerData only; there is no IM login and tearDown just stops the
 * server. call runs one of the app's own network methods with a fresh Outcome as observer, waits
 * until it is done, then rethrows its error or returns its value. This lets tests prepare server
 * data through the app's client. logIn changes the current user by replacing registerData, which
 * lets e1 act as a second user and switch back.
 */
package com.welvizo.lollipopmr.my

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.Outcome
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.view.SettingItemView
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.my.activity.BrowsingHistoryActivity
import com.welvizo.lollipopmr.my.activity.FeedbackActivity
import com.welvizo.lollipopmr.my.activity.SettingActivity
import com.welvizo.lollipopmr.installWeChat
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import com.welvizo.lollipopmr.weChatAnswers
import com.welvizo.lollipopmr.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import java.io.File

/**
 * E1 (my page), E5 (settings: bind WeChat, update check and download), E6 (feedback), E7 (browsing history).
 */
@RunWith(RobolectricTestRunner::class)
class MyJobsTest {
    private lateinit var server: AppServer
    private lateinit var me: Store.User
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        me = newUser("13900000001")
        logIn(me)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * The password is empty and the username is "n" plus the mobile number, which e7 expects to
     * see in its list.
     */
    private fun newUser(mobile: String) = server.store().createUser(mobile, "").apply { username = "n$mobile" }

    private fun logIn(u: Store.User) {
        App.registerData = registerData(server.store().issueToken(u), u.lollipopNum)
    }

    /**
     * A finished Outcome with neither error nor value throws at value!!.
     */
    private fun <T> call(request: (Outcome<T>) -> Unit): T {
        val o = Outcome<T>()
        request(o)
        waitUntil { o.done }
        o.error?.let { throw it }
        return o.value!!
    }

    private fun post(text: String) = call<DynamicHotListItemData> {
        // A text-only post of type 3, with no images or videos.
        DynamicMethods.getInstance().postPublishSave(userPublishId = 0, type = 3, content = text, imagesString = "", videoIds = "", observer = it)
    }

    /**
     * Like the support find, but only matches shown TextViews with exactly this text. It throws if
     * none is found.
     */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(root)!!.performClick()
    }

    /**
     * The dialog most recently shown in this test.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun e1_myPageShowsMyPostsLikeCountAndOpensSettings() {
        post("first")
        post("second")
        val fan = newUser("13900000002")
        logIn(fan)
        // The fan likes the first user's home page with the value 1; logIn(me) then switches back
        // before the page opens.
        call<ResponseStatusData> { HomeMethods.getInstance().setUserHomeLike(1, me.lollipopNum, it) }
        logIn(me)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabMy).performClick()
        val list = main.findViewById<RecyclerView>(R.id.mMyRecyclerView)
        // Waits for the list to reach 3 items and for the like count to show the fan's single
        // like.
        waitUntil { list.adapter!!.itemCount == 3 && main.findViewById<TextView>(R.id.mMyLikeCount)?.text == "1" }
        // The nickname expected is "u" plus the number, not the username set in newUser.
        assertEquals("u${me.lollipopNum}", main.findViewById<TextView>(R.id.mMyHeadNickName).text.toString())
        assertEquals("ID:${me.lollipopNum}", main.findViewById<TextView>(R.id.mMyHeadId).text.toString())

        main.findViewById<View>(R.id.mMyHeadSetting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun e5_updateIsOfferedDownloadedAndHandedToTheInstaller() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val row = setting.findViewById<SettingItemView>(R.id.mSettingVersionUpdate)
        // The server's default version is newer than the app, so the automatic check offers an
        // update.
        waitUntil { row.getDescription() == "有新的版本可更新" }
        row.performClick()
        // The update button is looked up inside the latest dialog's window.
        clickText(latestDialog().window!!.decorView, "更新")
        val intent = shadowOf(app).nextStartedService
        assertEquals(DownLoadApkService::class.java.name, intent.component!!.className)

        // The service is created but not started. onHandleIntent is called through reflection on
        // the test thread, so the download runs directly.
        val service = Robolectric.buildService(DownLoadApkService::class.java, intent).create().get()
        DownLoadApkService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        // peek waits for the view intent without taking it off the queue; the next line takes it.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The apk is handed over as a content URI with the package-archive type.
        assertEquals("content", install.data!!.scheme)
        // The downloaded file sits under the external files dir, in apk/, named after the app
        // name. It must match the server's update.apk byte for byte.
        val apk = File(File(app.getExternalFilesDir(null), "apk"), "${app.getString(R.string.app_name)}.apk")
        assertArrayEquals(AppServer::class.java.getResourceAsStream("data/update.apk")!!.readBytes(), apk.readBytes())
    }

    @Test
    fun e5_upToDateAppIsToldSoOnlyOnAManualCheck() {
        // A server versionCode of 10 makes the installed app count as up to date.
        server.store().version().addProperty("versionCode", 10)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val row = setting.findViewById<SettingItemView>(R.id.mSettingVersionUpdate)
        waitUntil { row.getDescription() == "已是最新版本" }
        // The automatic check on opening shows no toast; only the click below does.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        row.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
    }

    @Test
    fun e5_weChatAnswerToTheBindRequestBindsIt() {
        installWeChat()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val row = setting.findViewById<SettingItemView>(R.id.mSettingBindWeChat)
        assertEquals("未绑定", row.getDescription())
        row.performClick()
        // Rebuilds the auth request the app sent, to read its state, which the answer must echo.
        val asked = SendAuth.Req().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
        weChatAnswers("wx-e5", asked.state)
        // The answer is delivered by building WXEntryActivity from the intent weChatAnswers
        // started.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil { row.getDescription() == "已绑定" }
        // The binding is stored on the server's user as the code given above.
        assertEquals("wx-e5", me.wxId)
    }

    @Test
    fun e6_feedbackIsStoredAndTheScreenCloses() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.mFeedBackEdit).setText("please add dark mode")
        screen.findViewById<View>(R.id.mToolBarRight).performClick()
        // The screen finishes once the request succeeds; the toast and the stored text are checked
        // after that.
        waitUntil { screen.isFinishing }
        assertEquals("感谢反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("please add dark mode"), server.store().feedbacks().map { it.content })
    }

    @Test
    fun e6_emptyFeedbackIsRefusedBeforeAnyRequest() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.mToolBarRight).performClick()
        // The check happens before any request: a toast, nothing stored, and the screen stays
        // open.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.store().feedbacks().isEmpty())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun e7_browsingHistoryListsWhomIViewedAndOpensTheirPage() {
        val seen = newUser("13900000003")
        // Reports that the new user's page was shown, which puts them in this user's history.
        call<Boolean> { HomeMethods.getInstance().reportHomeItemShow(seen.lollipopNum, 1, it) }
        val screen = Robolectric.buildActivity(BrowsingHistoryActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mBrowsingHistoryRecyclerView)
        waitUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertEquals("n13900000003", list.getChildAt(0).findViewById<TextView>(R.id.mFriendLikeItemName).text.toString())
        list.getChildAt(0).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(FriendHomeIndexActivity::class.java.name, opened.component!!.className)
        // The row opens that user's home page with their number as user_id.
        assertEquals(seen.lollipopNum, opened.getStringExtra("user_id"))
    }
}
