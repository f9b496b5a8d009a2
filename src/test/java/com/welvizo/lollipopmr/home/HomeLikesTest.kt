/*
 * These Robolectric tests run the app against a local AppServer started on the default port before
 * each test and stopped after it, with permissions granted through grantAll. Each test seeds users
 * and likes with person, like and loginAs. It then drives the likes list, friend search, VIP
 * purchase or campaign web page. Outcomes are checked in the server's Store or in the intents that
 * the shadow application records. Network answers are mostly awaited with waitUntil, so each
 * assertion follows the condition it depends on.
 */
package com.welvizo.lollipopmr.home

import appserver.Store
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.dialog.ShareDialog
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.home.activity.HomeLikeMeActivity
import com.welvizo.lollipopmr.home.activity.SearchFriendLikeActivity
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.message.activity.WebViewActivity
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** B5 (who liked me / friends), B6 (search with history), B7 (buy VIP), B9 (campaign page, its JS bridge and B8's ShareDialog). */
@RunWith(RobolectricTestRunner::class)
class HomeLikesTest {
    private lateinit var server: AppServer

    @Before
    fun start() {
        // The fixed default port matters, because the campaign tests build their page addresses
        // with it.
        server = AppServer.start(AppServer.DEFAULT_PORT)
        grantAll()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * A getter, so every use reads the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Calls swipeLayout before reading, then lists the RecyclerView's current child views. These
     * can be fewer than the adapter's items.
     */
    private fun rows(rv: RecyclerView): List<View> {
        swipeLayout(rv)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun b5_homeStripCountsLikersAndVipOpensTheLikesList() {
        val me = person(server, "me")
        val liker = person(server, "Lia")
        // Lia's like on me is what the home strip must count as 1.
        like(server, liker, me)
        loginAs(server, me, vip = true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val count = main.findViewById<TextView>(R.id.mUserLikeCount)
        waitUntil { count.visibility == View.VISIBLE && count.text.toString() == "1" }
        main.findViewById<View>(R.id.mHomeToolBarLikes).performClick()
        val intent = app.nextStartedActivity
        // For a VIP, the tap opens the likes list with default_open_instance set to 1.
        assertEquals(1, intent.getIntExtra("default_open_instance", 0))
        val likes = Robolectric.buildActivity(HomeLikeMeActivity::class.java, intent).setup().get()
        // Opening the list marks Lia's like as read on the server.
        waitUntil { server.store().like(liker, me)!!.read }
        val rv = likes.findViewById<RecyclerView>(R.id.mFriendLikeRecyclerView)
        waitUntil { rows(rv).firstOrNull()?.findViewById<TextView>(R.id.mFriendLikeItemName)?.text?.toString() == "Lia" }
    }

    @Test
    fun b5_friendRowOpensChatAndItsAvatarTheFriendsHome() {
        val me = person(server, "me")
        val f = person(server, "Fay")
        like(server, f, me)
        // The two likes make Fay a friend, so the friends list has exactly one row.
        like(server, me, f)
        loginAs(server, me)
        val act = Robolectric.buildActivity(HomeLikeMeActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.mFriendLikeRecyclerView)
        waitUntil { rv.adapter!!.itemCount == 1 }
        val row = rows(rv)[0]
        row.performClick()
        // peek checks the started class without consuming it. next then consumes it, so the avatar
        // click's intent is the next one read.
        assertEquals(ChatActivity::class.java.name, app.peekNextStartedActivity().component!!.className)
        assertEquals(f.lollipopNum, app.nextStartedActivity.getStringExtra("target_user_id"))
        row.findViewById<View>(R.id.mFriendLikeItemAvatar).performClick()
        assertEquals(FriendHomeIndexActivity::class.java.name, app.peekNextStartedActivity().component!!.className)
        assertEquals(f.lollipopNum, app.nextStartedActivity.getStringExtra("user_id"))
    }

    @Test
    fun b5_likesTabWithoutVipOffersVipAndStaysOnFriends() {
        loginAs(server, person(server, "me"))
        val act = Robolectric.buildActivity(HomeLikeMeActivity::class.java).setup().get()
        // Without VIP, the tab for people who liked me shows the VIP dialog, and the friends tab
        // stays selected.
        act.findViewById<View>(R.id.mHomeLikeMePeoples).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LikesUnPayDialog)
        assertTrue(act.findViewById<View>(R.id.mHomeLikeMeFriend).isSelected)
        assertFalse(act.findViewById<View>(R.id.mHomeLikeMePeoples).isSelected)
    }

    /** Me and Fay, who like each other, me logged in to the app and to chat; answers Fay. */
    private fun friendFayLoggedIn(): Store.User {
        val me = person(server, "me")
        val f = person(server, "Fay")
        like(server, f, me)
        like(server, me, f)
        loginAs(server, me)
        var logged: Int? = null
        // Logs in to chat under me's number. The test only waits for an answer and does not check
        // its code.
        JMessageClient.login(me.lollipopNum, "pw", object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) {
                logged = code
            }
        })
        waitUntil { logged != null }
        return f
    }

    @Test
    fun b6_searchFindsAFriendOpensChatAndKeepsTheHistory() {
        val f = friendFayLoggedIn()
        // Bob exists so the search has a non-matching user; only one result for "Fa" is allowed.
        person(server, "Bob")
        val ctl = Robolectric.buildActivity(SearchFriendLikeActivity::class.java, Intent().putExtra("search_type", 1)).setup()
        val act = ctl.get()
        act.findViewById<EditText>(R.id.mSearchFriendLikeEdit).setText("Fa")
        act.findViewById<View>(R.id.mSearchFriendLikeAction).performClick()
        waitUntil { (act.findViewById<RecyclerView>(R.id.mMessageSearchResultRecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        val rv = act.findViewById<RecyclerView>(R.id.mMessageSearchResultRecyclerView)
        assertEquals(1, rv.adapter!!.itemCount)
        rows(rv)[0].performClick()
        assertEquals(f.lollipopNum, app.nextStartedActivity.getStringExtra("target_user_id"))
        // The history is awaited only after the screen finishes. It keeps the key "Fa".
        act.finish()
        waitUntil { Config.instance.messageSearchHistoryData != null }
        assertEquals(listOf("Fa"), Config.instance.messageSearchHistoryData!!.localSearchKeyData)
    }

    @Test
    fun b6_aSearchAskedAgainListsEachMatchOnceAndAnAvatarAfterLeavingIsLeft() {
        val f = friendFayLoggedIn()
        val ctl = Robolectric.buildActivity(SearchFriendLikeActivity::class.java, Intent().putExtra("search_type", 1)).setup()
        val act = ctl.get()
        act.findViewById<EditText>(R.id.mSearchFriendLikeEdit).setText("Fa")
        val search = act.findViewById<View>(R.id.mSearchFriendLikeAction)
        search.performClick()
        // Runs the pending fragment transactions so the results list exists before an observer is
        // registered on it.
        act.supportFragmentManager.executePendingTransactions()
        val rv = act.findViewById<RecyclerView>(R.id.mMessageSearchResultRecyclerView)
        var changes = 0
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changes++
            }
        })
        // searched again before the first answer: the list is emptied, then each search shows its rows
        search.performClick()
        // One clear plus one change per search: 1 + 2 = 3.
        waitUntil { changes == 3 }
        // Both answers together still leave one row, with no duplicate of Fay.
        assertEquals(1, rv.adapter!!.itemCount)

        // the row is drawn again, which asks for its avatar; the user leaves before it arrives
        rv.adapter!!.notifyDataSetChanged()
        // A full measure and layout at 1080x1920 binds the row again.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // The screen is destroyed before the avatar arrives. Idling the main looper afterwards
        // must not fail.
        ctl.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun b7_buyingVipStartsAnOrderThatStaysUnpaid() {
        val me = person(server, "me")
        loginAs(server, me)
        // Loads the system config, which fills the VIP prices the dialog lists.
        RegisterMethods.instance.getSystemConf()
        waitUntil { Config.instance.userVipPriceData != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = LikesUnPayDialog(main)
        dialog.show()
        // Lays out the price list before paying.
        rows(dialog.findViewById(R.id.mHomeLikeAmountRecyclerView))
        dialog.findViewById<View>(R.id.mHomeLikeAmountPayZhifubao).performClick()
        waitUntil { server.store().orders().isNotEmpty() }
        val order = server.store().orders()[0]
        // The order records vip id 2, stays unpaid, and the user does not become VIP.
        assertEquals(2, order.vipId)
        assertFalse(order.paid)
        assertFalse(me.isVip())
    }

    @Test
    fun b9_campaignIconOpensItsPageWhoseBridgeKnowsTheUserAndShares() {
        val me = person(server, "me")
        loginAs(server, me)
        val address = "http://127.0.0.1:${AppServer.DEFAULT_PORT}/share/?inviteCode=${me.lollipopNum}"
        val now = System.currentTimeMillis()
        // The usercp campaign runs from a minute ago to an hour from now, so it is active when the
        // config is read.
        server.store().config().getAsJsonObject("active").add("usercp", JsonObject().apply {
            addProperty("startTime", now - 60_000); addProperty("endTime", now + 3_600_000)
            addProperty("icon", ""); addProperty("address", address)
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The config is fetched after the main screen exists, and the icon becomes visible once
        // the campaign arrives.
        RegisterMethods.instance.getSystemConf()
        val icon = main.findViewById<View>(R.id.mHomeActiveIcon)
        waitUntil { icon.visibility == View.VISIBLE }
        icon.performClick()
        val intent = app.nextStartedActivity
        assertEquals(address, intent.getStringExtra(WebViewActivity.H5_URL))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.mWebView)
        assertEquals(address, shadowOf(webView).lastLoadedUrl)
        // The page's script reaches the app through the interface registered as lollipopMr.
        val bridge = shadowOf(webView).getJavascriptInterface("lollipopMr") as WebViewActivity.LollipopMrInterface
        assertEquals(me.lollipopNum, bridge.getUserId())
        // A share request from the page opens the app's ShareDialog.
        bridge.ShowAppShareMenu("title", "content", address, "")
        waitUntil { ShadowDialog.getLatestDialog() is ShareDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_qq).performClick()
        // The QQ option answers here with the failure toast.
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun b9_aLinkToAnotherSiteOpensInTheBrowserAndOneOfThePageStaysInIt() {
        loginAs(server, person(server, "me"))
        val address = "http://127.0.0.1:${AppServer.DEFAULT_PORT}/share/?inviteCode=1"
        val web = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra(WebViewActivity.H5_URL, address)).setup().get()
        val webView = web.findViewById<WebView>(R.id.mWebView)
        // what the web view hands its client when the user taps a link of the page
        val client = shadowOf(webView).webViewClient
        // A link to another host is handled by the client: the web view stays on the campaign
        // page, and the link goes to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/steal"))
        assertEquals(address, shadowOf(webView).lastLoadedUrl)
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://other.example/steal", opened.dataString)
        val next = "http://127.0.0.1:${AppServer.DEFAULT_PORT}/share/next"
        // A link on the same host is handled too, but loads inside the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, next))
        assertEquals(next, shadowOf(webView).lastLoadedUrl)
    }
}
