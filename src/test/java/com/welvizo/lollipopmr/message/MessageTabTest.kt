/*
 * Tests the message tab, system news, the list of comments on my posts, and what opening a push
 * notification starts. setUp starts the server, creates two users and stores the first one's token
 * in App.registerData. Only d1 logs into the IM client; the other tests use the app server alone.
 * started() takes the next intent the application started off Robolectric's queue, so each
 * assertion consumes one intent in order. tearDown logs out and stops the server.
 */
package com.welvizo.lollipopmr.message

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import cn.jpush.im.android.api.JMessageClient
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.activity.HotAndFollowInformationActivity
import com.welvizo.lollipopmr.home.activity.TranslateActivity
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.message.activity.CommendAndRemindMeActivity
import com.welvizo.lollipopmr.message.activity.SystemNewsActivity
import com.welvizo.lollipopmr.message.activity.WebViewActivity
import com.welvizo.lollipopmr.message.fragment.MessageFragment
import com.welvizo.lollipopmr.my.activity.ModifyUserInfoActivity
import com.welvizo.lollipopmr.pushOpened
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/**
 * D1 (message tab), D4 (system news), D5 (comments and @mentions), D6 (opening a push notification).
 */
@RunWith(RobolectricTestRunner::class)
class MessageTabTest {
    private lateinit var server: AppServer
    private lateinit var me: Store.User
    private lateinit var other: Store.User
    private lateinit var myToken: String
    /**
     * The application's shadow, fetched again on every use.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        me = server.store().createUser("13800000001", null).apply { username = "Me" }
        other = server.store().createUser("13800000002", null).apply { username = "Other" }
        myToken = server.store().issueToken(me)
        App.registerData = registerData(myToken, me.lollipopNum)
    }

    @After
    fun tearDown() {
        JMessageClient.logout()
        server.stop()
    }

    /**
     * Each call removes one intent from the queue, so two calls return two successive starts.
     */
    private fun started(): Intent = app.nextStartedActivity

    @Test
    fun d1_messageTabShowsCountsAndConversations() {
        App.app.loginNextInitSdk()
        waitUntil { JMessageClient.getMyInfo() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabMessage).performClick()
        val tab = main.supportFragmentManager.fragments.first { it is MessageFragment }.requireView()
        val system = tab.findViewById<TextView>(R.id.mMessageTopSystem)
        // A new user already has one system message on the server, so the count reads 1 before
        // anything is added.
        waitUntil { system.text.startsWith("系统消息（1）") }

        api("im/send", "target=${me.lollipopNum}&type=text&content=" + URLEncoder.encode("""{"text":"ping"}""", "UTF-8"), imLogin(other.lollipopNum))
        val list = tab.findViewById<RecyclerView>(R.id.mMessageRecyclerView)
        // The conversation row shows both the sender's name and the message text.
        waitUntil { texts(list).containsAll(listOf("Other", "ping")) }

        // The row opens the chat with the sender's number as target.
        list.getChildAt(0).performClick()
        assertEquals(other.lollipopNum, started().getStringExtra(ChatActivity.TARGET_USER_ID))
        system.performClick()
        assertEquals(SystemNewsActivity::class.java.name, started().component!!.className)
        tab.findViewById<View>(R.id.mMessageTopComment).performClick()
        assertEquals(CommendAndRemindMeActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun d4_systemNewsAreReadAndTheirLinksOpen() {
        server.store().addSystemMessage(me, "活动", "点此查看", 1, 1, "http://127.0.0.1:18186/files/page.html")
        val news = Robolectric.buildActivity(SystemNewsActivity::class.java).setup().get()
        val list = news.findViewById<RecyclerView>(R.id.system_new_recycleview)
        // Two rows: the message added above and the welcome message.
        waitUntil { list.childCount == 2 }
        // Opening the screen marks every system message of this user as read on the server.
        waitUntil { server.store().systemMessages(me).all { it.read } }

        // Row 0 is the added message, so its link goes to the web page as the h5_url extra.
        list.getChildAt(0).findViewById<View>(R.id.ll_system_item).performClick()
        val web = started()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1:18186/files/page.html", web.getStringExtra("h5_url"))
        // the welcome message (open type 3) leads to the profile editor
        list.getChildAt(1).findViewById<View>(R.id.ll_system_item).performClick()
        assertEquals(ModifyUserInfoActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun d5_commentsOnMyPostsAreListedAndOpenThePost() {
        // The user posts plain text, as type 3.
        api("publish/save/v2", "type=3&content=" + URLEncoder.encode("my day", "UTF-8"), myToken)
        val post = server.store().posts().single()
        // The second user comments on that post with their own token.
        api("comment/save", "userPublishId=${post.id}&type=1&content=nice", server.store().issueToken(other))

        val screen = Robolectric.buildActivity(CommendAndRemindMeActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mCommendAndRemindRecyclerView)
        waitUntil { list.childCount == 1 }
        // The comment appears with the commenter's name and its text prefixed by @ and the post
        // owner's name.
        assertTrue(texts(list).containsAll(listOf("Other", "@Me nice")))
        // Showing the list marks the comment as read on the server.
        waitUntil { server.store().comments().single().read }

        list.getChildAt(0).performClick()
        val detail = started()
        assertEquals(HotAndFollowInformationActivity::class.java.name, detail.component!!.className)
        // The post id goes as detail_id and the comment id as news_id.
        assertEquals(post.id, detail.getIntExtra("detail_id", 0))
        assertEquals(server.store().comments().single().id, detail.getIntExtra("news_id", 0))
    }

    private fun open(extras: String) {
        // The main looper is idled so the activity the push starts is queued before started()
        // reads it.
        pushOpened(extras)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun d6_pushWithALinkOpensTheWebPage() {
        open("""{"openType":1,"openUrl":"http://127.0.0.1:18186/files/a.html"}""")
        val web = started()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1:18186/files/a.html", web.getStringExtra("h5_url"))
    }

    @Test
    fun pushOpensSystemNewsOrBringsTheAppForward() {
        open("""{"openType":2}""")
        assertEquals(SystemNewsActivity::class.java.name, started().component!!.className)
        // openType 1 without a URL, and openType 5, both start TranslateActivity.
        open("""{"openType":1}""")
        assertEquals(TranslateActivity::class.java.name, started().component!!.className)
        open("""{"openType":5}""")
        assertEquals(TranslateActivity::class.java.name, started().component!!.className)
        // Without any openType, the package's launch intent is started.
        open("""{"other":1}""")
        assertEquals(RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage(App.app.packageName)!!.component,
            started().component)
    }
}
